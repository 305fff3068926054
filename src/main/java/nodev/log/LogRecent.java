/*
 * Keeps the latest 100 log records in a ring buffer and acts as a LogSaga that formats each record
 * into one shared StringBuilder. Callers call record(level), write to the returned formatter, then
 * call endRecord(). endRecord stores the text only if the level passes the limit. Levels below the
 * limit write to FmtSaga.NULL and are dropped.
 */
package nodev.log;

import nodev.fmt.FmtSaga;
import nodev.fmt.JdkSpeller;

public class LogRecent implements LogSaga {
    private LogLevel m_limit;

    private final int SIZE = 100;
    private String[] m_records = new String[SIZE];
    private int m_size = 0;
    private int m_first = 0;

    private StringBuilder m_sb = new StringBuilder(256);
    private FmtSaga m_speller = JdkSpeller.create(m_sb, null);

    private LogLevel m_level;

    public LogRecent(LogLevel limit) {
        m_limit = limit;
    }

    public void addRecord(String record) {
        if (m_size == SIZE) { // overwrite
            m_records[m_first] = record;
            // When the buffer is full, the oldest record is replaced and the start index advances,
            // wrapping from 99 to 0.
            m_first = ++m_first % SIZE;
        } else {  // append
            int where = (m_first + m_size ) % SIZE;
            m_records[where] = record;
            ++m_size;
        }
    }

    // newest record first
    public String[] toArray() {
        String[] result = new String[m_size];

        int first = m_first;
        for (int idx = 0; idx < m_size; ++idx) {
            // Walks from oldest to newest while filling the result from its end, so index 0
            // receives the newest record.
            result[m_size - idx - 1] = m_records[first];
            first = ++first % SIZE;
        }

        return result;
    }

    public void clear() {
        // Old strings remain in the array, but the count and start index no longer reach them.
        m_size = 0;
        m_first = 0;
    }

    // LogSaga

    @Override
    public FmtSaga record(LogLevel level) {

        m_level = level;

        return isActual(m_level)
                ? m_speller
                : FmtSaga.NULL
                ;
    }

    @Override
    public void endRecord() {

        if (! isActual(m_level)) {
            return;
        }

        addRecord(m_sb.toString());

        // Emptying the builder keeps the next record from carrying this record's text.
        m_sb.setLength(0);
    }

    @Override
    public boolean isActual(LogLevel level) {
        // Keeps levels at or above the limit: with limit INFO(2), WARNING(3) passes and DEBUG(1)
        // does not.
        return m_limit.intValue() <= level.intValue();
    }
}
