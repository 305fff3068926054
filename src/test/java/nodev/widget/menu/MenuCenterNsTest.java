package nodev.widget.menu;

import static nodev.Root.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import nodev.R;
import nodev.Root;
import nodev.bundle.BundleCenter;
import nodev.bundle.JaltanexBundleResolver;
import nodev.fault.GeneralFault;
import nodev.ns.TagCatalog;
import nodev.responder.ResponderCenter;
import nodev.responder.ResponderCenterNs;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuCenterNsTest {
    Root root = new Root();
    ResponderCenterNs responder;
    MenuCenterNs menus;

    @Before
    public void open() throws Exception {
        Handler ui = new Handler(Looper.getMainLooper());
        BundleCenter bundles = new BundleCenter();
        bundles.getResolvers().put("jaltanex", new JaltanexBundleResolver());
        responder = new ResponderCenterNs(root).uiAgency(ui).back(new ResponderCenter().resource(bundles));
        menus = new MenuCenterNs(root).uiAgency(ui).tagCatalog(new TagCatalog()).responder(responder);
        // Both centres are mounted on root under their prefixes, so command paths such as
        // responder/commands/new resolve through it.
        root.mount(ResponderCenterNs.PREFIX, responder).mount(MenuCenterNs.PREFIX, menus);
        call(responder, "control", "{sCallback:'publish',rgAddedCommands:[{sidCommand:'new',sName:'New',"
                + "sImageResource:'bundle://jaltanex/image/compose',nWeight:1},{sidCommand:'go',sName:'Go'}]}");
    }

    String hire() throws Exception {
        return call(menus, "control", "{sCallback:'hireMenu',oOperator:{sMyName:'page/menu'}}").json().getString("sidTag");
    }

    @Test
    public void aHiredMenuShowsThePublishedCommandsAndSendsTheChosenOne() throws Exception {
        String tag = hire();
        assertTrue(call(menus, "control", "{sCallback:'setMenuCommands',sidTag:'" + tag
                + "',rgCommands:['responder/commands/new','responder/commands/go']}").json().getBoolean("fStatus"));
        // The hired menu is mounted at widget/menu/menus/<tag> as a CommandMenu.
        CommandMenu commands = root.require("widget/menu/menus/" + tag, CommandMenu.class);
        Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        commands.constructMenu(null, menu);
        // Item ids follow the order of rgCommands from 100: new gets 100 and go gets 101.
        assertEquals("New", menu.findItem(100).getTitle());
        assertEquals(R.drawable.ic_menu_compose, shadowOf(menu.findItem(100).getIcon()).getCreatedFromResId());
        // go was published without sImageResource, so its item has no icon.
        assertNull(menu.findItem(101).getIcon());

        // Choosing go sends a call to the operator page/menu carrying sidCommand go and sMethod
        // choose; root.conts and root.last() record that call.
        assertTrue(commands.chooseMenuItem(menu.findItem(101)));
        assertEquals("page/menu", root.conts.get(0)[0]);
        assertEquals("go", root.last().getString("sidCommand"));
        assertEquals("choose", root.last().getString("sMethod"));
        // Id 102 is not one of this menu's commands, so it is not handled.
        assertFalse(commands.chooseMenuItem(new RoboMenuItem(102)));

        call(menus, "control", "{sCallback:'dismissMenu',sidTag:'" + tag + "'}");
        // After dismissal, require returns null for the tag's path.
        assertNull(root.require("widget/menu/menus/" + tag, CommandMenu.class));
    }

    @Test
    public void anUnknownTagCommandOrMethodEndsWithAFault() throws Exception {
        // Tag 9 was never hired; the fault says field sidTag could not be cast.
        assertTrue(call(menus, "control", "{sCallback:'setMenuCommands',sidTag:'9',rgCommands:[]}").ex
                .getMessage().contains("could not cast field 'sidTag'"));
        // Dismissing an unknown tag still answers with status true.
        assertTrue(call(menus, "control", "{sCallback:'dismissMenu',sidTag:'9'}").json().getBoolean("fStatus"));
        String tag = hire();
        Exception unknown = call(menus, "control", "{sCallback:'setMenuCommands',sidTag:'" + tag
                + "',rgCommands:['responder/commands/none']}").ex;
        assertTrue(unknown instanceof GeneralFault.MisuseException);
        // An unpublished command path faults, and the message names the element, rgCommands[0].
        assertTrue(unknown.getMessage().contains("'rgCommands[0]'"));
        assertEquals("nodev.widget.menu.MenuCenterNs does not implement method 'open'.",
                call(menus, "control", "{sCallback:'open'}").ex.getMessage());
        // Sent to menus/<tag> inside the namespace, the call ends in NotFoundException.
        assertTrue(call(menus, "menus/" + tag, "{sCallback:'open'}").ex instanceof GeneralFault.NotFoundException);
        // A command published with no sName ends in a JSONException.
        assertTrue(call(responder, "control", "{sCallback:'publish',rgAddedCommands:[{sidCommand:'x'}]}").ex
                instanceof JSONException);
    }

    @Test
    public void bundleImagesResolveThroughTheirHost() {
        BundleCenter bundles = new BundleCenter();
        bundles.getResolvers().put("jaltanex", new JaltanexBundleResolver());
        // The jaltanex resolver maps page-curl to the app's ic_menu_forward and add to the
        // platform's ic_menu_add.
        assertEquals(R.drawable.ic_menu_forward, bundles.resolveToImageResource("bundle://jaltanex/image/page-curl"));
        assertEquals(android.R.drawable.ic_menu_add, bundles.resolveToImageResource("bundle://jaltanex/image/add"));
        // Each of these yields -1: an unknown image name, the sound kind, another host, another
        // scheme, and bundle:/ with no host.
        assertEquals(-1, bundles.resolveToImageResource("bundle://jaltanex/image/unknown"));
        assertEquals(-1, bundles.resolveToImageResource("bundle://jaltanex/sound/add"));
        assertEquals(-1, bundles.resolveToImageResource("bundle://other/image/add"));
        assertEquals(-1, bundles.resolveToImageResource("https://jaltanex/image/add"));
        assertEquals(-1, bundles.resolveToImageResource("bundle:/image/add"));
        bundles.setDefaultResolver(new JaltanexBundleResolver());
        // Once a default resolver is set, the host-less bundle:/image/add resolves through it.
        assertEquals(android.R.drawable.ic_menu_add, bundles.resolveToImageResource("bundle:/image/add"));
    }
}
