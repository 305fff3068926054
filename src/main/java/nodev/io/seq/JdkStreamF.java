/*
 * Copies an input stream to an output stream chunk by chunk until end of stream, and returns the
 * total byte count.
 */
package nodev.io.seq;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class JdkStreamF {

    private JdkStreamF() {}

    public static long pumpAll(InputStream input, OutputStream output, byte[] tempBuf)
            throws IOException
    {
        long writtenTotal = 0;
        for ( ; ; ) {
            // A read may fill only part of tempBuf, so only the bytes actually read are written,
            // and -1 ends the loop.
            int length = input.read(tempBuf, 0, tempBuf.length);
            if (length == -1) {
                break;
            }
            output.write(tempBuf, 0, length);
            writtenTotal += length;
        }
        return writtenTotal;
    }
}
