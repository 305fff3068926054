/*
 * Tests C2dmCenter, configured with the app's package, main activity class, notification icon and
 * sender account, by handing it intents directly. One test starts a watch, delivers a received
 * message, and checks the notification and the frame that reaches the watch. The other begins two
 * subscriptions and ends them with a token and then with an error.
 */
package nodev.mps.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import jaltanex.AppCase;
import jaltanex.Bridge;
import jaltanex.MainPage;
import jaltanex.R;

import nodev.Root;
import nodev.Root.Tail;

import org.json.JSONObject;
import org.junit.Test;

/** C2dmCenter with the app's Realm as its host, fed the intents that C2dmSensor hands on. */
public class C2dmCenterTest extends AppCase {

    C2dmCenter open() {
        C2dmCenter c2dm = new C2dmCenter();
        c2dm.setTargetPackage(page.getPackageName());
        c2dm.setTargetClass(MainPage.class.getName());
        c2dm.setTargetIcon(R.drawable.notf_holed);
        c2dm.setAccount("sender");
        // The center starts work on the Application, with null as the second argument.
        c2dm.beginWork(page.getApplication(), null);
        return c2dm;
    }

    @Test
    public void aReceivedMessagePlacesANotificationAndReachesTheWatch() throws Exception {
        C2dmCenter c2dm = open();
        // The watch names its visitor path in fnVisit, so frames from received messages go there.
        Root.call(c2dm, "mps/c2dm/control", "{sCallback:'beginWatch',fnVisit:{sMyName:'workplace/mainpage-00000000/w'}}");
        c2dm.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", "<spring> Alice: Hi.").putExtra("badge", "3").putExtra("o", "<o><n i=\"k\">7</n></o>"));
        Notification n = notification();
        assertEquals("<spring>", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alice: Hi.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.number);
        // Bridge.idle lets the forwarded call run before its result is read.
        Bridge.idle();
        JSONObject result = (JSONObject) received()[2];
        assertEquals(1, result.getInt("nSelector"));
        // The frame holds the raw extras under "c2dm" and the parsed "o" XML, where the n element
        // with i="k" yields k = 7.
        assertEquals("3", result.getJSONObject("oCallFrame").getJSONObject("c2dm").getString("badge"));
        assertEquals(7, result.getJSONObject("oCallFrame").getJSONObject("o").getInt("k"));
    }

    @Test
    public void aRegistrationEndsTheSubscribeWithItsTokenOrError() throws Exception {
        C2dmCenter c2dm = open();
        Tail first = Root.call(c2dm, "mps/c2dm/control", "{sCallback:'beginSubscribe'}");
        // Subscribing starts the registration service, and the tail stays open until a
        // registration intent answers.
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(page.getApplication()).getNextStartedService().getAction());
        c2dm.handleIntent(new Intent(C2dmCenter.C2DM_REGISTRATION).putExtra("registration_id", "token-1"));
        assertEquals("token-1", first.json().getString("sb64Token"));

        Tail second = Root.call(c2dm, "mps/c2dm/control", "{sCallback:'beginSubscribe'}");
        c2dm.handleIntent(new Intent(C2dmCenter.C2DM_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        // The error extra fails only the pending second call, with a cause naming the account and
        // the error code.
        assertFalse(second.json().getBoolean("fStatus"));
        assertEquals("C2DM rejects subscription to notification from sender. SERVICE_NOT_AVAILABLE.",
                second.json().getString("sCause"));
        // The first tail was ended once, with success, and the error did not touch it.
        assertEquals(1, first.count);
        assertTrue(first.json().getBoolean("fStatus"));
    }
}
