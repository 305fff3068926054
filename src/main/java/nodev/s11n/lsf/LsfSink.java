package nodev.s11n.lsf;

/**
 * Receiver of events, which reflect details of data parsed. This interface is expected to use with
 * LsfParser.
 *
 * @see LsfParser
 */
public interface LsfSink {
    /** Begins a key-map object. */
    void object(String id);

    /** Ends the last object. */
    void endObject();

    /** Begins a range object. */
    void range(String id);

    /** Ends the last range object. */
    void endRange();

    /** Applies a string element. */
    void string(String id, String value);

    /** Applies an integer element. */
    void integer(String id, int value);

    /** Applies a real number element. */
    void real(String id, double value);

    /** Applies a boolean element. */
    void flag(String id, boolean value);
}
