/*
 * Static helpers that forward to a FmtSaga and fill in the whole-sequence range, start 0 and end
 * the length, for strings and char arrays.
 */
package nodev.fmt;

import nodev.fault.FaultCause;

public final class FmtSagaF {
    public static void format(FmtSaga saga, String pattern, Object... args) {
        saga.format(pattern, args);
    }

    public static void say(FmtSaga saga, String str) {
        // A null str fails with NullPointerException at length(), before the saga is reached.
        saga.say(str, 0, str.length());
    }

    public static void say(FmtSaga saga, CharSequence str) {
        saga.say(str, 0, str.length());
    }

    public static void say(FmtSaga saga, CharSequence str, int side, int limit) {
        saga.say(str, side, limit);
    }

    public static void say(FmtSaga saga, char[] chars) {
        saga.say(chars, 0, chars.length);
    }

    public static void say(FmtSaga saga, char[] chars, int side, int limit) {
        saga.say(chars, side, limit);
    }

    /**
     * Writes, in full, the text that FaultCause.confess yields for e.
     */
    public static void spellCause(FmtSaga saga, Exception e) {
        say(saga, FaultCause.confess(e));
    }
}
