/*
 * Runs a command given the prior error and payload, and may throw.
 */
package nodev.cflow.apc;

public interface ApcCommand<T> {

	public Void performCommandInHost(Throwable error, T payload) throws Exception;
}
