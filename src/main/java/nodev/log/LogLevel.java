/*
 * Ranks log severities from TRACE to PANIC by an integer, and the integers are compared when
 * filtering.
 */
package nodev.log;

public enum LogLevel {
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4),
    PANIC(5)
    ;

    private int m_value;

    LogLevel(int value) {
        m_value = value;
    }

    public int intValue() {
        return m_value;
    }
}
