package nodev.model.fault;

import nodev.fmt.FmtSaga;
import nodev.fmt.FmtSagaF;

/**
 * Pretty printers for JDK errors (derived from Throwable).
 * 
 * Note.
 * There is two concepts in interface of exception class known as
 * <i>toString</i> and <i>getMessage</i>. "toString" returns
 * fully descriptive text containing error message plus one or several additional
 * data. On the other hand, getMessage tends to return plain error message if it
 * is available.
 */
public final class JdkErrorPpF {

	private JdkErrorPpF() {
	}

	public static void spell(Throwable object, FmtSaga saga) {
		FmtSagaF.say(saga, toString(object));
	}

	/**
	 * Produces text containing messages of given error with all its ancestors.
	 * Resulting strings start with class name of the given error.
	 * 
	 * @param object
	 *            is null-safe. Null is considered as unknown error.
	 * @return never returns null.
	 */
	public static String toStringWithClassName(Throwable object) {
		return confess(true, object);
	}

	/**
	 * Produces text containing messages of given error with all its ancestors.
	 * 
	 * On the contrary to getMessage and standart toString, traverses
	 * error's ancestors and catenate it's messages.
	 * 
	 * In most cases acts as alternative to the method getMessage. The
	 * difference is that the method even acts as it would be concept of
	 * getMessage in JDK, i.e. returns valid string for any complex tree of
	 * errors including chains of errors and tries composite messages.
	 * 
	 * Rules:
	 * <ul>
	 * <li>consecutive repeated messages are ignored (suppressed);</li>
	 * <li>
	 * all messages are formatted as sentences. That is, empty lines are ignored
	 * and any message that does not end with period (.) gets period appended at
	 * the end;</li>
	 * </ul>
	 * 
	 * @param object
	 *            is null-safe. Null is considered as unknown error.
	 * @return never returns null.
	 */
	public static String toString(Throwable object) {
		return confess(false, object);
	}

	private static String confess(boolean includeClassName, Throwable object) {
		if (object == null)
			return "Unknown error."; //i18n

		StringBuilder msgBuilder = new StringBuilder();

		if (includeClassName) {
			msgBuilder.append(object.getClass().getName());
			msgBuilder.append(':').append(' ');
		}

		String previous = "";
		Throwable errorOrNull = object;

		while (errorOrNull != null) {
			String message = errorOrNull.getMessage();

			if (message != null && !message.isEmpty()
					&& !previous.endsWith(message)) {
				msgBuilder.append(message);
				if (message.charAt(message.length() - 1) != '.')
					msgBuilder.append('.');
				previous = message;
				msgBuilder.append(' ');
			}
			errorOrNull = errorOrNull.getCause();
		}

		int tailIdx = msgBuilder.length();

		if (tailIdx == 0)
			msgBuilder.append(object.toString());
		else if (tailIdx > 0 && msgBuilder.charAt(--tailIdx) == ' ')
			msgBuilder.setLength(tailIdx);

		String text = msgBuilder.toString();

		if (text.length() == 0)
			text = "Unknown error."; //i18n
		return text;
	}

}
