package nodev.ns;

import java.util.ArrayList;
import java.util.List;

import nodev.fault.ns.NsFault;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For callback based asynchronous programming only. It is not considered as a stable information
 * provider.
 */
public class NsMonitor {
  List<JSONObject> m_notifications;
  JSONObject m_watchSensor;
  NsStorage.End m_watchTail;
  NsStorage m_ns;
  Mode m_mode;

  /** Operating mode. */
  public static enum Mode {
    /** Buffers notifications in anticipation of a future sensor. */
    BUFFERED,
    /** Pass through notifications ignoring non-existent sensor. */
    PASSTHROUGH;
  }

  /**
   * BUFFERED keeps frames until a sensor appears. PASSTHROUGH discards them when no sensor is set.
   */
  public NsMonitor(NsStorage ns, Mode mode) {
    m_ns = ns;
    m_mode = mode;
    m_notifications = new ArrayList<JSONObject>();
  }

  /** Resets tail and cached notifications. */
  public void clean() {
    m_watchTail = null;
    m_watchSensor = null;
    m_notifications.clear();
  }

  /** Watches for a new notification callframe. */
  public Object beginWatch(Class<?> ownerCls, JSONObject oCallFrame, NsStorage.End tail)
      throws JSONException {
    // Reactorized pattern beginWatch
    JSONObject oSensor = oCallFrame.optJSONObject("fnVisit");

    // The old sensor and tail are cleared before the old tail is failed. Anything published during
    // that callback is buffered or dropped instead of going to the old watch.
    if (m_watchTail != null) {
      m_watchSensor = null;
      NsStorage.End legTail = m_watchTail;
      m_watchTail = null;
      legTail.endCall(NsFault.competingRequest(ownerCls, "beginWatch"), null);
    }

    m_watchSensor = oSensor;
    m_watchTail = tail;
    // Frames buffered earlier are delivered to the new sensor immediately.
    deliverNotifications();
    return null;
  }

  public void endWatch() {
    if (m_watchTail == null) return;

    m_watchSensor = null;
    NsStorage.End legTail = m_watchTail;
    m_watchTail = null;
    NsDroid.mustEndCall(legTail, null);
  }

  /**
   * Terminated external sensor with a success result.
   *
   * @throws JSONException
   */
  public Object cancelWatch(JSONObject oCallFrame, NsStorage.End tail) throws JSONException {
    endWatch();
    return NsDroid.tryEndCall(tail, null);
  }

  /**
   * Publishes the nested "oCallFrame" object, if present, and completes the call.
   *
   * @throws JSONException
   */
  public Object pushMessage(JSONObject oCallFrame, NsStorage.End tail) throws JSONException {
    oCallFrame = oCallFrame.optJSONObject("oCallFrame");
    if (oCallFrame != null) {
      publishNotification(oCallFrame);
    }
    return NsDroid.tryEndCall(tail, null);
  }

  /**
   * Queues a notification and delivers pending notifications to the sensor.
   *
   * @throws JSONException
   */
  public void publishNotification(JSONObject oPnsFrame) throws JSONException {
    m_notifications.add(oPnsFrame);
    deliverNotifications();
  }

  /**
   * Delivery depends on the sensor, not the tail. A watch without "fnVisit" never receives frames.
   */
  private void deliverNotifications() throws JSONException {
    // If [], do nothing and resume watch.
    if (m_notifications.size() == 0) {
      return;
    }

    // Without a sensor, keep buffered or drop depending on the mode.
    if (m_watchSensor == null) {
      if (m_mode == Mode.PASSTHROUGH) {
        m_notifications.clear();
      }
      return;
    }

    // Else, reply to the sensor with the buffered notifications.
    JSONObject oCb = new JSONObject(m_watchSensor.toString());
    String qIdMyName = oCb.optString("sMyName", "");
    oCb.put("fStatus", true);
    if (m_notifications.size() == 1) {
      oCb.put("oCallFrame", m_notifications.get(0));
    } else {
      oCb.put("rgCallFrame", new JSONArray(m_notifications));
    }

    // Reset buffer.
    m_notifications.clear();

    m_ns.contCall(qIdMyName, null, oCb);
  }
}
