/*
 * Groups completion callbacks that take nothing, an error, or an error with a typed payload, each
 * in a Void-returning form and a void form.
 */
package nodev.cflow.apc;

public final class ApcCode {

	public interface EndVoidX1 {
		public Void endCall();
	}

	public interface EndErrorX1 {
		public Void endCall(Throwable error);
	}

	public interface EndX1<T> {
		public Void endCall(Throwable error, T payload);
	}

	public interface EndVoid {
		public void endCall();
	}

	public interface EndError {
		public void endCall(Throwable error);
	}

	public interface End<T> {
		public void endCall(Throwable error, T payload);
	}
}
