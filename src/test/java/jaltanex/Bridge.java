package jaltanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nodev.io.seq.JdkInputStreamF;
import nodev.mohro.model.MohroCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page's side of the bridge: posts LSF to the app's bridge as the page's script would, and
 * records each javascript: call that the page receives.
 */
@Implements(WebView.class)
public class Bridge extends ShadowWebView {

    public static final List<String> CALLS = new ArrayList<String>();

    public static boolean echo;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            CALLS.add(url);
            if (echo)
                System.out.println("PAGE " + url);
        }
        super.loadUrl(url);
    }

    public static int port() {
        Realm realm = (Realm) RuntimeEnvironment.getApplication();
        return realm.require("mps/mohro/control", MohroCenter.class).localPort();
    }

    /** Posts the body to the path and returns the status and the answer's text, then idles. */
    public static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port() + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String answer = in == null ? "" : JdkInputStreamF.readAllAsUtf8String(in, new byte[4096]);
        idle();
        return code + " " + answer;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last javascript: call that the page received. */
    public static String last() {
        return CALLS.isEmpty() ? null : CALLS.get(CALLS.size() - 1);
    }
}
