/*
 * Tests ExecutorHost running commands on a single-thread pool and handing results to a
 * DroidHandlerTask, which delivers them on the main looper. The helper host wires task and host to
 * each other. run waits for the pool, checks that the tail has not run, then idles the looper and
 * checks that the tail ran on the test thread. Further tests cover events queued before any is
 * handled and a call started while another is pending.
 */
package nodev.bureau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExecutorHostTest {

    /** A host on the pool whose calls end on the main looper, as DroidHandlerTask delivers them. */
    static ExecutorHost host(ExecutorService pool) {
        ExecutorHost host = ExecutorHost.create(pool);
        DroidHandlerTask task = DroidHandlerTask.create(DroidHandlerAgency.create());
        // The task dispatches to the host's handler, and the host posts its events through that
        // task.
        task.setHandler(host.eventHandler());
        host.setEventTask(task);
        return host;
    }

    /** Runs the command in the background and returns { exception, value, thread } as the tail got them. */
    static Object[] run(Callable<Object> command) throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        ExecutorHost host = host(pool);
        final Object[] got = new Object[3];
        host.beginCall(command, (e, v) -> {
            got[0] = e;
            got[1] = v;
            got[2] = Thread.currentThread();
        });
        // An empty job waited on behind the command proves the command has finished, since the
        // single pool thread runs jobs in order.
        pool.submit(() -> null).get();
        pool.shutdown();
        // The outcome waits on the main looper, so the tail has not yet run.
        assertNull(got[2]);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric runs the test on the main thread, so the tail must run there.
        assertSame(Thread.currentThread(), got[2]);
        return got;
    }

    @Test
    public void aResultEndsOnTheHandler() throws Exception {
        Object[] got = run(() -> 42);
        assertNull(got[0]);
        assertEquals(42, got[1]);
    }

    @Test
    public void theCommandsOwnExceptionEndsOnTheHandler() throws Exception {
        Object[] got = run(() -> {
            throw new IOException("Disk full");
        });
        // The command's checked exception reaches the tail unchanged, with a null value.
        assertTrue(got[0] instanceof IOException);
        assertEquals("Disk full", ((Exception) got[0]).getMessage());
        assertNull(got[1]);
    }

    @Test
    public void eventsPostedBeforeTheFirstIsHandledAllArrive() {
        DroidHandlerTask task = DroidHandlerTask.create(DroidHandlerAgency.create());
        List<Object> got = new ArrayList<>();
        task.setHandler(event -> got.add(event.payload()));
        for (int i = 1; i <= 2; i++) {
            BureauEvent event = BureauEvent.create();
            event.setPayload(i);
            // Both events are posted before the looper runs, and they must arrive in order 1, 2
            // with none lost.
            task.post(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2), got);
    }

    @Test
    public void aCallBegunBeforeTheLastOneEndsKeepsItsOwnTail() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        ExecutorHost host = host(pool);
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        host.beginCall(() -> 1, (e, v) -> first.add(e == null ? v : e));
        // The first command must be finished before the second one is queued.
        pool.submit(() -> null).get();
        CountDownLatch go = new CountDownLatch(1);
        // The latch blocks the second command for up to five seconds, returning 2 when released
        // and 0 on timeout. Meanwhile idling delivers only the first result, to its own tail.
        host.beginCall(() -> go.await(5, TimeUnit.SECONDS) ? 2 : 0, (e, v) -> second.add(e == null ? v : e));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), first);
        assertEquals(Arrays.asList(), second);
        go.countDown();
        pool.shutdown();
        // Termination ensures the second command has returned before the last idle delivers its 2.
        pool.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), second);
    }
}
