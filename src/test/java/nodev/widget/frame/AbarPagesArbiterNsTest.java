/*
 * Drives AbarPagesArbiterNs with JSON calls to its control method: displayOver, displayInstead and
 * revertBack. It checks which page the arbiter shows, when each call's Tail receives its final
 * answer, and how back presses, menus, titles and modal activities behave. open builds an
 * activity, makes the arbiter's view its content, joins the namespace to the arbiter, gives it a
 * main-looper handler and mounts pages a, b and c. go sends one call and returns its Tail. shown
 * reads the current page's text, or null when no page is shown.
 */
package nodev.widget.frame;

import static nodev.Root.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import nodev.Root;
import nodev.Root.Tail;
import nodev.fault.GeneralFault;
import nodev.hid.selector.SelectorOperator;
import nodev.widget.frame.decoration.Decoration;
import nodev.widget.frame.decoration.DecorationComposer;
import nodev.widget.menu.MenuComposer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbarPagesArbiterNsTest {
    Activity activity;
    AbarPagesArbiter arbiter;
    AbarPagesArbiterNs pages;
    Root root = new Root();

    /** A page that shows its name and how it was reached; its context stays as it was given. */
    static class Named implements PagesStack.Page {
        final String m_name;

        Named(String name) {
            m_name = name;
        }

        /**
         * The text is the name plus the direction, such as "b FORWARD", so shown() tells both
         * which page is up and how it was reached.
         */
        public View constructView(ViewGroup parent, PagesStack.Direction direction, Object cookie) {
            TextView view = new TextView(parent.getContext());
            view.setText(m_name + " " + direction);
            return view;
        }

        public Object updateContext(Object context) {
            return context;
        }
    }

    /** A page with its own menu item 7, title and choice. */
    static class Rich extends Named implements MenuComposer, DecorationComposer, SelectorOperator {
        /**
         * Id of the last menu item passed to choose; it stays 0 until one is chosen.
         */
        int chosen;

        Rich() {
            super("rich");
        }

        public void constructMenu(Object duty, Menu menu) {
            menu.add(0, 7, 0, "Rich");
        }

        public void constructDecoration(Object duty, Decoration decoration) {
            decoration.setTitle("Rich title");
        }

        public boolean canChoose(Object ui, Object act) {
            return true;
        }

        public boolean choose(Object ui, Object act) {
            // act is cast to MenuItem, so this page expects the arbiter to hand it the selected
            // menu item.
            chosen = ((android.view.MenuItem) act).getItemId();
            return true;
        }
    }

    /** A page that is another activity. */
    class Modal extends Named implements PagesStack.ModalActivity {
        /**
         * Arguments last passed to navigate; the test expects the call's oContext here.
         */
        Object navigated;
        /**
         * Result code last passed to acceptResult as suggestKey.
         */
        int accepted;

        Modal() {
            super("modal");
        }

        public void navigate(Object arguments) {
            navigated = arguments;
        }

        public Intent getIntent() {
            return new Intent(activity, Activity.class);
        }

        public void acceptResult(int suggestKey, Intent changes) {
            accepted = suggestKey;
        }
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        arbiter = new AbarPagesArbiter();
        arbiter.setActivity(activity);
        // The arbiter's view becomes the activity's content, so the pages it displays appear
        // inside the activity.
        activity.setContentView(arbiter.constructView(new FrameLayout(activity)));
        pages = AbarPagesArbiterNs.create(root);
        pages.joinBack(arbiter);
        pages.setUiAgency(new Handler(Looper.getMainLooper()));
        // mount returns the root, so the three mounts chain.
        root.mount("pages/a", new Named("a")).mount("pages/b", new Named("b")).mount("pages/c", new Named("c"));
    }

    Tail go(String json) throws Exception {
        return call(pages, AbarPagesArbiterNs.FQN_CONTROL, json);
    }

    String shown() {
        View view = arbiter.currentView();
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Asserts that a Tail was answered exactly once, with status true, with the call's own context
     * n echoed back and with the given final flag.
     */
    static void assertEnd(Tail tail, int n, boolean isFinal) throws Exception {
        assertEquals(1, tail.count);
        assertEquals(n, tail.json().getJSONObject("oContext").getInt("n"));
        assertEquals(isFinal, tail.json().getBoolean("fIsFinal"));
        assertTrue(tail.json().getBoolean("fStatus"));
    }

    @Test
    public void displayOverAndInsteadEndWhenRevertedBack() throws Exception {
        Tail a = go("{sCallback:'displayOver',sPagePath:'pages/a',oContext:{n:1}}");
        Tail b = go("{sCallback:'displayOver',sPagePath:'pages/b',oContext:{n:2}}");
        assertEquals("b FORWARD", shown());
        Tail c = go("{sCallback:'displayInstead',sPagePath:'pages/c',oContext:{n:3}}");
        assertEquals("c INSTEAD", shown());
        // displayInstead replaced b, yet b's call is still unanswered (count 0); it is answered
        // only when the revert passes it.
        assertEquals(0, b.count);
        // One step back from c lands on a: c took b's place, so that single step ends both c and
        // b.
        assertTrue(go("{sCallback:'revertBack',nPosOrDelta:-1}").json().getBoolean("fStatus"));
        assertEquals("a BACKWARD", shown());
        assertEquals(2, ((ViewGroup) arbiter.currentView().getParent()).getChildCount());
        // c and b are each answered once and final, with their own contexts; a is still shown, so
        // its call stays open.
        assertEnd(c, 3, true);
        assertEnd(b, 2, true);
        assertEquals(0, a.count);
    }

    @Test
    public void revertingToTheRootEndsEachPageAboveItAsStale() throws Exception {
        Tail a = go("{sCallback:'displayOver',sPagePath:'pages/a',oContext:{n:1}}");
        Tail b = go("{sCallback:'displayOver',sPagePath:'pages/b',oContext:{n:2}}");
        Tail c = go("{sCallback:'displayOver',sPagePath:'pages/c',oContext:{n:3}}");
        // A delta of -9 is deeper than the three pages. The outcome is that nothing is shown: c
        // and b end not final, and a, the bottom page, ends final.
        go("{sCallback:'revertBack',nPosOrDelta:-9}");
        assertNull(shown());
        assertEnd(c, 3, false);
        assertEnd(b, 2, false);
        assertEnd(a, 1, true);
    }

    @Test
    public void keepModesKeepTheRootPage() throws Exception {
        // KEEP_PAGE keeps the last page when the stack would drain.
        arbiter.drainingBehaviour(AbarPagesArbiter.DrainingBehaviour.KEEP_PAGE);
        Tail a = go("{sCallback:'displayOver',sPagePath:'pages/a',oContext:{n:1}}");
        go("{sCallback:'displayOver',sPagePath:'pages/b',oContext:{n:2}}");
        // Position 0 is the bottom page, so b is removed and a is shown again as BACKWARD.
        go("{sCallback:'revertBack',nPosOrDelta:0}");
        assertEquals("a BACKWARD", shown());
        // With KEEP_PAGE, a back press on the last page neither removes a nor moves the task to
        // the back.
        arbiter.onBackPressed();
        assertEquals("a BACKWARD", shown());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // KEEP_PAGE_AND_MOVE_TO_BACK still keeps a, but the next back press moves the task to the
        // back.
        arbiter.drainingBehaviour(AbarPagesArbiter.DrainingBehaviour.KEEP_PAGE_AND_MOVE_TO_BACK);
        arbiter.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // a was kept throughout, so its call was never answered.
        assertEquals(0, a.count);
    }

    @Test
    public void theTopPageComposesMenuAndTitleAndAModalActivityEndsWithItsResult() throws Exception {
        Rich rich = new Rich();
        Modal modal = new Modal();
        root.mount("pages/rich", rich).mount("pages/modal", modal);
        go("{sCallback:'displayOver',sPagePath:'pages/a'}");
        go("{sCallback:'displayOver',sPagePath:'pages/rich'}");
        // The title comes from the top page's constructDecoration.
        assertEquals("Rich title", activity.getActionBar().getTitle());
        arbiter.setNormalMenu((duty, menu) -> menu.add(0, 8, 0, "Normal"));
        Menu menu = new RoboMenu(activity);
        arbiter.onCreateOptionsMenu(menu);
        // The top page's item 7 comes before the normal menu's item 8 in the options menu.
        assertEquals(7, menu.getItem(0).getItemId());
        assertEquals(8, menu.getItem(1).getItemId());
        // Selecting item 7 reaches the top page's choose, which records the id.
        assertTrue(arbiter.onOptionsItemSelected(menu.findItem(7)));
        assertEquals(7, rich.chosen);

        Tail m = go("{sCallback:'displayOver',sPagePath:'pages/modal',oContext:{n:5}}");
        // A ModalActivity page starts an activity for a result; Robolectric records it, and its
        // request code is fed back to the arbiter below.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // oContext {n:5} reaches navigate as a JSONObject.
        assertEquals(5, ((JSONObject) modal.navigated).getInt("n"));
        arbiter.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, modal.accepted);
        assertEnd(m, 5, true);
        // After the modal call ends, the rich page still shows the view it was given when first
        // displayed, so it still reads FORWARD.
        assertEquals("rich FORWARD", shown());
    }

    @Test
    public void aPathWithNoPageOrAnUnknownMethodEndsWithAFault() throws Exception {
        // pages/none has no page mounted, so the call ends in a MisuseException whose message
        // quotes the path.
        Tail none = go("{sCallback:'displayOver',sPagePath:'pages/none'}");
        assertTrue(none.ex instanceof GeneralFault.MisuseException);
        assertTrue(none.ex.getMessage().endsWith("Field value is 'pages/none'."));
        // An unknown sCallback ends with a fault naming the class and the method.
        assertEquals("nodev.widget.frame.AbarPagesArbiterNs does not implement method 'jump'.",
                go("{sCallback:'jump'}").ex.getMessage());
    }
}
