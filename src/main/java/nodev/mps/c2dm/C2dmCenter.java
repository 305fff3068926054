/*
 * Bridges push messaging to the script host: beginCall routes sCallback requests to subscribe,
 * watch, cancel-watch and push handlers, while handleIntent takes the registration and receive
 * intents forwarded by C2dmSensor. A registration intent completes the single pending subscribe
 * action with a token or a fault; a received message becomes a JSON notification, shown as a
 * system notification when it has an alert, queued, and handed to the watcher through
 * m_ns.contCall. The queue, the pending subscribe and watch actions and the watch sensor are
 * shared across these paths. beginWork must run first to supply host, context and settings, and
 * the setters must supply target, icon and sender before use.
 */
package nodev.mps.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import nodev.eas.EasService;
import nodev.fault.FaultCause;
import nodev.ns.NsStorage;
import nodev.s11n.lsf.LsfJson;
import nodev.s11n.lsf.LsfParser;
import nodev.variant.JsonFault;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * C2dmCenter serves C2DM notifications for one application
 */
public class C2dmCenter implements EasService, NsStorage {

    // Regime values for m_regime field.
    public static int C2DM_REGIME;
    /**
     * C2DM_REGIME has no initializer, so it is 0 beside GCM_REGIME's 1.
     */
    public static int GCM_REGIME = 1;

    // Google server constants.
    public static final String C2DM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    // Intent extras
    public static final String EXTRA_BADGE = "badge";
    public static final String EXTRA_ALERT = "alert";
    /**
     * The payload extra holds text that publishNotification parses with LsfParser into the
     * notification's "o" object.
     */
    public static final String EXTRA_PAYLOAD = "o";
    public static final String EXTRA_SOUND = "sound";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    // Host storage which receives continuation calls.
    NsStorage m_ns;

    // Pending subscribe request.
    NsStorage.End m_action;
    
    // Pending watch request.
    NsStorage.End m_watchAction;
    
    // Notifications waiting for call to the script.
    List<JSONObject> m_notifications = new ArrayList<JSONObject>(48);

    // Incoming syncronization request for subscribed applications.
    JSONObject m_watchSensor;
    

    // The object in which saved application settings are stored.
    private SharedPreferences m_settings;

    // Host application context.
    Context m_context;

    // Target activity and icon of posted notifications, and the sender to subscribe to.
    private String m_targetPackage;
    private String m_targetClass;
    private int m_targetIcon;
    private String m_senderId;
    
    
    private int m_regime;

    public C2dmCenter(){
    	
    }
    
    public void setTargetClass(String name){
    	m_targetClass = name;
    }

    public void setTargetPackage(String name){
    	m_targetPackage = name;
    }

    public void setTargetIcon(int icon){
    	m_targetIcon = icon;
    }

    public void setAccount(String account){
    	m_senderId = account;
    }
    
    public void setRegime(int regime){
    	m_regime = regime;
    }
    
    @Override
    public void beginWork(Object host, EasService.End end) {
    	// The host must be both an NsStorage and an Android Context, otherwise these casts throw
    	// ClassCastException.
    	m_ns = (NsStorage) host;
    	
    	m_context = (Context) host;
    	m_settings = PreferenceManager.getDefaultSharedPreferences(m_context);
    }

    @Override
    public void terminate() {
    }

    /**
     * A request without sCallback fails getString and is rethrown wrapped; an unknown name is
     * answered through action with a fault object as the result, not as the error. Every route
     * returns null.
     */
    @Override
    public Object beginCall(String path, Object call, NsStorage.End action) {
        JSONObject request = (JSONObject) call;
        String sCallback;

        try {
            sCallback = request.getString("sCallback");
        } catch (JSONException e) {
            throw FaultCause.wrap(null, e);
        }

        if("beginSubscribe".equals(sCallback))
            return beginSubscribe(path, call, action);
        else if("beginWatch".equals(sCallback))
            return beginWatch(path, call, action);
        else if("cancelWatch".equals(sCallback))
            return cancelWatch(path, call, action);
        else if("pushMessage".equals(sCallback))
            return pushMessage(path, call, action);
        else
            action.endCall(null, JsonFault.joinFormat(null, 25, "Unknown method %s.", sCallback));
        return null;
    }

    @Override
    public Object call(String path, Object call) {
    	return null;
    }

    @Override
    public <T> T require(String path, Class<T> as) {
    	return null;
    }

    @Override
    public void contCall(String path, Exception error, Object result) {
    }

    
    public void handleIntent(Intent intent){
        String action = intent.getAction();
        if(action.equals(C2DM_REGISTRATION))
            endSubscribe(intent);
        else if(action.equals(C2DM_RECEIVE))
        	publishNotification(intent);
    }
    
    /**
     * Called when a C2DM message intent is received.
     * @param intent is Intent instance received by C2dmSensor.
     */
    public void publishNotification(Intent intent){
        String alert = intent.getStringExtra(EXTRA_ALERT);
        String badge = intent.getStringExtra(EXTRA_BADGE);
        String sound = intent.getStringExtra(EXTRA_SOUND);
        String o = intent.getStringExtra(EXTRA_PAYLOAD);
        // Any encoding, JSON or parse fault drops the whole message, so nothing is shown or
        // queued. Resulting shape, e.g. {"c2dm":{"alert":"Hi","badge":"3"},"o":{...}}.
        try {
            JSONObject notification = new JSONObject();
            JSONObject c2dm = new JSONObject();
            notification.put("c2dm", c2dm);
            if(alert != null)
                c2dm.put("alert", alert);
            if(badge != null)
                c2dm.put("badge", badge);
            if(sound != null)
                c2dm.put("sound", sound);
            if(o != null) {
                ByteArrayInputStream source = new ByteArrayInputStream(o.getBytes("UTF-8"));
                LsfParser parser = new LsfParser();
                LsfJson sink = new LsfJson();
                parser.pump(source, sink);
                notification.put("o", (JSONObject) sink.json());
            }
            // The system notification is posted before the notification is queued for the watcher.
            placeNotification(notification);
            publishNotification(notification);
        } catch (UnsupportedEncodingException | JSONException | FaultCause e) {
            // malformed messages are dropped
        }
    }

    private void placeNotification(JSONObject publicationText)
            throws JSONException {
        JSONObject c2dm = publicationText.optJSONObject("c2dm");
        if(c2dm == null)
            return; // should never happen
        String alert = c2dm.optString("alert", null);
        if(alert == null)
            return;

        // The full notification text travels to the target activity in the "o" extra.
        String publication = publicationText.toString();

        Intent intent = new Intent();
        intent.setClassName(m_targetPackage, m_targetClass);
        intent.setFlags(0);
        intent.putExtra("o", publication);

        // The request code is the text's hash, so different texts usually get separate
        // PendingIntents; an equal text reuses one and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pending = PendingIntent.getActivity(m_context,
                publication.hashCode(),
        		intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) m_context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String[] textArray = deriveTitles(alert);

        Notification newMessageNotification = new Notification.Builder(
                m_context).setAutoCancel(true).setSmallIcon(
                        m_targetIcon).setContentTitle(
                                textArray[0]).setContentText(textArray[1]).setContentIntent(pending)
                .getNotification();

        // The badge arrives as a string; optInt converts "3" to 3 and falls back to 0 when it is
        // absent or not numeric.
        newMessageNotification.number = c2dm.optInt("badge", 0);

        // Sound is added only when the stored notificationSound setting, true by default, allows
        // it and the message named a sound.
        if (m_settings.getBoolean("notificationSound", true)
                && c2dm.has("sound"))
            newMessageNotification.defaults |= Notification.DEFAULT_SOUND;

        // The current time in milliseconds as tag keeps each notification separate rather than
        // replacing the previous one under id 1.
        notificationManager.notify(Long.toString(System.currentTimeMillis()),
                1, newMessageNotification);

    }

    /**
     * Splits alert into title and text. Unless alert starts with [ or <, its first word ends the
     * title, and a leading NWEML word is dropped; a following [..] and then <..> extend the title.
     * "Hello world" gives "Hello" and "world"; "NWEML [Bob] <sub> body" gives "[Bob] <sub>" and
     * "body"; "Hi" gives "" and "Hi".
     */
    private static String[] deriveTitles(String alert) {
        String title1, title2;

        // title1 spans [start, split), title2 is the rest; pos is the scan position
        int start = 0, split = 0, pos = 0;
        if (alert.length() > 0) {
            char p = alert.charAt(0);

            if (p != '[' && p != '<') {
                int space = alert.indexOf(' ');
                if (space != -1) {
                    pos = space + 1;
                    split = pos;
                    String prefix = alert.substring(0, space);
                    if (prefix.equals("NWEML"))
                        start = pos;
                }
            }

            boolean unclosed = false;
            if (pos < alert.length() && alert.charAt(pos) == '[') {
                int k = alert.indexOf(']', pos);
                if (k != -1) {
                    split = k + 1;
                    // pos skips the closing bracket and one separator character, so the <..> part
                    // is looked for right after a single space.
                    pos = k + 2;
                }
                else
                    unclosed = true;
            }
            // An unclosed [ stops the scan: "Hello [x y" gives "Hello" and "[x y".
            if (!unclosed && pos < alert.length() && alert.charAt(pos) == '<') {
                int k = alert.indexOf('>', pos);
                if (k != -1)
                    split = k + 1;
            }
        }

        title1 = alert.substring(start, split);
        title2 = alert.substring(split);
        title1 = title1.trim();
        title2 = title2.trim();
        return new String[] { title1, title2 };
    }

    /**
     * Requests subscription (registration) to notifications from the configured sender.
     *
     * @param path
     *            omitted.
     * @param call
     *            omitted.
     * @param action
     *            receives the result of the subscription.
     *
     * @return always null.
     */
    public NsStorage beginSubscribe(String path, Object call, NsStorage.End action) {

        // Destroy existing subscription activity
        if (m_action != null) {
            // A newer subscribe replaces the pending one, which is first ended with a fault object
            // as its result.
            NsStorage.End forcedClose = m_action;
            m_action = null;
            forcedClose.endCall(null, JsonFault.joinLiteral(null, 25,
            		"Forcedly closed due other subscribe requeset."));
        }
        m_action = action;

        // The request names this app through a broadcast PendingIntent aimed at C2dmSensor and
        // passes m_senderId as both sender and messenger; the answer arrives later as a
        // registration intent handled by endSubscribe.
        Intent registrationIntent = new Intent(
                "com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gms");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(
                m_context, 0, new Intent(m_context, C2dmSensor.class), 0));
        registrationIntent.putExtra("sender", m_senderId);
        registrationIntent.putExtra("messenger",
                m_senderId);
        m_context.startService(registrationIntent);

        return null;
    }

    /**
     * Called when the registration intent is received from C2DM.
     * @param intent
     */
    public void endSubscribe(Intent intent) {
        // Without a pending subscribe the registration intent is ignored.
        if (m_action == null)
            return;

        String error = intent.getStringExtra(EXTRA_ERROR);
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);

        JSONObject result;
        FaultCause f = null;

        try {
            if (error == null) {
                // On success the result is the object from JsonFault.joinError(null, null) with
                // the registration id added as sb64Token; a rejection yields a fault object naming
                // the sender and the error text.
                result = JsonFault.joinError(null, null);
                result.put("sb64Token", registrationId);
            }
            else
            	result = JsonFault.joinFormat(null, 25, 
                    "C2DM rejects subscription to notification from %s. %s.", m_senderId, error); // i18n
        }catch (JSONException e) {
            result = null;
            f = FaultCause.wrap(null, e); // should never happen
        }

        // Cleared before endCall so the callback can start a new subscribe without it being
        // force-closed.
        NsStorage.End action = m_action;
        m_action = null;
        action.endCall(f, result);
    }

    public NsStorage beginWatch(String path, Object call, NsStorage.End watchAction){
        if(m_watchAction != null) {
            // generate and send exception to cancel previous syncro request
            NsStorage.End forcedClose = m_watchAction;
            m_watchAction = null;
            forcedClose.endCall(null, JsonFault.joinLiteral(null, 25,
            		"Forcedly closed due other watch request."));
        }
        m_watchAction = watchAction;
        // The fnVisit object becomes the template for every delivery; if it is missing,
        // notifications wait in the queue.
        m_watchSensor = ((JSONObject) call).optJSONObject("fnVisit");
        // Notifications queued while no one watched are delivered at once.
        if(m_notifications.size() > 0)
            pushNotifications();
        return null;
    }

    /**
     * The cancel request is answered with {fStatus:true} first; then a running watch, if any, is
     * ended with its own {fStatus:true} and cleared, so later notifications stay queued until the
     * next beginWatch.
     */
    public NsStorage cancelWatch(String path, Object call, NsStorage.End cancelAction){
    	FaultCause f = null;
        JSONObject result;
        
        try {
            result = new JSONObject();
            result.put("fStatus", true);
        } catch (JSONException e) {
            result = null;
            f = FaultCause.wrap(null, e); // should never happen
        }
        cancelAction.endCall(f, result);

        if(m_watchAction == null)
            return null;
        // else: generate and send data object with fStatus == true to cancel syncroact

        JSONObject watchResult;
        try {
            watchResult = new JSONObject();
            watchResult.put("fStatus", true);
        } catch (JSONException e) {
            watchResult = result;
            f = FaultCause.wrap(null, e); // should never happen
        }

        NsStorage.End watchAction = m_watchAction;
        m_watchAction = null;
        watchAction.endCall(f, watchResult);
        return null;
    }

    /**
     * The call object is echoed back as the result at once; its oCallFrame is then published like
     * a received notification but without a system notification, and a missing frame publishes
     * nothing.
     */
    public NsStorage pushMessage(String path, Object call, NsStorage.End action){
    	action.endCall(null, call);

    	try {
    		JSONObject o = ((JSONObject) call).getJSONObject("oCallFrame");
    		publishNotification(o);
    	}catch (JSONException e) {
            // pay nothing for the message
        }
    	return null;
    }

    public void publishNotification(JSONObject notification){
        // Every notification is queued first, so none is lost while there is no watcher.
        m_notifications.add(notification);

        if(m_watchAction == null)
            return;
        // else: deliver pending notifications to the watcher
        pushNotifications();
    }

    /**
     * Sends every queued notification in one contCall whose path is the sensor's sMyName. The
     * sensor is copied through toString so the stored template stays unchanged; one notification
     * goes as nSelector 1 with oCallFrame, more as nSelector 2 with rgCallFrame, e.g. three queued
     * give [n1,n2,n3]. The watch action stays set, so later notifications keep flowing to the same
     * sensor.
     */
    private void pushNotifications() {
        JSONObject message;

        if(m_notifications.size() == 0 || m_watchAction == null || m_watchSensor == null)
            return;

        try {
            String path;
            message = new JSONObject(m_watchSensor.toString());
            path = message.optString("sMyName", "");

            message.put("fStatus", true);
            if(m_notifications.size() == 1){
                message.put("nSelector", 1);
                message.put("oCallFrame", m_notifications.get(0));
            }
            else {
                message.put("nSelector", 2);
                message.put("rgCallFrame", new JSONArray(m_notifications));
            }
            // Clearing before contCall means a notification published from inside the callback
            // starts a new batch instead of repeating this one.
            m_notifications.clear();
            m_ns.contCall(path, null, message);
        } catch (JSONException e) {
        	throw FaultCause.wrap(null, e); // should never happen
        }
    }
}
