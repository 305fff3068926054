/*
 * Runs one text-editing dialog page for a WorkplaceService. beginCall fills the editor from a JSON
 * request and hands the view to the service's current WorkplaceStack. The OK and Cancel buttons
 * record the outcome and close the top of the stack. When the stack reports that the display has
 * ended, the outcome is turned into a JSON result for the RefCode.End callback.
 */
package jaltanex.workplace;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nodev.branch.RefCode;
import nodev.fault.FaultCause;
import nodev.variant.JsonFault;

import org.json.JSONException;
import org.json.JSONObject;

public class TextArbiter implements View.OnClickListener {

    /**
     * The owning service; its m_context, and for beginCall also its m_stack, must be set before
     * this object is used.
     */
    WorkplaceService m_center;
    public int pageId,
               textId,
               cancelId,
               okId;
    View m_view;
    /**
     * Outcome code: -1 after OK, 0 after Cancel or when the display ends any other way.
     */
    int m_ec;
    /**
     * Text captured when OK is pressed; it is read only when m_ec is -1.
     */
    String m_text;
    RefCode.End m_action;

    WorkplaceStack.End m_endDisplay;

    /**
     * Layout and view ids are looked up by name in the app's own package at run time;
     * getIdentifier returns 0 when a name is missing.
     */
    public TextArbiter(WorkplaceService center) {
        m_center = center;
        Resources res = m_center.m_context.getResources();
        String appId = m_center.m_context.getPackageName();
        pageId = res.getIdentifier("editor_page", "layout", appId);
        textId = res.getIdentifier("text", "id", appId);
        cancelId = res.getIdentifier("cancel", "id", appId);
        okId = res.getIdentifier("ok", "id", appId);

        // One adapter is made per instance and passed to every beginDisplay, forwarding the
        // stack's end notice to endDisplay0.
        m_endDisplay = new WorkplaceStack.End() {
            @Override
            public void endDisplay(FaultCause e, View view) {
                endDisplay0(e, view);
            }
        };
    }

    public void beginCall(Object req, RefCode.End action) {
        // The editor view is inflated on first use and reused on later calls, so the button
        // listeners are attached only once.
        if(m_view == null) {
            LayoutInflater li = (LayoutInflater)m_center.m_context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            m_view = li.inflate(pageId, null, false);
            ((Button)m_view.findViewById(cancelId)).setOnClickListener(this);
            ((Button)m_view.findViewById(okId)).setOnClickListener(this);
        }

        // req must be a JSONObject, or the cast throws; sText defaults to empty and fShowImePanel
        // defaults to false.
        JSONObject info = (JSONObject)req;
        String text = info.optString("sText", "");
        boolean fShowIme = info.optBoolean("fShowImePanel", false);
        EditText edit = ((EditText)m_view.findViewById(textId));
        edit.setText(text, TextView.BufferType.EDITABLE);

        // The outcome is reset to 0, so a display that ends without the OK button reports a
        // cancel.
        m_ec = 0;
        m_action = action;

        m_center.m_stack.beginDisplay(m_view, m_endDisplay);

        // Focus, cursor and keyboard are set up only after the view is handed to the stack. The
        // cursor is placed at the start of the text.
        edit.requestFocusFromTouch();
        edit.setSelection(0, 0);
        if(fShowIme) {
            InputMethodManager imm = (InputMethodManager)m_center.m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        }
    }

    private void endDisplay0(FaultCause e, View view) {
        JSONObject outparam = null;
        try {
            // The incoming fault and view are ignored, and the result depends only on m_ec. With
            // -1 the result carries the captured text under sText; otherwise it reports "Cancelled
            // by user".
            if(m_ec == -1) {
                // Ok
                outparam = JsonFault.joinError(null, null);
                outparam.put("sText", m_text);
            }
            else {
                outparam = JsonFault.joinFormat(null, 25, "Cancelled by user");
            }
            e = null;
        }
        catch(JSONException e2) {
            // Only a failure while building the JSON result is reported as a fault, and then the
            // result object is null.
            e = FaultCause.wrap(null, e2);
            outparam = null;
        }
        m_action.endCall(e, outparam);
    }

    @Override
    public void onClick(View v) {
        // Both buttons set m_ec before cancelTop, so when the stack ends the display, endDisplay0
        // reads the right outcome.
        if(v.getId() == cancelId) {
            m_ec = 0;
            m_center.m_stack.cancelTop();
        }
        else if(v.getId() == okId) {
            // The text is read at OK time, because the view is reused and will be refilled by the
            // next beginCall.
            m_text = ((EditText)m_view.findViewById(textId)).getText().toString();
            m_ec = -1;
            m_center.m_stack.cancelTop();
        }
    }
}
