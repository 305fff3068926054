package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BridgeTest extends AppCase {

    @Test
    public void aCallWithNoFieldsEndsQuietly() throws Exception {
        assertEquals("200 ", Bridge.post("workplace/control", null));
        assertTrue(Bridge.CALLS.isEmpty());
        assertEquals(200, call("workplace/control", "{sCallback:'reload',fnAction:{sMyName:'workplace/mainpage-00000000/r'}}"));
        assertEquals("00000000/r", received()[0]);
    }
}
