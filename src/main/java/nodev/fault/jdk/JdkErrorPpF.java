package nodev.fault.jdk;

import nodev.fmt.FmtSaga;

/**
 * The functions that operate on JDK errors for readable output.
 *
 * <p>Delegates to {@link nodev.model.fault.JdkErrorPpF}.</p>
 */
public final class JdkErrorPpF {

/**
 * Holds only static forwarders and cannot be instantiated.
 */
private JdkErrorPpF() {}


    /**
     * Spells in the <code>saga</code> the visual representation of an incident.
     */
    public static void spell(
        Throwable cause,
        FmtSaga saga
    ) {
        // Writes into saga instead of returning text, so output can go to any sink, including
        // FmtSaga.NULL.
        nodev.model.fault.JdkErrorPpF.spell(cause,
            saga);
    }


    /**
     * @return the error's string representation, including its class name.
     */
    public static String toStringWithClassName(Throwable cause) {
        return nodev.model.fault.JdkErrorPpF.toStringWithClassName(cause);
    }


    /**
     * @return the error's string representation.
     */
    public static String toString(Throwable cause) {
        return nodev.model.fault.JdkErrorPpF.toString(cause);
    }

}
