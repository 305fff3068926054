package nodev.ns;

import android.os.Handler;

import nodev.fault.GeneralFault;
import nodev.fault.ns.NsFault;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NsDroid provides droid implementations.
 *
 * <p>In Android in-app framework, NsDroid represents device specific implementations.
 */
public class NsDroid {

  /**
   * Changes method invocation context to a Handler thread while execution is stayed in a Main
   * thread in synchronous call mode.
   *
   * @param handler Handler of a separate thread.
   * @param value NsStorage.
   * @param callback Callback for beginCall invocation.
   * @return false indicates that the current thread is already the handler thread, so the caller
   *     needs to handle things with self hands.
   */
  public static boolean beginCallInHandlerThread(
      final Handler handler,
      final NsStorage value,
      final String qID,
      final Object target,
      final NsStorage.End callback) {
    Thread mainThread = handler.getLooper().getThread();
    Thread curThread = Thread.currentThread();
    // On the handler's own thread it returns false and does nothing, so the caller must run
    // beginCall synchronously.
    if (mainThread == curThread) {
      return false;
    } else {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              try {
                value.beginCall(qID, target, callback);
              } catch (Exception ex) {
                // An exception thrown by beginCall on the handler thread is reported to the
                // callback, not to the poster.
                callback.endCall(ex, null);
              }
            }
          });
      return true;
    }
  }

  /**
   * Automatically add fStatus to the successful result object.
   *
   * @return Returns a always-null Object for single-line reactor design.
   * @throws JSONException
   */
  public static Object tryEndCall(NsStorage.End value, JSONObject resCallFrame) throws JSONException {
    // The frame passed in is changed in place. A null frame becomes a new object that holds only
    // fStatus.
    if (resCallFrame == null) resCallFrame = new JSONObject();
    resCallFrame.put("fStatus", true);
    value.endCall(null, resCallFrame);
    return null;
  }

  /**
   * Automatically add fStatus to the successful result object without throwing an exception.
   *
   * <p>A failure while adding fStatus is passed on to the callback instead of being thrown.
   */
  public static void mustEndCall(NsStorage.End value, JSONObject resCallFrame) {
    Exception exNo = null;
    try {
      if (resCallFrame == null) resCallFrame = new JSONObject();
      resCallFrame.put("fStatus", true);
    } catch (JSONException ex) {
      exNo = ex;
    }
    // A JSON failure is still delivered together with the frame, so the callback always runs
    // exactly once.
    value.endCall(exNo, resCallFrame);
  }

  /**
   * Unwraps node for reactorized pattern.
   *
   * @throws JSONException
   */
  public static JSONObject getResFromArg(JSONObject oCallFrame) throws JSONException {
    // Reactorized pattern get.
    JSONObject oResult = oCallFrame.optJSONObject("oResult");
    // Returns the nested "oResult" object when there is one, otherwise the frame itself.
    return oResult != null ? oResult : oCallFrame;
  }

  /**
   * Changes method invocation context to a Handler thread while execution is stayed in a Main
   * thread, in an asynchronous completion way.
   *
   * @param handler Handler of a separate thread.
   * @param value NsStorage.
   * @return false indicates that the current thread is already the handler thread, so the caller
   *     needs to handle things with self hands.
   */
  public static boolean contCallInHandlerThread(
      final Handler handler,
      final NsStorage value,
      final String qID,
      final Exception ex,
      final Object oCb) {
    Thread mainThread = handler.getLooper().getThread();
    Thread curThread = Thread.currentThread();
    if (mainThread == curThread) {
      return false;
    } else {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              // Unlike the begin variant, exceptions from contCall are not caught here.
              value.contCall(qID, ex, oCb);
            }
          });
      return true;
    }
  }

  public static <T> T objectField(
      Class<?> ownerClass, JSONObject arg, String fieldName, NsStorage dr, Class<T> typeClass)
      throws GeneralFault.MisuseException, JSONException {
    String fqn = arg.optString(fieldName, null);
    // A missing or empty field yields null. A name that the store does not resolve is reported as
    // an incorrect cast.
    if (fqn == null || fqn.length() == 0) {
      return null;
    }

    Object obj = dr.require(fqn, typeClass);
    if (obj == null) {
      throw NsFault.incorrectCast(ownerClass, fieldName, fqn, typeClass);
    }
    return typeClass.cast(obj);
  }
}
