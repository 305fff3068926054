/*
 * Reads an input stream to its end into memory through the caller's scratch buffer, then decodes
 * all collected bytes as UTF-8 text.
 */
package nodev.io.seq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class JdkInputStreamF {

    private JdkInputStreamF() {}

    public static String readAllAsUtf8String(InputStream inputStream, byte[] tempBuf) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        JdkStreamF.pumpAll(inputStream, baos, tempBuf);
        return baos.toString("UTF-8");
    }
}
