/*
 * Declares a logging sink used as record(level), then writing to the returned formatter, then
 * endRecord(); isActual reports whether a level would be kept.
 */
package nodev.log;

import nodev.fmt.FmtSaga;

public interface LogSaga {

    FmtSaga record (LogLevel level);

    void endRecord ();

    boolean isActual(LogLevel level);

    LogSaga NULL = new Null();

    /**
     * Discards everything: no level is actual, and record returns the no-op formatter.
     */
    class Null implements LogSaga {

        @Override
        public FmtSaga record(LogLevel level) {
            return FmtSaga.NULL;
        }

        @Override
        public void endRecord() { /* no-op */ }

        @Override
        public boolean isActual(LogLevel level) {
            return false;
        }
    }
}
