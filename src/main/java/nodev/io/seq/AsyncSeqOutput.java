/*
 * Declares a sink that stores bytes from a buffer asynchronously and can be marked as ended.
 */
package nodev.io.seq;

import java.nio.ByteBuffer;

import nodev.cflow.apc.ApcCode;

public interface AsyncSeqOutput {
    Void beginStore(ByteBuffer supply, ApcCode.EndX1<ByteBuffer> cont) throws Exception;

    AsyncSeqOutput markEnd();
}
