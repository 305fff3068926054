/*
 * Declares an abort operation that returns Void rather than void.
 */
package nodev.cflow.apc;

public interface ApcPeer {

	public Void abort();
}
