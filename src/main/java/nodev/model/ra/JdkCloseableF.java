package nodev.model.ra;

/**
 * Service routines for JDK closeable resources (implementing/derived from
 * AutoCloseable). 
 */
public final class JdkCloseableF {

	private JdkCloseableF() {
	}

	public static <T extends AutoCloseable> T disownSafely(T closeable) {
		if (closeable != null)
			try {
				closeable.close();
			}
			catch (Exception e) {
				// ignore
			}
		return null;
	}

}
