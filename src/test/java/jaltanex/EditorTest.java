/*
 * Checks the text editor opened by a beginEditText call on the bridge. The editor shows sText,
 * hides the action bar, and returns the edited text with fStatus true on OK. Cancel or Back ends
 * the edit with nStatus 25 and "Cancelled by user". A newer request closes the open one, and with
 * no active page the request ends at once.
 */
package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

public class EditorTest extends AppCase {

    /**
     * Each call names its own fnAction, so received() tells which edit a result belongs to.
     */
    static void edit(String id) throws Exception {
        call("workplace/control", "{sCallback:'beginEditText',sText:'hi',fnAction:{sMyName:'workplace/mainpage-00000000/" + id + "'}}");
    }

    @Test
    public void okReturnsTheEditedText() throws Exception {
        edit("e");
        EditText text = page.findViewById(R.id.text);
        assertEquals("hi", text.getText().toString());
        // The action bar is hidden while editing and shown again only after the main looper idles.
        assertFalse(page.getActionBar().isShowing());
        text.setText("bye");
        page.findViewById(R.id.ok).performClick();
        assertEquals("00000000/e", received()[0]);
        assertTrue(result().getBoolean("fStatus"));
        assertEquals("bye", result().getString("sText"));
        Bridge.idle();
        assertTrue(page.getActionBar().isShowing());
    }

    @Test
    public void cancelOrBackEndsWithCancelledByUser() throws Exception {
        edit("c");
        page.findViewById(R.id.cancel).performClick();
        assertEquals(25, result().getInt("nStatus"));
        assertEquals("Cancelled by user", result().getString("sCause"));

        edit("b");
        back();
        assertEquals("00000000/b", received()[0]);
        assertEquals("Cancelled by user", result().getString("sCause"));
        Bridge.idle();
        assertTrue(page.getActionBar().isShowing());
    }

    @Test
    public void aSecondRequestTakesOverTheOpenEditor() throws Exception {
        edit("1");
        edit("2");
        assertEquals("00000000/1", received()[0]);
        // The first edit is closed with this cause, and the same editor then serves the second
        // request, keeping its text 'hi'.
        assertEquals("Forcedly closed due other edit requeset.", result().getString("sCause"));
        page.findViewById(R.id.ok).performClick();
        assertEquals("00000000/2", received()[0]);
        assertEquals("hi", result().getString("sText"));
    }

    @Test
    public void withNoActivePageTheEditEnds() throws Exception {
        // Pausing and stopping the activity leaves no active page, so the edit fails right away.
        controller.pause().stop();
        edit("n");
        assertEquals("No active page.", result().getString("sCause"));
    }
}
