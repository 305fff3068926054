/*
 * Tests namespace helpers against a Root that records each contCall. It covers NsMonitor in
 * buffered and passthrough modes, NsDroid moving calls onto a Handler's thread and resolving
 * fields, and TagCatalog handing out keys and closing what it holds.
 */
package nodev.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;

import nodev.Root;
import nodev.Root.Tail;
import nodev.fault.GeneralFault;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NsTest {
    Root root = new Root();

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void aBufferedMonitorKeepsFramesForTheNextWatch() throws Exception {
        // In buffered mode, frames published with no watch are kept and then sent together as
        // rgCallFrame to the next watch.
        NsMonitor monitor = new NsMonitor(root, NsMonitor.Mode.BUFFERED);
        monitor.publishNotification(json("{n:1}"));
        monitor.publishNotification(json("{n:2}"));
        assertTrue(root.conts.isEmpty());
        Tail first = new Tail();
        monitor.beginWatch(getClass(), json("{fnVisit:{sMyName:'page/w'}}"), first);
        // The frames go by contCall to the path in fnVisit.sMyName.
        assertEquals("page/w", root.conts.get(0)[0]);
        assertEquals(2, root.last().getJSONArray("rgCallFrame").length());
        Tail pushed = new Tail();
        // pushMessage passes its oCallFrame to the watch and ends its own call with success.
        monitor.pushMessage(json("{oCallFrame:{n:3}}"), pushed);
        assertEquals(3, root.last().getJSONObject("oCallFrame").getInt("n"));
        assertTrue(pushed.json().getBoolean("fStatus"));

        Tail second = new Tail();
        monitor.beginWatch(getClass(), json("{fnVisit:{sMyName:'page/w2'}}"), second);
        // A new watch ends the earlier one with CancelledException; cancelWatch then ends both the
        // current watch and itself with success.
        assertTrue(first.ex instanceof GeneralFault.CancelledException);
        Tail cancel = new Tail();
        monitor.cancelWatch(json("{}"), cancel);
        assertTrue(second.json().getBoolean("fStatus"));
        assertTrue(cancel.json().getBoolean("fStatus"));
    }

    @Test
    public void aPassthroughMonitorDropsFramesWhileNoSensorWatches() throws Exception {
        // In passthrough mode a frame published with no watch is dropped, not kept.
        NsMonitor monitor = new NsMonitor(root, NsMonitor.Mode.PASSTHROUGH);
        monitor.publishNotification(json("{n:1}"));
        monitor.beginWatch(getClass(), json("{fnVisit:{sMyName:'page/w'}}"), new Tail());
        assertTrue(root.conts.isEmpty());
        monitor.publishNotification(json("{n:2}"));
        assertEquals(2, root.last().getJSONObject("oCallFrame").getInt("n"));
    }

    @Test
    public void nsDroidMovesCallsOntoTheHandlersThread() throws Exception {
        final Handler main = new Handler(Looper.getMainLooper());
        final Root busy = new Root() {
            @Override
            public Object beginCall(String path, Object target, End end) {
                throw new IllegalStateException("Busy");
            }
        };
        final Tail tail = new Tail();
        // On the handler's own thread nothing is posted and false is returned; from another thread
        // both calls are posted and return true.
        assertFalse(NsDroid.beginCallInHandlerThread(main, busy, "x", null, tail));
        final boolean[] posted = new boolean[2];
        Thread other = new Thread(() -> {
            posted[0] = NsDroid.beginCallInHandlerThread(main, busy, "x", null, tail);
            posted[1] = NsDroid.contCallInHandlerThread(main, root, "page/c", null, "done");
        });
        other.start();
        other.join();
        assertTrue(posted[0] && posted[1]);
        // Nothing runs until the main looper is idled. Then the exception from beginCall ends the
        // tail and the contCall arrives.
        assertEquals(0, tail.count);
        assertTrue(root.conts.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Busy", tail.ex.getMessage());
        assertEquals("done", root.conts.get(0)[2]);
        assertFalse(NsDroid.contCallInHandlerThread(main, root, "page/c", null, "again"));

        // A null cause ends the call with a bare success object.
        NsDroid.tryEndCall(tail, null);
        assertEquals("{\"fStatus\":true}", tail.target.toString());
        // oResult is returned when present; otherwise the argument itself is.
        assertEquals(1, NsDroid.getResFromArg(json("{oResult:{a:1}}")).getInt("a"));
        assertEquals(2, NsDroid.getResFromArg(json("{a:2}")).getInt("a"));
        root.mount("things/a", "A");
        // An absent field gives null, and a path that resolves to the type gives the mounted
        // object. An unresolved path throws MisuseException naming the field value.
        assertNull(NsDroid.objectField(getClass(), json("{}"), "sThing", root, String.class));
        assertEquals("A", NsDroid.objectField(getClass(), json("{sThing:'things/a'}"), "sThing", root, String.class));
        try {
            NsDroid.objectField(getClass(), json("{sThing:'things/b'}"), "sThing", root, String.class);
            throw new AssertionError();
        } catch (GeneralFault.MisuseException e) {
            assertTrue(e.getMessage().endsWith("Field value is 'things/b'."));
        }
    }

    @Test
    public void tagCatalogHandsOutKeysAndClosesWhatItHoldsOnClean() {
        TagCatalog tags = new TagCatalog();
        final boolean[] closed = { false };
        Closeable held = () -> closed[0] = true;
        // Keys are decimal counters from "0". clean closes held Closeables, empties the catalog
        // and restarts the count at "0".
        assertEquals("0", tags.register(held));
        assertEquals("1", tags.register("x"));
        tags.expunge("1");
        assertNull(tags.find("1"));
        assertSame(held, tags.find("0"));
        tags.clean();
        assertTrue(closed[0]);
        assertNull(tags.find("0"));
        assertEquals("0", tags.register("y"));
    }
}
