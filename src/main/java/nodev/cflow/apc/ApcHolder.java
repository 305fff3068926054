/*
 * Declares a single cancel operation for implementers to carry out.
 */
package nodev.cflow.apc;

public interface ApcHolder {

	public void cancel();
}
