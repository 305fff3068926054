/*
 * Static helpers that wrap a throwable under a new Exception message, literal or formatted, and
 * find the first throwable of a given type along a cause chain.
 */
package nodev.model.fault;

/**
 * Contains service routines to operate on JDK errors (derived from Throwable).
 */
public final class JdkErrorF {

	private JdkErrorF() {
	}

	public static Exception joinLiteral(Throwable source, String literal) {
		return new Exception(literal, source);
	}

	public static Exception joinFormatted(Throwable source, String format,
			Object... args) {
		return new Exception(String.format(format, args), source);
	}

	public static <T> T castTo(Throwable object, Class<T> pattern) {
		Throwable errorOrNull = object;

		// Returns null when object is null or nothing in the chain matches, since Class.cast
		// accepts null.
		while (errorOrNull != null && !pattern.isInstance(errorOrNull))
			errorOrNull = errorOrNull.getCause();

		return pattern.cast(errorOrNull);
	}

}
