/*
 * Holds two callbacks: one takes an exception and a value, the other an exception alone.
 */
package nodev.branch;

public class ApcCode {
	public interface Tail {
		public void contCall(Exception exception, Object value);
	}

	public interface Error {
		public void contCall(Exception exception);
	}
}
