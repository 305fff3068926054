/*
 * Wraps one growable ByteBuffer, m_bb, seen as a ByteChannel and, through the inner Output and
 * Input classes, as an OutputStream and InputStream. Writes put at the position, and reads take
 * from position to limit, so the caller must reposition the buffer, for example by flipping it,
 * between writing and reading.
 */
package nodev.io.ram;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

import nodev.mem.ram.RamBbufF;

/**
 * A mutable octet sequence. The underlying implementation is the {@link ByteBuffer}.
 *
 * @see RamBbufF
 */
public final class BbufBlob implements ByteChannel {

public @Override void close() {}

public @Override boolean isOpen() {
    return true;
}

/**
 * Hands the buffer to the caller and sets m_bb to null, so this blob no longer refers to it.
 */
public ByteBuffer forsakeBuffer() {
    ByteBuffer result = m_bb;
    m_bb = null;
    return result;
}

public BbufBlob adoptBuffer(ByteBuffer bb) {
    m_bb = bb;
    return this;
}


// Transportation


public OutputStream getOutputStream() {
    return m_output;
}


public InputStream getInputStream() {
    return m_input;
}


// Implement ByteChannel


public @Override int write(ByteBuffer src) {
    int len = src.remaining();
    // The result of reserve is stored because it may be a different buffer; put then copies all of
    // src, advancing both positions.
    m_bb = RamBbufF.reserve(m_bb, len);
    m_bb.put(src);
    return len;
}


/**
 * Consumes octets from the octet sequence and advances the current position in the array.
 */
public @Override int read(ByteBuffer dst) {
    int slen = dst.remaining();
    if (slen == 0) {
        return 0;
    }
    int dlen = m_bb.remaining();
    if (dlen == 0) {
        return -1;
    }
    if (slen >= dlen) {
        dst.put(m_bb);
        return dlen;
    } else {
        // Shrinks the limit so put copies exactly slen bytes, then restores it; with 10 left and 4
        // wanted, the limit becomes position+4.
        int oldLimit = m_bb.limit();
        ((Buffer) m_bb).limit(m_bb.position() + slen);
        dst.put(m_bb);
        ((Buffer) m_bb).limit(oldLimit);
        return slen;
    }
}


// Members


private class Output extends OutputStream {
    @Override
    public void write(int b) {
        m_bb = RamBbufF.reserve(m_bb, 1);
        m_bb.put((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        m_bb = RamBbufF.reserve(m_bb, len);
        m_bb.put(b, off, len);
    }

}


private class Input extends InputStream {
    public @Override int read() {
        m_bb.remaining();
        // Masking with 0xFF maps a byte such as -1 to 255, leaving -1 to mean no data.
        return m_bb.hasRemaining() ? m_bb.get() & 0xFF : -1;
    }

    public @Override int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        final int m = m_bb.remaining();
        if (m == 0) {
            return -1;
        } else if (len <= m) {
            m_bb.get(b, off, len);
            return len;
        } else {
            m_bb.get(b, off, m);
            return m;
        }
    }

    public @Override long skip(long n) {
        if (n <= 0) {
            return 0;
        }
        long mn = m_bb.remaining();
        // If n is at least the remaining count, the position moves to the limit and only that
        // count is reported.
        if (n < mn) {
            ((Buffer) m_bb).position(m_bb.position() + (int) n);
            return n;
        } else {
            ((Buffer) m_bb).position(m_bb.limit());
            return mn;
        }
    }

    public @Override int available() {
        return m_bb.remaining();
    }
}


private final Output m_output = new Output();
private final Input m_input = new Input();
private ByteBuffer m_bb;


}
