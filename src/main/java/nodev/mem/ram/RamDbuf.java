/*
 * A growable byte array paired with a count of bytes in use. Callers reserve room, write into
 * getBytes() at captureSurplus(), then releaseSurplus advances the length. getStockLength and
 * revertToStock save a length and restore it later.
 */
package nodev.mem.ram;

// dynamic buffer: all-in-one ( content + length )
public final class RamDbuf {

    public RamDbuf() {
    }

    public RamDbuf reserve(int amount) {

        // Example: length 10 and amount 6 need 16; an array of 16 fails the strict check, so it
        // grows to 16 + 204 = 220.
        int required = m_length + amount;

        // has space
        if (required < m_bytes.length)
            return this;

        // recalc capacity
        int newCapacity = required + ((required * ADVANCE_FACTOR) / 8);
        newCapacity = (newCapacity < MINIMAL_SIZE) ? MINIMAL_SIZE : newCapacity;

        // copy old content
        byte[] update = new byte[newCapacity];
        // The whole old array is copied, so the bytes below m_length stay intact.
        System.arraycopy(m_bytes, 0, update, 0, m_bytes.length);
        m_bytes = update;
        return this;
    }

    public byte[] getBytes() {
        return m_bytes;
    }


    public int getStockLength() {
        return m_length;
    }

    /**
     * Sets the length without any check, for example back to a value read earlier from
     * getStockLength.
     */
    public int revertToStock(final int sample) {
        m_length = sample;
        return m_length;
    }

    public int captureSurplus() {
        return m_length;
    }

    public RamDbuf releaseSurplus(int consumedDelta) {

        // Rejects a length beyond the array end, so a write must be preceded by reserve.
        if (m_length + consumedDelta > m_bytes.length)
            throw new ArrayIndexOutOfBoundsException(
                String.format("Relinquish more then available: length %d, consumed %d, total %d"
                    , m_length, consumedDelta, m_bytes.length));

        m_length += consumedDelta;
        return this;
    }

    private static final int ADVANCE_FACTOR = 0x66;
    private static final int MINIMAL_SIZE = 16;
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Starts as a shared empty array, so the first reserve allocates at least 16 bytes.
     */
    private byte[] m_bytes = EMPTY_BYTES;
    private int m_length;
}
