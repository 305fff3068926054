/*
 * Bridges push messages into the app. A received remote message becomes a JSON frame with sVerb
 * "notify" and is shown as a tray notification when it has an alert. The same frame is queued for
 * an in-app watcher only while the foreground counter is positive. A tapped tray notification
 * comes back as an intent whose payload extra is re-published with fFromTray set. Callers reach
 * the class through beginCall, which dispatches on sCallback to subscribe for a messaging token,
 * open or cancel a watch, or push a frame directly, and queued frames go to the watcher's sensor
 * by name through the storage's contCall.
 */
package nodev.mps.fbm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nodev.fault.ns.NsFault;
import nodev.log.LogSaga;
import nodev.log.LogSagaF;
import nodev.model.fault.JdkErrorPpF;
import nodev.ns.NsDroid;
import nodev.ns.NsStorage;
import nodev.s11n.lsf.LsfJson;
import nodev.s11n.lsf.LsfParser;
import nodev.variant.JsonFault;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbmCenter implements NsStorage {
    Context m_context;
    NsStorage m_ns;
    /**
     * Tail of the pending beginSubscribe call; cleared when the token task completes or by
     * clean().
     */
    End m_action;
    /**
     * Tail and sensor of the current watch; the sensor is the fnVisit object whose sMyName names
     * the target of each delivery.
     */
    End m_watchAction;
    JSONObject m_watchSensor;
    /**
     * Frames waiting for a watch with a sensor; emptied on every delivery. The 48 is only an
     * initial capacity.
     */
    List<JSONObject> m_notifications;
    private LogSaga m_log;
    private SharedPreferences m_settings;

    private String m_targetClass;
    private String m_targetPackage;
    private int m_targetIcon;
    /**
     * Incremented by guard and decremented by discard, so calls must be paired; frames from remote
     * messages reach the buffer only while it is above zero.
     */
    private int m_foregroundSentry;  // 0: no user interface; >0: active user interface.

    public static final String EXTRA_PAYLOAD = "o";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_BADGE = "badge";
    public static final String EXTRA_SOUND = "sound";

    public static final String FQN_CONTROL = "mps/fbm/control";

    public FbmCenter(NsStorage ns) {
        m_ns = ns;
        m_notifications = new ArrayList<JSONObject>(48);
        // The log entry must be obtainable from the storage at construction time; all later
        // logging goes to it.
        m_log = m_ns.require("log/recent", LogSaga.class);
    }

    public void setContext(Context context) {
        m_context = context;
        // Must run before any remote message is handled: placeNotification uses the context and
        // reads the notificationSound preference from these settings.
        m_settings = PreferenceManager.getDefaultSharedPreferences(m_context);
    }

    public void setTargetClass(String target) {
        m_targetClass = target;
    }

    public void setTargetPackage(String nsTarget) {
        m_targetPackage = nsTarget;
    }

    public void setTargetIcon(int icon) {
        m_targetIcon = icon;
    }

    /**
     * Drops pending tails and the sensor without completing them; buffered frames are kept. A
     * token task finishing afterwards finds no tail and does nothing.
     */
    public void clean() {
        m_watchAction = null;
        m_action = null;
        m_watchSensor = null;
    }

    public void handleRemoteMessage(RemoteMessage msg) {
        // Entry point used by the messaging service to hand over a push notification.
        publishNotification(msg);
    }

    public void guard() {
        m_foregroundSentry++;
    }

    public void discard() {
        m_foregroundSentry--;
    }

    /**
     * Returns true once an explicit, action-less intent carries the payload extra, even if the
     * payload fails to parse and nothing is published; false tells the caller the intent is not a
     * tray ticket.
     */
    public boolean tryDeliverIntent(Intent intent) {
        // Accepts only explicit intents without an action that carry a payload.
        if (intent.getComponent() == null) {
            return false;
        }
        if (intent.getAction() != null) {
            return false;
        }
        String sPayload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (sPayload == null) {
            return false;
        }

        LogSagaF.i(m_log, "PNS %s", intent.toString());
        try {
            JSONObject oFrame = new JSONObject(sPayload);
            oFrame.put("fFromTray", true);  // notification was clicked in notification tray.
            // The re-published frame goes straight to the buffer, without a tray entry or the
            // foreground check.
            publishNotification(oFrame);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Any failure, including a payload that does not parse to a JSON object, is logged. In that
     * case neither a tray notification nor an in-app frame is produced.
     */
    public void publishNotification(RemoteMessage msg) {
        Map<String, String> data = msg.getData();
        if (data == null) {
            return;
        }

        String sAlert = data.get(EXTRA_ALERT);
        String nBadge = data.get(EXTRA_BADGE);
        String sSound = data.get(EXTRA_SOUND);
        String s64Payload = data.get(EXTRA_PAYLOAD);

        try {
            JSONObject oFrame = new JSONObject();
            oFrame.put("sVerb", "notify");
            if (sAlert != null) {
                oFrame.put("sAlert", sAlert);
            }
            if (nBadge != null) {
                oFrame.put("nBadge", nBadge);
            }
            if (sSound != null) {
                oFrame.put("sSound", sSound);
            }
            if (s64Payload != null) {
                // The payload text is pumped through the LSF parser into a JSON value; the cast
                // throws if it is not an object, which ends in the catch below.
                ByteArrayInputStream source = new ByteArrayInputStream(s64Payload.getBytes("UTF-8"));
                LsfParser parser = new LsfParser();
                LsfJson js = new LsfJson();
                parser.pump(source, js);
                JSONObject oPayload = (JSONObject) js.json();
                oFrame.put(EXTRA_PAYLOAD, oPayload);
            }

            // Compile notification
            placeNotification(oFrame);
            // The tray notification above is placed whether or not a user interface exists; only
            // buffering for the in-app watcher depends on the counter.
            if (m_foregroundSentry > 0) {
                // User interface exists, possibly an active user interface.
                publishNotification(oFrame);
            } else {
                // User interface does not exist.
                LogSagaF.i(m_log, "Drop PNS to background app %s", msg.toString());
            }
        } catch (Exception e) {
            LogSagaF.e(m_log, "Drop unreadable PNS %s: %s", msg.toString(), e.toString());
        }
    }

    /**
     * Splits an alert into a tray title and text. A leading word becomes the title unless the
     * alert starts with '[' or '<'; after that, one '[...]' part and then one '<...>' part extend
     * the title. For NWEML the leading word is dropped, so the title starts after it.
     */
    private static String[] deriveTitles(String sAlert) {
        // Alert formats: 
        //   "[&lt;quid&gt;] [&lt;whatsapp-master&gt;] Anything."
        //   "&lt;whatsapp-master&gt; Anything."
        //   "&lt;whatsapp&gt; Anything."
        //   "&lt;focalscope-master&gt; [#5534] Anything."
        //   "&lt;spring&gt; Alice: Anything."
        //   "Enspire: Anything."
        //   "Anything."
        //   ""
        // Receipt formats:
        //   "NWPN [&lt;quid&gt;]"
        //   "NWEML user@mail.example To: handle@mail.example"
        //   "NWEML unstable"
        // Returns { title, text }.
        int i1 = 0; // part 1 0-based index
        int i2 = 0; // part 2
        int iScan = 0; // scan position

        // An empty alert keeps i1 = i2 = 0, giving two empty strings.
        if (sAlert.length() > 0) {
            char c0 = sAlert.charAt(0);
            if (c0 != '[' && c0 != '<') {
                int iSpace = sAlert.indexOf(' ');
                // Example "Hello world": iSpace = 5, iScan = 6, i1 = 0, i2 = 6, so title "Hello"
                // and text "world"; with "NWEML a b" i1 = i2 = 6, so title "" and text "a b".
                if (iSpace != -1) {
                    String sReceipt = sAlert.substring(0, iSpace);
                    iScan = iSpace + 1;
                    if (sReceipt.equals("NWEML")) {
                        i1 = iScan;
                    }
                    i2 = iScan;

                } else {
                    i1 = i2 = 0;  // Anything -> sPart2.
                }
            }

            if (iScan < sAlert.length()) {
                char c = sAlert.charAt(iScan);
                if (c == '[') {
                    int i = sAlert.indexOf(']', iScan);
                    if (i != -1) {
                        // ]-Case
                        i2 = i + 1;
                        // Skips ']' and exactly one following character, so '<' is recognised only
                        // when one separator sits between the parts. Example "NWPN [abc] Hi": ']'
                        // at 9, i2 = 10, iScan = 11, title "NWPN [abc]", text "Hi".
                        iScan = i + 2;

                    } else {
                        // [-Error
                        // Unclosed boundary. Anything.
                    }
                }
                // Example "<sp> Al: x": '>' at 3, i2 = 4, title "<sp>", text "Al: x". An unclosed
                // '[' or '<' leaves the title boundary where it was.
                if (iScan < sAlert.length() && sAlert.charAt(iScan) == '<') {
                    int i = sAlert.indexOf('>', iScan);
                    if (i != -1) {
                        // >-Case
                        i2 = i + 1;

                    } else {
                        // >-Error
                        // Unclosed boundary. Anything.
                    }
                }
            }
        }

        String sPart1 = sAlert.substring(i1, i2).trim();
        String sPart2 = sAlert.substring(i2).trim();
        return new String[] { sPart1, sPart2 };
    }

    private void placeNotification(JSONObject oFrame) throws JSONException {
        // Create notification view
        String sAlert = oFrame.optString("sAlert", null);
        // Frames without sAlert get no tray entry but may still be buffered by the caller.
        if (sAlert == null) {
            return;
        }

        // Build ticket
        String json = oFrame.toString();
        Intent intent = new Intent();
        intent.setClassName(m_targetPackage, m_targetClass);
        intent.setFlags(0);
        intent.putExtra(EXTRA_PAYLOAD, json);
        // The request code is the frame's hash, so different frames usually get separate pending
        // intents, while FLAG_UPDATE_CURRENT refreshes the extra of one that matches.
        PendingIntent pending = PendingIntent.getActivity(m_context, json.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Derive title from alert text
        String[] sa = deriveTitles(sAlert);
        String sPart1 = sa[0];
        String sPart2 = sa[1];

        // Place notification on tray.
        Notification.Builder builder = new Notification.Builder(m_context)
                .setAutoCancel(true)
                .setSmallIcon(m_targetIcon)
                .setContentTitle(sPart1)
                .setContentText(sPart2)
                .setContentIntent(pending);

        NotificationManager nm = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);

        // For Android Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "New emails & tickets";
            String description = "New emails & tickets";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose ID already exists does not add another one, so this repeats
            // per notification; the builder must carry the same ID for the notification to show on
            // Oreo and above.
            NotificationChannel channel = new NotificationChannel("focalscope_alerts_channel", name, importance);
            channel.setDescription(description);
            nm.createNotificationChannel(channel);
            builder.setChannelId("focalscope_alerts_channel");
        }

        Notification notification = builder.build();

        // Sound is added only when the user preference (default on) allows it and the frame has
        // sSound; the sSound value itself is not used.
        boolean fSound = m_settings.getBoolean("notificationSound", true);
        if (fSound && oFrame.has("sSound")) notification.defaults |= Notification.DEFAULT_SOUND;

        // A fresh millisecond tag with the fixed ID 1 gives each alert its own tray entry; two in
        // the same millisecond replace each other.
        String tag = Long.toString(System.currentTimeMillis());
        nm.notify(tag, 1, notification);
    }

    public Object beginSubscribe(JSONObject oCallFrame, End tail) throws Exception {
        End previous = m_action;
        // The new tail is stored before the old one is failed, so the old caller's completion runs
        // with this request already current.
        m_action = tail;

        if (previous != null) {
            previous.endCall(NsFault.competingRequest(getClass(), "beginSubscribe"), null);
        }

        // The token arrives later through endSubscribe; the null return means the result comes
        // only through the tail.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this::endSubscribe);
        return null;
    }

    public void endSubscribe(Task<InstanceIdResult> task) {
        End tail = m_action;
        m_action = null;
        // No tail means clean() ran or the call was already completed; the task result is then
        // discarded.
        if (tail == null) return;

        JSONObject oResCallFrame = null;
        String sToken = null;
        String sError = null;

        if (task.isSuccessful()) {
            InstanceIdResult result = task.getResult();
            sToken = result.getToken();
        } else {
            sError = JdkErrorPpF.toString(task.getException());
        }

        // Create result object.
        JSONException errorEx = null;
        try {
            oResCallFrame = new JSONObject();
            if (sError != null) {
                JsonFault.joinFormatted(oResCallFrame, "error", "FBM rejects subscription request. %s.", sError);
            } else {
                oResCallFrame.put("fStatus", true);
                oResCallFrame.put("sb64Token", sToken);
            }
        }
        catch (JSONException ex) {
            errorEx = ex;
        }
        // On success the tail gets fStatus true and the token; on task failure an error frame; a
        // JSON error is passed as the exception along with the partly built frame.
        tail.endCall(errorEx, oResCallFrame);
    }

    public Object beginWatch(JSONObject oCallFrame, End tail) throws Exception {
        // A missing fnVisit leaves the sensor null, so frames stay buffered even though the watch
        // is open.
        JSONObject oSensor = oCallFrame.optJSONObject("fnVisit");

        // Switch of callframe.
        // Close the previous watch with an error status.
        End previous = m_watchAction;
        m_watchAction = tail;

        if (previous != null) {
            previous.endCall(NsFault.competingRequest(getClass(), "beginWatch"), null);
        }

        m_watchSensor = oSensor;
        if (m_notifications.size() > 0) {
            // Flushes frames that were buffered before this watch existed.
            pushNotifications();
        }
        return null;
    }

    /**
     * Completes the watch tail with a success frame; the sensor is kept but no delivery happens
     * until a new watch sets the tail.
     */
    public void endWatch() {
        End tail = m_watchAction;
        m_watchAction = null;
        if (tail == null) return;

        NsDroid.mustEndCall(tail, null);
    }

    public Object cancelWatch(JSONObject oCallFrame, End tail) throws Exception {
        endWatch();
        return NsDroid.tryEndCall(tail, null);
    }

    public Object pushMessage(JSONObject oCallFrame, End tail) throws Exception {
        // getJSONObject throws when oCallFrame is absent; beginCall then reports the exception to
        // the tail.
        JSONObject oPnsFrame = oCallFrame.getJSONObject("oCallFrame");
        // Goes to the buffer directly, without a tray notification.
        publishNotification(oPnsFrame);
        return NsDroid.tryEndCall(tail, null);
    }

    public void publishNotification(JSONObject oPnsFrame) throws Exception {
        m_notifications.add(oPnsFrame);
        if (m_watchAction == null) {
            // Stays buffered until a watch is placed.
            return;
        }

        pushNotifications();
    }

    private void pushNotifications() throws Exception {
        // If [], do nothing and resume watch.
        if (m_notifications.size() == 0) return;

        // No watch, keep buffered.
        if (m_watchAction == null) return;

        // No sensor, keep buffered.
        if (m_watchSensor == null) return;


        // Else, reply to the sensor with the buffered notifications.
        JSONObject oCb = new JSONObject(m_watchSensor.toString());
        // The string copy above keeps the added fields off the stored sensor for the next
        // delivery. sMyName is the qID passed to contCall; if absent, it is the empty string.
        String sCbWatch = oCb.optString("sMyName", "");
        oCb.put("fStatus", true);
        // Example: one buffered frame goes as oCallFrame; three go as a three-element rgCallFrame
        // array.
        if (m_notifications.size() == 1) {
            oCb.put("oCallFrame", m_notifications.get(0));
        } else {
            oCb.put("rgCallFrame", new JSONArray(m_notifications));
        }

        // Reset buffer.
        m_notifications.clear();

        // The buffer is cleared before contCall, so a frame published during the callback starts a
        // new batch. The watch tail stays open across deliveries.
        m_ns.contCall(sCbWatch, null, oCb);
    }

    /**
     * Any exception from a handler, including a target that is not a JSONObject or lacks
     * sCallback, is passed to the tail; the return is always null.
     */
    @Override
    public Object beginCall(String qID, Object target, End tail) {
        // Dispatches on the "sCallback" member of the call frame.
        try {
            JSONObject oCallFrame = (JSONObject) target;
            String memberName = oCallFrame.getString("sCallback");
            if (memberName.equals("beginSubscribe")) {
                return beginSubscribe(oCallFrame, tail);
            } else if (memberName.equals("beginWatch")) {
                return beginWatch(oCallFrame, tail);
            } else if (memberName.equals("cancelWatch")) {
                return cancelWatch(oCallFrame, tail);
            } else if (memberName.equals("pushMessage")) {
                return pushMessage(oCallFrame, tail);
            } else {
                tail.endCall(NsFault.unknownMethod(getClass(), memberName), null);
            }
        } catch (Exception ex) {
            tail.endCall(ex, null);
        }
        return null;
    }

    /**
     * Synchronous calls, continuations and lookups are not served here: call and require return
     * null and contCall does nothing.
     */
    @Override
    public Object call(String qID, Object target) {
        return null;
    }

    @Override
    public void contCall(String qID, Exception ex, Object res) {
    }

    @Override
    public <T> T require(String qID, Class<T> clazz) {
        return null;
    }
}
