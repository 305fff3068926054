/*
 * Routes workplace calls from the script side to the main page's parts and to its own control
 * handlers, always on Android's main thread. beginCall and contCall re-post themselves through a
 * main-looper Handler when called from another thread. Control requests name a callback that opens
 * a text editor, reloads or publishes the page, or installs a command watcher. One text edit and
 * one watch can be pending at a time; a newer request ends the older waiting callback. beginWork
 * must supply the Context before calls that use it.
 */
package jaltanex.workplace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jaltanex.MainPage;

import nodev.branch.RefCode;
import nodev.eas.EasService;
import nodev.fault.FaultCause;
import nodev.ns.NsStorage;
import nodev.responder.ResponderCenter;
import nodev.responder.ResponderOperator;
import nodev.variant.JsonFault;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkplaceService implements EasService, NsStorage, ResponderOperator {

    /**
     * WPC_MAINPAGE is a prefix matched with startsWith, while the other three are matched as whole
     * paths.
     */
    private final String WPC_MAINPAGE = "mainpage-"
                        , WPC_HEADBAR = "headbar"
                        , WPC_FOOTBAR = "footbar"
                        , WPC_CONTROL = "control";

    public ResponderCenter m_respCenter;
    private String m_mainPageId;
    private NsStorage m_mainPage;
    WorkplaceStack m_stack;
    TextArbiter m_textArbiter;
    /**
     * The callback waiting for the current edit result; m_textRes, m_textEx and m_textIsActual
     * hold a result until it can be delivered.
     */
    NsStorage.End m_textAction;
    RefCode.End m_textEndCall;
    Object m_textRes;
    Exception m_textEx;
    boolean m_textIsActual;
    Context m_context;
    /**
     * The JSON object from the watch request that handleCommand fills in and sends back; null
     * means no watch is active.
     */
    JSONObject m_respSensor;
    NsStorage.End m_respWatch;
    Handler m_handler;
    private int m_id;

    /**
     * Returns the counter as eight lowercase hex digits, then increments it; 10 gives "0000000a".
     * After Integer.MAX_VALUE the counter wraps negative, and Integer.MIN_VALUE formats as
     * "80000000".
     */
    public String nextId() {
        String res = String.format("%08x", m_id);
        m_id++;
        return res;
    }

    public void registerMainPage(String mainPageId, NsStorage page) {
        m_mainPageId = mainPageId;
        m_mainPage = page;
    }

    public WorkplaceService() {
        // Bound to the main looper, so anything posted runs on the UI thread whatever thread built
        // this service.
        m_handler = new Handler(Looper.getMainLooper());
        m_respCenter = new ResponderCenter();
        m_respCenter.setOperator(this);
    }

    @Override
    public void beginWork(Object info, EasService.End action) {
        // info must be the Android Context; TextArbiter and handleCommand use it later.
        m_context = (Context)info;
    }

    @Override
    public NsStorage beginCall(final String path, final Object req, final NsStorage.End action) {
        // Called from another thread, the call is re-run on the main thread and null is returned
        // at once; any exception there is passed to action instead of the caller.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            m_handler.post(new Runnable() {
                public void run() {
                    try {
                        beginCall(path, req, action);
                    }
                    catch(Exception e) {
                        action.endCall(e, null);
                    }
                }
            });
            return null;
        }
        else {
            if (WPC_CONTROL.equals(path)) {
                // For headbar and footbar, the registered main page must be a MainPage, or the
                // cast throws.
                return ctrlBeginCall(path, req, action);
            }
            else if (WPC_HEADBAR.equals(path)) {
                return ((MainPage) m_mainPage).m_head.beginCall(path, req, action);
            }
            else if (WPC_FOOTBAR.equals(path)) {
                return ((MainPage) m_mainPage).m_foot.beginCall(path, req, action);
            }
            else {
                // Unknown paths are answered through action with an error result, not by throwing.
                action.endCall(null, JsonFault.joinFormat(null, 25, "Workspace path '%s' is invalid.", path));
                return null;
            }
        }
    }

    @Override
    public void contCall(final String path, final Exception e, final Object res) {
        if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    contCall(path, e, res);
                }
            });
        }
        else if(path.startsWith(WPC_MAINPAGE)) {
            // The prefix is stripped before forwarding; "mainpage-p1/x" with main page id "p1"
            // forwards "p1/x". Paths for any other page id are dropped.
            String subPath = path.substring(WPC_MAINPAGE.length());
            if(m_mainPageId != null && subPath.startsWith(m_mainPageId)) {
                m_mainPage.contCall(subPath, e, res);
            }
        }
    }

    @Override
    public <T> T require(String name, Class<T> reqAs) {
        return null;
    }

    @Override
    public Object call(String name, Object info) {
        return null;
    }

    public void setTop(WorkplaceStack stack) {
        m_stack = stack;
    }

    public void clearTop() {
        m_stack = null;
    }

    public NsStorage beginEditText(String path, final Object info, NsStorage.End action) {
        // A callback still waiting from an earlier request is ended first with a forced-close
        // error.
        if(m_textAction != null) {
            NsStorage.End closed = m_textAction;
            m_textAction = null;
            closed.endCall(null, JsonFault.joinLiteral(null, 25, "Forcedly closed due other edit requeset."));
        }
        // If an editor is already open, the new callback takes over its pending result and this
        // request's info is not shown.
        if(m_textArbiter != null) {
            m_textAction = action;
            return null;
        }
        if(m_stack == null) {
            action.endCall(null, JsonFault.joinLiteral(null, 25, "No active page."));
            return null;
        }
        // The end callback is made once and reused for every editor.
        if(m_textEndCall == null) {
            m_textEndCall = new RefCode.End() {
                @Override
                public void endCall(Exception e, Object ret) {
                    endEditText(e, ret);
                }
            };
        }
        // The arbiter is created here, but its page opens in a later main-thread pass through the
        // handler.
        m_textArbiter = new TextArbiter(this);
        m_textAction = action;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_textArbiter.beginCall(info, m_textEndCall);
            }
        });
        return null;
    }

    private void pushText() {
        // A result is delivered only when a callback is waiting and a fresh result exists;
        // otherwise both stay stored and the arbiter is kept.
        if(m_textAction == null || m_textIsActual == false)
            return;
        m_textIsActual = false;
        // Clearing the arbiter before calling back lets the callback start a new edit at once.
        m_textArbiter = null;
        NsStorage.End closed = m_textAction;
        m_textAction = null;
        closed.endCall(FaultCause.wrap(null, m_textEx), m_textRes);
    }

    public void endEditText(Exception e, Object ret) {
        // The editor's result is recorded before pushText, which decides whether it can be
        // delivered now.
        m_textEx = e;
        m_textRes = ret;
        m_textIsActual = true;
        pushText();
    }

    private NsStorage ctrlBeginCall(String path, Object info, NsStorage.End action) {
        JSONObject o = (JSONObject)info;
        String callback;
        try {
            // A request without a string sCallback throws a wrapped fault. On the main thread that
            // reaches the caller; after a re-post it goes to action.
            callback = o.getString("sCallback");
        }
        catch(JSONException e) {
            throw FaultCause.wrap(null, e);
        }
        if ("beginEditText".equals(callback)) {
            return beginEditText(path, o, action);
        }
        else if("reload".equals(callback)) {
            return reload(path, o, action);
        }
        else if("beginPublish".equals(callback)) {
            return publish(o, action);
        }
        else if("beginWatch".equals(callback)) {
            return beginWatch(o, action);
        }
        else {
            action.endCall(null, JsonFault.joinFormat(null, 25, "Unknown method %s.", callback));
        }
        return null;
    }

    public NsStorage reload(String path, Object info, NsStorage.End action) {
        // The call is answered with its own request object before the page reload starts.
        action.endCall(null, info);
        ((MainPage) m_mainPage).reloadPage();
        return null;
    }

    public NsStorage publish(Object info, NsStorage.End action) {
        ((MainPage)m_mainPage).m_head.publish();
        ((MainPage)m_mainPage).m_foot.publish();
        ((MainPage)m_mainPage).m_frame.publish();
        // The request is echoed back only after head, foot and frame have all been published.
        action.endCall(null, info);
        return null;
    }

    @Override
    public boolean handleCommand(Object info) {
        // Commands are consumed only while a watch is active and the status has a sidCommand;
        // false lets the caller handle them.
        if(m_respSensor == null)
            return false;
        JSONObject status = (JSONObject)info;
        String command = status.optString("sidCommand", null);
        if(command == null)
            return false;
        JSONObject sensor = m_respSensor;
        Exception e = null;
        String sensorName = sensor.optString("sMyName", "");
        try {
            // The sensor object itself is changed and sent, so its fStatus and sidCommand stay set
            // for later commands. A JSON failure is passed along as the fault, with the partly
            // filled sensor.
            sensor.put("fStatus", true);
            sensor.put("sidCommand", command);
        }
        catch(Exception e2) {
            e = e2;
        }
        ((NsStorage)m_context).contCall(sensorName, e, sensor);
        return true;
    }

    public NsStorage beginWatch(JSONObject info, NsStorage.End action) {
        // The earlier watcher, if any, is ended with an error, and the new one replaces it.
        if(m_respWatch != null) {
            m_respWatch.endCall(null, JsonFault.joinFormat(null, 25, "Forcedly closed due other watch request."));
        }
        m_respWatch = action;
        // optJSONObject gives null when fnVisit is missing, which leaves handleCommand ignoring
        // commands.
        m_respSensor = info.optJSONObject("fnVisit");
        return null;
    }

    @Override
    public void terminate() {
    }

}
