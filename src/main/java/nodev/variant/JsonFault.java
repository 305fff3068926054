package nodev.variant;

import nodev.fault.FaultCause;
import nodev.fault.GeneralFault;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper codes to convert the FaultCause to JSON.
 *
 * @see FaultCause
 */
public class JsonFault {

    /**
     * Joins the java {@link String#format(String, Object...)} style formatted message into given
     * JSON object.
     *
     * @param out
     *            JSON object to modify.
     * @param statusText
     *            String represent status of execution.
     * @param cause
     *            Text format of the cause.
     * @param args
     *            Variants to fill token in the cause.
     * @return the JSON object after modification.
     * @throws JSONException
     *             if a value cannot be put into the object.
     */
    public static JSONObject joinFormatted(JSONObject out, String statusText, String cause,
            Object... args) throws JSONException {
        // The message is formatted before any put. A bad format throws and leaves out unchanged.
        String text = String.format(cause, args);

        // Unlike joinLiteral, this method does not create the object, so out must be non-null.
        out.put("fStatus", false);
        out.put("sStatus", statusText);
        out.put("sCause", text);
        return out;
    }

    /**
     * Returns exception instance for general fault. The object passed to this function can available
     * in normal execution. ie. {'fStatus': true}, the null exception will be returned. If the
     * operation is under fault, the exception instance with a message contained, will be returned.
     *
     * @param obj
     *            A JSON object with "fStatus" boolean flag and "sCause" text member. It is general
     *            useful protocol for any function that uses JSON for its messaging mean.
     * @return null if normal execution, a new GeneralFault instance with message added otherwise.
     * @see GeneralFault
     */
    public static Exception exception(JSONObject obj) {
        if (obj == null) {
            // A missing reply counts as a fault, not as success.
            return GeneralFault.unspecified(GeneralFault.UNSPECIFIED);
        }

        // A missing fStatus reads as false, so only an explicit true means success.
        if (obj.optBoolean("fStatus", false)) {
            return null;
        }

        // Without sCause, the message falls back to GeneralFault.UNSPECIFIED.
        return GeneralFault.unspecified(obj.optString("sCause", GeneralFault.UNSPECIFIED));
    }

    /**
     * Joins known error literal and Java string to the JSON object, constructed if necessary.
     *
     * @param out
     *            JSON object to modify.
     * @param code
     *            Literal code to known type of error.
     * @param cause
     *            Text representation of the cause.
     * @return the JSON object after modification.
     */
    public static JSONObject joinLiteral(JSONObject out, int code, String cause) {
        try {
            // When out is null, a new object is returned. Callers must use the return value.
            if (out == null) {
                out = new JSONObject();
            }

            out.put("fStatus", false);
            // This path writes nStatus, while joinFormatted writes sStatus instead.
            out.put("nStatus", code);
            out.put("sCause", cause);

            return out;
        } catch (JSONException e) {
            throw FaultCause.wrap(null, e); // in fine case, it is safely not thrown
        }
    }

    /**
     * Joins literal error code and Java format string to the JSON object, constructed if necessary.
     *
     * @param out
     *            JSON object to modify.
     * @param code
     *            Literal code to known type of error.
     * @param format
     *            Format string to the cause text.
     * @param args
     *            Arguments to fill token in the format string.
     * @return the JSON object after modification.
     */
    public static JSONObject joinFormat(JSONObject out, int code, String format, Object... args) {
        // Formatting happens before joinLiteral, so a format error is thrown here and not wrapped.
        return joinLiteral(out, code, String.format(format, args));
    }

    /**
     * Converts the cause into the JSON describing error. If the cause is null, normal status is put.
     *
     * @param out
     *            An object to fill.
     * @param cause
     *            Exception cause to convert.
     * @return the JSON object after modification.
     */
    public static JSONObject joinError(JSONObject out, FaultCause cause) {
        if (cause != null) {
            // Every non-null cause is reported with code 25.
            return joinLiteral(out, 25, FaultCause.toString(cause));
        }

        try {
            if (out == null) {
                out = new JSONObject();
            }

            // Success sets only fStatus. Any nStatus or sCause already in a reused out stays as it
            // was.
            out.put("fStatus", true);
            return out;
        } catch (JSONException e) {
            throw FaultCause.wrap(null, e); // in fine case, it is safely not thrown
        }
    }

}
