/*
 * Helpers for ByteBuffers: growing a buffer so more bytes fit past its position, resetting it to
 * none or all available, and decoding its remaining bytes as UTF-8 without moving its position.
 */
package nodev.mem.ram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class RamBbufF {

    private RamBbufF() {}

    private static final int ADVANCE_FACTOR = 0x66;
    private static final int MINIMAL_SIZE = 16;

    public static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    public static ByteBuffer reserve(ByteBuffer current, int amount) {

        // Computes the room needed for amount more bytes written from the current position.
        int required = current.position() + amount;

        // has space
        if (required < current.capacity())
            return current;

        // recalc capacity
        int newCapacity = required + ((required * ADVANCE_FACTOR) / 8);
        // Grows by required*0x66/8: required 10 gives 10 + 127 = 137, and required 1 gives 13,
        // which is raised to 16.
        newCapacity = (newCapacity < MINIMAL_SIZE) ? MINIMAL_SIZE : newCapacity;

        // copy old content
        ByteBuffer update = ByteBuffer.allocate(newCapacity);
        ((Buffer) current).flip(); //:: drop garbage
        // The flip exposes bytes 0 up to the old position for copying, and the new buffer's
        // position ends just after them; callers must use the returned buffer.
        return update.put(current);
    }

    /**
     * clear followed by flip sets both position and limit to 0, so nothing is readable.
     */
    public static ByteBuffer noneAvail(ByteBuffer bb) {
        ((Buffer) bb).clear().flip();
        return bb;
    }

    /**
     * clear exposes the whole capacity, from position 0 to limit capacity.
     */
    public static ByteBuffer fullyAvail(ByteBuffer bb) {
        ((Buffer) bb).clear();
        return bb;
    }

    public static String toStringFromUtf8(ByteBuffer buffer) {
        int reader = buffer.position();
        // decode consumes the remaining bytes, so the position is restored afterwards.
        String result = StandardCharsets.UTF_8
                .decode(buffer)
                .toString();
        //:: rewind after read
        ((Buffer) buffer).position(reader);
        return result;
    }
}
