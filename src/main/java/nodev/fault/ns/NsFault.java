package nodev.fault.ns;

import nodev.fault.GeneralFault;

/**
 * Factory functions that produce various faults related to the .ns package.
 */
public class NsFault {

    /**
     * @return Thrown when the referencing context could not map a name to an object.
     */
    public static GeneralFault.NotFoundException unknownPath(Class<?> here, String path) {
        // Each factory returns the exception without throwing it, so callers write throw
        // NsFault.unknownPath(...). Classes appear by their fully qualified names.
        return GeneralFault.notFound("%s could not map '%s' to an object.", here.getName(), path);
    }


    /**
     * @return Thrown when the components of the path in a name were improperly used.
     */
    public static GeneralFault.MisuseException incorrectRequire(
        Class<?> ctx, String relpath, Class<?> clazz
    ) {
        return GeneralFault.misuse("%s could not map '%s' to a %s.", ctx.getName(), relpath, clazz.getName());
    }


    /**
     * @return Thrown when the underlying implementation cannot support the method.
     */
    public static GeneralFault.MisuseException unknownMethod(Class<?> here, String method) {
        return GeneralFault.misuse("%s does not implement method '%s'.", here.getName(), method);
    }


    /**
     * @return Thrown when the underlying field value cannot be cast to the type
     *         represented by <code>clazz</code>.
     */
    public static GeneralFault.MisuseException incorrectCast(
        Class<?> here, String field, String value, Class<?> clazz
    ) {
        // The format puts the class before the value, so the argument order differs from the
        // parameter order.
        return GeneralFault.misuse("%s could not cast field '%s' to %s. Field value is '%s'.",
            here.getName(), field, clazz.getName(), value);
    }


    /**
     * Reports a cancellation rather than a misuse. The method name appears in the message without
     * quotes.
     */
    public static GeneralFault.CancelledException competingRequest(Class<?> here, String method) {
        return GeneralFault.cancelled("%s aborted the method %s due to competing request.",
            here.getName(), method);
    }

}
