package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Bridge.class)
public class AppTest {
    ActivityController<MainPage> controller;
    MainPage page;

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

    WebView webView() {
        return (WebView) page.m_frame.m_group.getChildAt(0);
    }

    @Test
    public void startsOnTheDefaultPageAndAnswersTheBridge() throws Exception {
        assertEquals("file:///android_asset/v3/default.htm", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("200 ", Bridge.post("workplace/control",
                "<o><s i=\"sCallback\">reload</s><o i=\"fnAction\"><s i=\"sMyName\">workplace/mainpage-00000000/a</s></o></o>"));
        assertTrue(Bridge.CALLS.get(0), Bridge.CALLS.get(0).startsWith("javascript: external_contCall('00000000/a',null,{"));
    }
}
