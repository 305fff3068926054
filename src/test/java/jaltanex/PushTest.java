/*
 * Tests the push path through the bridge at mps/fbm/control and the FbmSensor service. Subscribe
 * returns a token, and the mps/c2dm/control path returns the same one; a failed subscribe carries
 * the service's error. Pushed frames wait until a watch begins, then arrive together as
 * rgCallFrame; later frames arrive one by one as oCallFrame until cancelWatch. A delivered push
 * also posts a tray notification whose title and text come from the alert, with sound only when
 * the setting allows. A tap on it brings the frame back marked fFromTray.
 */
package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import nodev.mps.fbm.FbmCenter;
import nodev.mps.fbm.FbmSensor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppCase {

    static final String FBM = "mps/fbm/control";

    /**
     * fnVisit 'w' receives pushed frames; fnAction 'wa' receives the end of the watch.
     */
    static void watch() throws Exception {
        call(FBM, "{sCallback:'beginWatch',fnVisit:{sMyName:'workplace/mainpage-00000000/w'},"
                + "fnAction:{sMyName:'workplace/mainpage-00000000/wa'}}");
    }

    /** Delivers a push to FbmSensor as the push service does, to an empty tray. */
    static void push(String alert, boolean sound) {
        // Empties the tray first, so notification() finds exactly one entry.
        tray().cancelAll();
        // The "o" extra reaches the page's frame as an object; here it becomes {k:"v"}.
        Intent intent = new Intent().putExtra("alert", alert).putExtra("o", "<o><s i=\"k\">v</s></o>");
        if (sound)
            intent.putExtra("sound", "default");
        Robolectric.buildService(FbmSensor.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void subscribeCarriesTheServiceToken() throws Exception {
        call(FBM, "{sCallback:'beginSubscribe',fnAction:{sMyName:'workplace/mainpage-00000000/s'}}");
        assertTrue(result().getBoolean("fStatus"));
        String token = result().getString("sb64Token");
        assertFalse(token.isEmpty());
        // The c2dm path answers with the same token as the fbm path.
        call("mps/c2dm/control", "{sCallback:'beginSubscribe',fnAction:{sMyName:'workplace/mainpage-00000000/s2'}}");
        assertEquals("00000000/s2", received()[0]);
        assertEquals(token, result().getString("sb64Token"));
    }

    @Test
    public void aFailedSubscribeCarriesTheServiceError() throws Exception {
        final Object[] got = new Object[1];
        FbmCenter fbm = ((Realm) page.getApplication()).require(FBM, FbmCenter.class);
        // Called directly rather than through the bridge. endSubscribe is given a failed Task, so
        // the cause starts with the fixed prefix and then the exception's message.
        fbm.beginSubscribe(new JSONObject(), (e, r) -> got[0] = r);
        fbm.endSubscribe(new Task<InstanceIdResult>() {
            public boolean isSuccessful() { return false; }
            public InstanceIdResult getResult() { return null; }
            public Exception getException() { return new Exception("SERVICE_NOT_AVAILABLE"); }
            public Task<InstanceIdResult> addOnCompleteListener(OnCompleteListener<InstanceIdResult> l) { return this; }
        });
        JSONObject result = (JSONObject) got[0];
        assertFalse(result.getBoolean("fStatus"));
        assertTrue(result.getString("sCause").startsWith("FBM rejects subscription request. SERVICE_NOT_AVAILABLE"));
    }

    @Test
    public void framesWaitForAWatchAndGoOutTogether() throws Exception {
        // With no watch, both frames are held and no call reaches the page.
        call(FBM, "{sCallback:'pushMessage',oCallFrame:{n:1}}");
        call(FBM, "{sCallback:'pushMessage',oCallFrame:{n:2}}");
        assertTrue(Bridge.CALLS.isEmpty());
        watch();
        // The watch gets the two held frames at once, in push order; a frame pushed later arrives
        // alone as oCallFrame.
        JSONArray frames = result().getJSONArray("rgCallFrame");
        assertEquals(2, frames.length());
        assertEquals(2, frames.getJSONObject(1).getInt("n"));
        call(FBM, "{sCallback:'pushMessage',oCallFrame:{n:3}}");
        assertEquals(3, result().getJSONObject("oCallFrame").getInt("n"));

        call(FBM, "{sCallback:'cancelWatch',fnAction:{sMyName:'workplace/mainpage-00000000/c'}}");
        // cancelWatch ends the watch through fnAction 'wa', the call before last, and then answers
        // 'c'. After that a push makes no page call.
        assertTrue(Bridge.CALLS.get(Bridge.CALLS.size() - 2).contains("'00000000/wa'"));
        assertEquals("00000000/c", received()[0]);
        int calls = Bridge.CALLS.size();
        call(FBM, "{sCallback:'pushMessage',oCallFrame:{n:4}}");
        assertEquals(calls, Bridge.CALLS.size());

        call(FBM, "{sCallback:'nope',fnAction:{sMyName:'workplace/mainpage-00000000/u'}}");
        // An unknown method is rejected with a message that names the implementing class.
        assertEquals("nodev.mps.fbm.FbmCenter does not implement method 'nope'.", ((JSONObject) received()[1]).getString("sCause"));
    }

    @Test
    public void aPushPlacesATrayNotificationAndReachesTheWatch() throws Exception {
        watch();
        push("Enspire: Hi.", true);
        // The alert is split into a title and a text: "…: Hi." gives a title ending in the colon
        // and the text "Hi.". DEFAULT_SOUND is set because the push asked for sound.
        assertEquals("Enspire:", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi.", notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification().defaults & Notification.DEFAULT_SOUND) != 0);
        Bridge.idle();
        JSONObject frame = result().getJSONObject("oCallFrame");
        assertEquals("Enspire: Hi.", frame.getString("sAlert"));
        assertEquals("v", frame.getJSONObject("o").getString("k"));
    }

    @Test
    public void titlesComeFromTheAlert() {
        // Each row gives the alert, the expected title and the expected text. For example, an
        // angle-bracket prefix becomes the title, while an unclosed bracket leaves the whole alert
        // as text.
        String[][] cases = {
            { "NWPN [x]", "NWPN [x]", "" }, { "NWEML a b", "", "a b" }, { "<ab> Hi.", "<ab>", "Hi." },
            { "[q] <wm> Hi.", "[q] <wm>", "Hi." }, { "Anything.", "", "Anything." }, { "[open Hi", "", "[open Hi" },
        };
        for (String[] c : cases) {
            push(c[0], false);
            // The alert is used as the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], notification().extras.getString(Notification.EXTRA_TITLE));
            assertEquals(c[0], c[2], notification().extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void noSoundWhenTheSettingIsOffAndNoFrameInTheBackground() throws Exception {
        watch();
        PreferenceManager.getDefaultSharedPreferences(page).edit().putBoolean("notificationSound", false).commit();
        // With the notificationSound setting off, DEFAULT_SOUND stays clear even though the push
        // asks for sound. With the activity stopped, the frame does not reach the page.
        controller.pause().stop();
        push("Hi", true);
        Bridge.idle();
        assertEquals(0, notification().defaults & Notification.DEFAULT_SOUND);
        assertTrue(Bridge.CALLS.isEmpty());
    }

    @Test
    public void aTrayTapDeliversTheFrameFromTheTray() throws Exception {
        watch();
        controller.pause().stop();
        push("Enspire: Hi.", false);
        // The notification's content intent is redelivered through newIntent after resuming; the
        // frame then arrives with fFromTray true.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        controller.start().resume().newIntent(tap);
        Bridge.idle();
        JSONObject frame = result().getJSONObject("oCallFrame");
        assertTrue(frame.getBoolean("fFromTray"));
        assertEquals("Enspire: Hi.", frame.getString("sAlert"));

        // An intent the page does not handle is logged under the tag "PNS" as "Unhandled intent".
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertTrue(ShadowLog.getLogsForTag("PNS").stream().anyMatch(item -> item.msg.startsWith("Unhandled intent")));
    }
}
