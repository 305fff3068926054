/*
 * Declares a character sink that accepts character ranges or printf-style patterns. NULL is one
 * shared instance of Null, whose three methods discard all input.
 */
package nodev.fmt;

public interface FmtSaga {
    void say(
        char[] chars,
        int side,
        int limit
    );

    void say(
        CharSequence chars,
        int side,
        int limit
    );

    void format(String pattern, Object ... args);

    FmtSaga NULL = new Null();

    public static class Null implements FmtSaga {
        @Override public void say(char[] chars, int side, int limit) {}

        @Override public void say(CharSequence chars, int side, int limit) {}

        @Override public void format(String pattern, Object ... args) {}
    }
}
