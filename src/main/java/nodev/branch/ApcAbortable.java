/*
 * Declares a single abort operation for implementers to carry out.
 */
package nodev.branch;

public interface ApcAbortable {
	public void abort();
}
