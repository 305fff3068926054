/*
 * Declares a source that fetches bytes into a buffer asynchronously and signals completion through
 * a continuation.
 */
package nodev.io.seq;

import java.nio.ByteBuffer;

import nodev.cflow.apc.ApcCode;

public interface AsyncSeqInput {
    Void beginFetch(ByteBuffer receive, ApcCode.EndX1<ByteBuffer> cont) throws Exception;

    boolean reachesEnd();
}
