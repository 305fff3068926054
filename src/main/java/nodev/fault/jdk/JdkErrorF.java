package nodev.fault.jdk;

/**
 * The functions that operate on JDK error objects.
 *
 * <p>Delegates to {@link nodev.model.fault.JdkErrorF}.</p>
 */
public final class JdkErrorF {

/**
 * Holds only static forwarders and cannot be instantiated.
 */
private JdkErrorF() {}


    /**
     * Returns the JDK exception that wraps a <code>desc</code>ription and a
     * <code>cause</code>.
     *
     * @param cause The originating exception.
     * @param desc The additional description.
     */
    public static Exception joinLiteral(Throwable cause, String desc) {
        // Forwards its arguments unchanged; the wrapping rules live in
        // nodev.model.fault.JdkErrorF.
        return nodev.model.fault.JdkErrorF.joinLiteral(cause,
            desc);
    }


    /**
     * Returns the JDK exception that wraps a <code>desc</code>ription and a
     * <code>cause</code>.
     *
     * @param cause The originating exception.
     * @param desc The additional description.
     * @param args The arguments to interpolate in <code>desc</code>ription.
     */
    public static Exception joinFormatted(
        Throwable cause,
        String desc,
        Object... args
    ) {
        // args is handed on as the same array, so the placeholders in desc see the caller's
        // arguments one by one, not one wrapped array.
        return nodev.model.fault.JdkErrorF.joinFormatted(cause,
            desc,
            args);
    }


    /**
     * Delegates to {@link nodev.model.fault.JdkErrorF#castTo(Throwable, Class)}.
     *
     * @param <T> The parametrized type.
     * @param cause The incident cause.
     * @param type The requested type.
     */
    public static <T> T castTo(Throwable cause, Class<T> type) {
        return nodev.model.fault.JdkErrorF.castTo(cause, type);
    }

}
