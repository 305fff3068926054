/*
 * Appends ByteBuffer bytes to a RamDbuf and exposes a RamDbuf's used bytes through a ByteBuffer
 * view.
 */
package nodev.mem.ram;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class RamDbufF {

    /**
     * Copies len bytes starting at absolute index off, then restores the source's position and
     * limit so the caller sees them unchanged.
     */
    public static RamDbuf concat(RamDbuf dest, ByteBuffer src, int off, int len) {
            // [ cache current positions ]
        int srcReader = src.position();
        ((Buffer) src).position(off);

            // [ adjust source limit ]
        int oldLimit = src.limit();
        ((Buffer) src).limit(off+len);

            // [ interact ]
        concat(dest, src, len);

            // [ restore state ]
        ((Buffer) src).limit(oldLimit);
        ((Buffer) src).position(srcReader);

        return dest;
    }

    public static RamDbuf concat(RamDbuf dest, ByteBuffer src) {
        return concat(dest, src, src.remaining());
    }

    public static RamDbuf concat(RamDbuf dest, ByteBuffer src, int amount) {
        // Reserves room first, then writes at the old length and advances it by amount; the
        // source's position also advances by amount.
        int writer = dest.reserve(amount).captureSurplus();
        src.get(dest.getBytes(), writer, amount);
        dest.releaseSurplus(amount);
        return dest;
    }

    public static ByteBuffer renewBb(RamDbuf dbuf, ByteBuffer storage) {

        // A new wrapper is made only when storage is absent or wraps another array, for example
        // after reserve reallocated; otherwise the existing buffer is reused.
        if (storage == null || (storage.array() != dbuf.getBytes())) {
            //:: swap underlying array [and link new one]
            storage = ByteBuffer.wrap(dbuf.getBytes());
        } else {
            //:: clean up
            ((Buffer) storage).clear();
        }

        ((Buffer) storage).limit(dbuf.getStockLength());

        // The returned view reads from index 0 up to the used length.
        return storage;
    }

}
