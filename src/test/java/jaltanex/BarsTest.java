/*
 * Checks that head bar and foot bar commands posted through the bridge become the action bar and a
 * row of buttons under the page. Nothing shows until a beginPublish call on workplace/control. A
 * watch then receives each button click, menu item 101 and the home button as a result carrying
 * the command's sidCommand. A second watch ends the first.
 */
package jaltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class BarsTest extends AppCase {

    /**
     * The back command turns on home-as-up, the named entry without a command becomes the title
     * "Inbox", and the compose command becomes menu item 101.
     */
    static final String NAV = "{sCallback:'setCommands',rgCommands:[{sidCommand:'back'},{varClasses:'flexible-space'},"
            + "{sName:'Inbox'},{varClasses:'flexible-space'},{varClasses:'compose',sidCommand:'new'}]}";
    /**
     * The refresh command becomes an ImageButton at child 0, done becomes a "Done" button at child
     * 2, and "Go" lands at child 6 of the seven children.
     */
    static final String FOOT = "{sCallback:'setCommands',rgCommands:[{varClasses:'refresh',sidCommand:'r'},{varClasses:'fixed-space'},"
            + "{varClasses:'done',sidCommand:'d'},{varClasses:'flexible-space'},{sName:'Go',sidCommand:'g'}]}";

    /**
     * Order matters: the head commands, then showing the foot bar with setEstate, then its
     * commands. Only beginPublish applies them. The foot row is child 1 of the frame's group,
     * after the WebView.
     */
    LinearLayout publishBars() throws Exception {
        call("workplace/headbar", NAV);
        call("workplace/footbar", "{sCallback:'setEstate',fVisible:true}");
        call("workplace/footbar", FOOT);
        call("workplace/control", "{sCallback:'beginPublish'}");
        return (LinearLayout) page.m_frame.m_group.getChildAt(1);
    }

    /**
     * fnVisit receives each click while the watch lasts; fnAction receives the end of the watch.
     */
    static void watch(String id) throws Exception {
        call("workplace/control", "{sCallback:'beginWatch',fnVisit:{sMyName:'workplace/mainpage-00000000/" + id
                + "'},fnAction:{sMyName:'workplace/mainpage-00000000/end-" + id + "'}}");
    }

    @Test
    public void publishedBarsSetTheActionBarAndShowTheFootButtons() throws Exception {
        LinearLayout foot = publishBars();
        assertEquals("Inbox", page.getActionBar().getTitle());
        assertTrue((page.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(menu().findItem(101));
        assertEquals(7, foot.getChildCount());
        assertTrue(foot.getChildAt(0) instanceof ImageButton);
        assertEquals("Done", ((Button) foot.getChildAt(2)).getText());
        assertEquals("Go", ((Button) foot.getChildAt(6)).getText());
        // The non-object entry 'stray' is skipped: the publish still answers 200, and the row
        // holds only the "Go" button.
        call("workplace/footbar", "{sCallback:'setCommands',rgCommands:['stray',{sName:'Go',sidCommand:'g'}]}");
        assertEquals(200, call("workplace/control", "{sCallback:'beginPublish'}"));
        assertEquals(1, foot.getChildCount());

        // The head bar has no hide method, so the error goes to fnAction as "Unknown method
        // hide.".
        call("workplace/headbar", "{sCallback:'hide',fnAction:{sMyName:'workplace/mainpage-00000000/h'}}");
        assertEquals("Unknown method hide.", result().getString("sCause"));
    }

    @Test
    public void aWatchReceivesBarClicksMenuItem101AndHome() throws Exception {
        LinearLayout foot = publishBars();
        watch("w");
        foot.getChildAt(6).performClick();
        assertEquals("00000000/w", received()[0]);
        assertTrue(result().getBoolean("fStatus"));
        assertEquals("g", result().getString("sidCommand"));
        assertTrue(select(101));
        assertEquals("new", result().getString("sidCommand"));
        // The home button reports the 'back' command to the watch.
        assertTrue(page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals("back", result().getString("sidCommand"));
    }

    @Test
    public void aSecondWatchEndsTheFirst() throws Exception {
        LinearLayout foot = publishBars();
        watch("1");
        watch("2");
        // The first watch ends through its end-1 callback with the cause below; later clicks go to
        // watch 2.
        assertEquals("00000000/end-1", received()[0]);
        assertEquals("Forcedly closed due other watch request.", result().getString("sCause"));
        foot.getChildAt(0).performClick();
        assertEquals("00000000/2", received()[0]);
        assertEquals("r", result().getString("sidCommand"));
    }
}
