/*
 * Starts the main activity under Robolectric with the Bridge shadow, prints the bridge base and
 * namespace of the "external" JavaScript interface on the frame's first child view, then runs the
 * main looper in 20 ms steps until the configured time has passed.
 */
package jaltanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and keeps its main looper running, so that a client can post to
 * the bridge: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Bridge.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Bridge.echo = true;
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        FsletExternal external = (FsletExternal) shadowOf((WebView) page.m_frame.m_group.getChildAt(0))
                .getJavascriptInterface("external");
        System.out.println("Bridge base: " + external.bridgeBase());
        System.out.println("Namespace: " + external.bridgeNamespace());
        // The run time comes from the "seconds" property, 60 by default: -Dseconds=5 ends 5000 ms
        // from now.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "60"));
        while (System.currentTimeMillis() < end) {
            // Each round runs main-looper work that is due, then sleeps for 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
