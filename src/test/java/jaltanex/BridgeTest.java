/*
 * Exercises the local HTTP bridge from the page's side. The checks cover the CORS preflight and
 * dispatch of an sCallback to the callback named in fnAction. They also cover the 500 answers for
 * an unknown path or a body that is not LSF, framed beginCall and contCall calls, an empty body,
 * and reload. Results reach the page as javascript: calls recorded by the Bridge shadow, and
 * received() parses the last one.
 */
package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;

public class BridgeTest extends AppCase {

    @Test
    public void aPostIsDispatchedAndItsResultReachesThePage() throws Exception {
        // An OPTIONS preflight is answered 200 and allows POST.
        HttpURLConnection preflight = (HttpURLConnection) new URL("http://localhost:" + Bridge.port() + "/workplace/control").openConnection();
        preflight.setRequestMethod("OPTIONS");
        assertEquals(200, preflight.getResponseCode());
        assertEquals("POST", preflight.getHeaderField("Access-Control-Allow-Methods"));

        // An unknown sCallback still answers 200 over HTTP; the failure goes to the page through
        // fnAction, with sMyName echoed in the result.
        assertEquals(200, call("workplace/control", "{sCallback:'nope',fnAction:{sMyName:'workplace/mainpage-00000000/n'}}"));
        assertEquals("00000000/n", received()[0]);
        assertEquals("Unknown method nope.", result().getString("sCause"));
        assertEquals("workplace/mainpage-00000000/n", result().getString("sMyName"));
    }

    @Test
    public void anUnknownPathOrABodyThatIsNotLsfAnswers500() throws Exception {
        // An unknown path answers 500 with its reason. Neither failure makes any call into the
        // page.
        assertEquals("500 Path nowhere does not exist.", Bridge.post("nowhere", "<o/>"));
        assertTrue(Bridge.post("workplace/control", "not LSF").matches("500 .+"));
        assertTrue(Bridge.CALLS.isEmpty());
    }

    @Test
    public void framedCallsBeginAndContinue() throws Exception {
        // With the __f7g9hde5 field set, beginCall runs the inner oCallFrame and sends its result
        // to oResult's sMyName. oResult's other fields, such as sCallback 'done', are merged into
        // that result.
        call("workplace/control", "{__f7g9hde5:true,sCallback:'beginCall',oCallFrame:{sCallback:'nope',"
                + "oResult:{sMyName:'workplace/mainpage-00000000/f',sCallback:'done'}}}");
        assertEquals("00000000/f", received()[0]);
        assertEquals("done", result().getString("sCallback"));
        assertEquals("Unknown method nope.", result().getString("sCause"));

        // contCall is posted to the page's own path. With fStatus true the error slot is null and
        // oCallFrame is the result; with sCause 'Broken' the error object carries "Broken." with a
        // period added.
        call("workplace/mainpage-00000000/c", "{__f7g9hde5:true,sCallback:'contCall',fStatus:true,oCallFrame:{n:1}}");
        assertEquals("00000000/c", received()[0]);
        assertNull(received()[1]);
        assertEquals(1, result().getInt("n"));
        call("workplace/mainpage-00000000/c", "{__f7g9hde5:true,sCallback:'contCall',sCause:'Broken',oCallFrame:{n:2}}");
        assertEquals("Broken.", ((JSONObject) received()[1]).getString("sCause"));

        // Any other sCallback under the framed field answers 500.
        assertEquals(500, call("workplace/control", "{__f7g9hde5:true,sCallback:'other'}"));
    }

    @Test
    public void aCallWithNoFieldsEndsQuietly() throws Exception {
        // A POST with no body answers 200 with an empty text and makes no page call. The bridge
        // still serves the next call normally.
        assertEquals("200 ", Bridge.post("workplace/control", null));
        assertTrue(Bridge.CALLS.isEmpty());
        assertEquals(200, call("workplace/control", "{sCallback:'nope',fnAction:{sMyName:'workplace/mainpage-00000000/r'}}"));
        assertEquals("00000000/r", received()[0]);
    }

    @Test
    public void reloadEchoesThenReloadsUnderTheNextPageId() throws Exception {
        WebView old = webView();
        // Reload answers its fnAction first, then destroys the old view. Calls aimed at the old id
        // 00000000 are dropped, and the new id 00000001 is delivered.
        call("workplace/control", "{sCallback:'reload',fnAction:{sMyName:'workplace/mainpage-00000000/r'}}");
        assertEquals("00000000/r", received()[0]);
        assertEquals("reload", result().getString("sCallback"));
        assertNotSame(old, webView());
        assertTrue(shadowOf(old).wasDestroyCalled());

        Bridge.CALLS.clear();
        call("workplace/control", "{sCallback:'nope',fnAction:{sMyName:'workplace/mainpage-00000000/old'}}");
        assertTrue(Bridge.CALLS.isEmpty());
        call("workplace/control", "{sCallback:'nope',fnAction:{sMyName:'workplace/mainpage-00000001/new'}}");
        assertEquals("00000001/new", received()[0]);
    }
}
