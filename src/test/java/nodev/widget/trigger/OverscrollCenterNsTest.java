/*
 * Checks a pull on a SwipeRefreshLayout that has an OverscrollCommandTrigger mounted on it. The
 * pull must send the trigger's top command to its operator, and the indicator must then stop.
 * Dismissing and dismounting the trigger must then remove it and disable the layout. The namespace
 * hires the trigger with operator page/pull and top command responder/commands/refresh. The test
 * feeds the touch gesture itself and advances the main looper by hand.
 */
package nodev.widget.trigger;

import static nodev.Root.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.time.Duration;

import nodev.Root;
import nodev.ns.TagCatalog;
import nodev.responder.ResponderCenter;
import nodev.responder.ResponderCenterNs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverscrollCenterNsTest {

    /**
     * Builds one event at x 50 and the given y, stamped with the current uptime, and dispatches it
     * straight to the view.
     */
    static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    @Test
    public void aPullSendsTheTopCommandThenTheIndicatorStops() throws Exception {
        Handler ui = new Handler(Looper.getMainLooper());
        Root root = new Root();
        ResponderCenterNs responder = new ResponderCenterNs(root).uiAgency(ui).back(new ResponderCenter());
        OverscrollCenterNs pulls = new OverscrollCenterNs(root).responder(responder).tagCatalog(new TagCatalog());
        root.mount(ResponderCenterNs.PREFIX, responder).mount(OverscrollCenterNs.PREFIX, pulls);
        call(responder, "control", "{sCallback:'publish',rgAddedCommands:[{sidCommand:'refresh',sName:'Refresh'}]}");
        String tag = call(pulls, "control", "{sCallback:'hireTrigger',oOperator:{sMyName:'page/pull'},"
                + "sTopCommandPath:'responder/commands/refresh'}").json().getString("sidTag");
        OverscrollCommandTrigger trigger = root.require("ui/overscroll/triggers/" + tag, OverscrollCommandTrigger.class);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshLayout srl = new SwipeRefreshLayout(activity);
        srl.addView(new View(activity));
        activity.setContentView(srl);
        // Runs the work queued on the main looper after setup, before the trigger is mounted.
        shadowOf(Looper.getMainLooper()).idle();
        OverscrollCommandTrigger.mount(srl, trigger, ui);
        touch(srl, MotionEvent.ACTION_DOWN, 10);
        // Fifteen moves, from y 40 to 600 in 40-pixel steps, pull far down from the touch at y 10.
        for (int y = 40; y <= 600; y += 40)
            touch(srl, MotionEvent.ACTION_MOVE, y);
        touch(srl, MotionEvent.ACTION_UP, 600);
        assertTrue(srl.isRefreshing());
        // The view system ends the spinner's settle animation while it draws, which Robolectric does not.
        View spinner = srl.getChildAt(0) instanceof ImageView ? srl.getChildAt(0) : srl.getChildAt(1);
        // The spinner is the child that is an ImageView. Invoking its onAnimationEnd ends the
        // settle animation that drawing would end, and only after that does the command reach
        // page/pull.
        Method settled = spinner.getClass().getMethod("onAnimationEnd");
        settled.setAccessible(true);
        settled.invoke(spinner);
        assertEquals("page/pull", root.conts.get(0)[0]);
        assertEquals("refresh", root.last().getString("sidCommand"));
        // The indicator is still spinning just after the command was sent.
        assertTrue(srl.isRefreshing());
        // Advancing the main looper by 670 ms lets the trigger's delayed stop run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(670));
        assertFalse(srl.isRefreshing());

        assertTrue(call(pulls, "control", "{sCallback:'dismissTrigger',sidTag:'" + tag + "'}").json().getBoolean("fStatus"));
        // After dismissTrigger, require returns null for the tag's path.
        assertNull(root.require("ui/overscroll/triggers/" + tag, OverscrollCommandTrigger.class));
        OverscrollCommandTrigger.dismount(srl, trigger);
        // Dismounting leaves the layout disabled.
        assertFalse(srl.isEnabled());
    }
}
