package nodev.io.fmt;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import nodev.data.basket.BasketValue;

/**
 * Functions to format integer values.
 */
public final class FmtIntegerF {

/**
 * The buffer length required to hold a 64-bit unsigned decimal integer.
 */
public static final int DEC_LENGTH = 20;


/**
 * Writes the decimal digits of k at dst[ds..] and returns the index after the last one. k must be
 * nonnegative, since a negative remainder yields non-digits. For example, 407 is written as 7,0,4,
 * reversed to 4,0,7, and ds+3 is returned.
 */
public static int printUnsignedFast(long k, final byte[] dst, int ds) {
    int dstSide = ds;
    // A do-while is used so that k equal to 0 still writes one '0'.
    do {
        dst[dstSide++] = (byte) ('0' + k % 10);
        k /= 10;
    } while (k > 0);
    // Digits were written least significant first; reverse them in place.
    int terminal = dstSide-1;
    while (ds < terminal) {
        byte digitk = dst[ds];
        dst[ds++] = dst[terminal];
        dst[terminal--] = digitk;
    }
    return dstSide;
}


// Scanning


/**
 * Scans a decimal integer token.
 *
 * @param minl The minimum of octets to be read.
 * @param maxl (optional) The maximum of octets to be read.
 */
public static boolean scanDecimalInteger(
    ByteBuffer src,
    int minl,
    int maxl,
    BasketValue dst
) {
    // Input that is too short fails without moving position or touching dst.
    if (src.remaining() < minl){
        return false;
    }
    int original = src.position();
    int ds = original;
    // A maxl of zero or less bounds the scan only by the limit.
    int dslimit = FmtGuts.computeLimit(src, maxl);
    long v = 0;
    loop: for (; ds < dslimit; ++ds) {
        int octet = src.get(ds);
        switch (octet) {
            case '0': case '1': case '2': case '3': case '4':
            case '5': case '6': case '7': case '8': case '9':  {
                octet -= '0';
                v *= 10;
                v += octet;
                break;
            }
            default: break loop;
        }
    }
    ((Buffer) src).position(ds);
    // dst receives the digits read even when the result is false, and position stays advanced. For
    // example, "42x" with minl 1 sets 42 and stops on 'x'.
    dst.setNumber(v);
    return minl <= ds-original;
}

/**
 * Scans a hexadecimal integer token.
 *
 * @param minl The minimum of octets to be read.
 * @param maxl (optional) The maximum of octets to be read.
 */
public static boolean scanHexadecimalInteger(
    ByteBuffer src,
    int minl,
    int maxl,
    BasketValue dst
) {
    if (src.remaining() < minl){
        return false;
    }
    int original = src.position();
    int ds = original;
    int dslimit = FmtGuts.computeLimit(src, maxl);
    long v = 0;
    // Upper- and lower-case letters have equal value. For example, "1aF" yields 1*256 + 10*16 + 15
    // = 431.
    loop: for (; ds < dslimit; ++ds) {
        int octet = src.get(ds);
        if ('0' <= octet && octet <= '9') {
            octet -= '0';
            v *= 16;
            v += octet;
        } else if ('A' <= octet && octet <= 'F'){
            octet -= 'A';
            v *= 16;
            v += 10 + octet;
        } else if ('a' <= octet && octet <= 'f'){
            octet -= 'a';
            v *= 16;
            v += 10 + octet;
        } else {
            break loop;
        }
    }
    ((Buffer) src).position(ds);
    dst.setNumber(v);
    return minl <= ds-original;
}


}
