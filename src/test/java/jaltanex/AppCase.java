package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import nodev.s11n.lsf.LsfJsonF;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** Starts the app as the host does: Realm, then MainPage; the page's script is played by Bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Bridge.class)
public abstract class AppCase {
    protected ActivityController<MainPage> controller;
    protected MainPage page;

    @Before
    public void start() {
        Bridge.CALLS.clear();
        controller = Robolectric.buildActivity(MainPage.class).setup();
        page = controller.get();
    }

    @After
    public void stop() {
        RuntimeEnvironment.getApplication().onTerminate();
    }

    protected WebView webView() {
        return (WebView) page.m_frame.m_group.getChildAt(0);
    }

    /** The options menu, as the host builds it. */
    protected Menu menu() {
        Menu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects the options menu item, as a user's tap would. */
    protected boolean select(int id) {
        return page.onOptionsItemSelected(menu().findItem(id));
    }

    /** Presses Back, as a user would. */
    protected void back() {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The tray. */
    protected static NotificationManager tray() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one notification in the tray. */
    protected static Notification notification() {
        List<Notification> all = shadowOf(tray()).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Posts the JSON call as LSF to the bridge, as the page's script would; returns the status. */
    protected static int call(String path, String json) throws Exception {
        ByteArrayOutputStream lsf = new ByteArrayOutputStream();
        LsfJsonF.saveIntoNew(new JSONObject(json), lsf);
        return Integer.parseInt(Bridge.post(path, lsf.toString("UTF-8")).substring(0, 3));
    }

    /** The last call that the page received, as { id, error, result }. */
    protected static Object[] received() throws Exception {
        String js = Bridge.last();
        int at = js.indexOf("external_contCall('") + "external_contCall('".length();
        String id = js.substring(at, js.indexOf('\'', at));
        JSONTokener rest = new JSONTokener(js.substring(js.indexOf('\'', at) + 2));
        Object error = rest.nextValue();
        rest.nextClean();
        return new Object[] { id, error == JSONObject.NULL ? null : error, rest.nextValue() };
    }

    protected static JSONObject result() throws Exception {
        return (JSONObject) received()[2];
    }
}
