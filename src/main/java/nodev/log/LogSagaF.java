/*
 * Helpers that open a record at a given level, write plain text or a formatted message, and close
 * it with endRecord.
 */
package nodev.log;

public final class LogSagaF {

    public static void say(LogSaga log, LogLevel lvl, String enc) {
        // endRecord must follow each record call, because LogRecent stores and resets its shared
        // builder only there.
        log.record(lvl).say(enc, 0, enc.length());
        log.endRecord();
    }

    public static void format(LogSaga log, LogLevel lvl, String fmt, Object ... args) {
        log.record(lvl).format(fmt, args);
        log.endRecord();
    }

    public static void i(LogSaga log, String fmt, Object ... args) {
        format(log, LogLevel.INFO, fmt, args);
    }

    public static void w(LogSaga log, String fmt, Object ... args) {
        format(log, LogLevel.WARNING, fmt, args);
    }

    public static void e(LogSaga log, String fmt, Object ... args) {
        format(log, LogLevel.ERROR, fmt, args);
    }
}
