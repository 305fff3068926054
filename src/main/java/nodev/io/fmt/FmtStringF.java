package nodev.io.fmt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

import nodev.data.basket.BasketValue;

/**
 * Functions to help scanning in textual data.
 */
public final class FmtStringF {

// Dedicated scanners


/**
 * Advances until the end of the whitespace (WSP) sequence.
 *
 * @param mink The minimum of octets to be skipped.
 *
 * @return <code>true</code> if at least <code>mink</code> of octets were read.
 * <code>false</code>, otherwise.
 */
public static boolean skipWsp(ByteBuffer src, int mink) {
    // Only space and tab count as whitespace; CR and LF stop the skip.
    int original = src.position();
    int ds, dslimit;
    for (ds = src.position(), dslimit = src.limit(); ds < dslimit; ++ds) {
        byte c = src.get(ds);
        if (c != ' ' && c != '\t') {
           break;
        }
    }
    ((Buffer) src).position(ds);
    return mink <= ds - original;
}


/**
 * Skips the exact token.
 */
public static boolean skipSymbol(ByteBuffer src, char terminal) {
    // get() consumes the octet even when it differs from terminal. An empty buffer returns false
    // without moving.
    return src.hasRemaining() && src.get() == terminal;
}


public static boolean scanTail(
    ByteBuffer src,
    int minl,
    BasketValue dst
) {
    if (src.remaining() < minl) {
        return false;
    }
    // Decodes and consumes everything up to the limit. Malformed UTF-8 is replaced with U+FFFD
    // instead of failing.
    CharBuffer v = StandardCharsets.UTF_8.decode(src);
    dst.setSeries(v);
    return true;
}


public static boolean scanWord(
    ByteBuffer src,
    int mink,
    char terminalc,
    BasketValue dst
) {
    int start = src.position();
    // On failure, position is left wherever skipUntil stopped.
    boolean acceptable = FmtGuts.skipUntil(src, mink, terminalc);
    if (!acceptable) {
        return false;
    }
    // q is the index of the terminal, or the limit when none was found; the terminal stays
    // unconsumed.
    int q = src.position();
    // Temporarily restrict the buffer to the word so only it gets decoded.
    int slimit = src.limit();
    ((Buffer) src).position(start);
    ((Buffer) src).limit(q);
    // The original limit is restored afterwards and position is set after the word, so the next
    // scan starts at the terminal.
    CharBuffer v = StandardCharsets.UTF_8.decode(src);
    ((Buffer) src).limit(slimit);
    ((Buffer) src).position(q);
    dst.setSeries(v);
    return true;
}


}
