/*
 * Declares guard and discard operations and a query for cancellation.
 */
package nodev.cflow.apc;

public interface ApcSentry {

	public void guard();
	
	public void discard();

	public boolean isCancelled();
}
