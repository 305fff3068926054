package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AppTest extends AppCase {

    @Test
    public void startsOnTheDefaultPageAndAnswersTheBridge() throws Exception {
        assertEquals("file:///android_asset/v3/default.htm", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(200, call("workplace/control", "{sCallback:'reload',fnAction:{sMyName:'workplace/mainpage-00000000/a'}}"));
        assertEquals("00000000/a", received()[0]);
    }
}
