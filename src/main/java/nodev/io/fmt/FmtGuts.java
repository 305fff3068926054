package nodev.io.fmt;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class FmtGuts {

// Common utilities


/**
 * Skips until <code>terminalc</code> is encountered.
 *
 * @param mink The minimum of octets to be skipped.
 */
public static boolean skipUntil(
    ByteBuffer src,
    int mink,
    char terminalc
) {
    // The terminal is not consumed: position ends on it, or at the limit if it is absent. Octets
    // are sign-extended bytes, so only terminals below 0x80 can match.
    int original = src.position();
    int ds, dslimit;
    for (ds = src.position(), dslimit = src.limit(); ds < dslimit; ++ds) {
        if (src.get(ds) == terminalc) {
            break;
        }
    }
    ((Buffer) src).position(ds);
    // Finding no terminal still succeeds when at least mink octets were passed. Position stays
    // moved even on failure.
    return mink <= ds - original;
}


/**
 * Computes the maximum value the upper limit might take in the input buffer <code>src</code>.
 *
 * <p>Thus, if we want to avoid over-reading (and thus over-consuming) a channel, we must respect the semantics
 * of maximum that the user specified (or even the minimum) but restrain ourselves to not over-read the underlying
 * communication channel.</p>
 *
 * @return The terminal slide of the region in this buffer which corresponds to
 *         the maximum size the token may have.
 */
public static int computeLimit(ByteBuffer src, int maxk) {
    int result;
    // A maxk of zero or less means no cap. For example, position 10, remaining 50 and maxk 8 give
    // 18; maxk 80 gives the limit, 60.
    if (maxk > 0) {
        if (src.remaining() > maxk) {
            result = src.position() + maxk; // Maximum length for token.
        } else {
            result = src.limit(); // We cannot read past limit, thus don't even try.
        }
    } else {
        result = src.limit();
    }
    return result;
}


}
