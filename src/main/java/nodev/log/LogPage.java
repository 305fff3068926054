/*
 * Android list screen that shows the recent log records of the LogRecent stored under "log/recent"
 * in the application. On creation, and after the Clear menu item, it rebuilds the adapter from a
 * fresh snapshot array, so the list shows the newest record first.
 */
package nodev.log;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import nodev.ns.NsStorage;

public class LogPage extends ListActivity {

    private static final int CLEAR_MENU_ITEM_ID = 43;

    private LogRecent logRecent() {
        // The cast assumes the Application object implements NsStorage.
        return ((NsStorage)getApplication()).require("log/recent", LogRecent.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshAdapter(logRecent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(Menu.NONE, CLEAR_MENU_ITEM_ID, Menu.NONE, "Clear");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (menuItem.getItemId() == CLEAR_MENU_ITEM_ID) {
            LogRecent logRecent = logRecent();
            logRecent.clear();
            // The adapter holds the older array snapshot, so it must be rebuilt for the cleared
            // log to show as empty.
            refreshAdapter(logRecent);
            return true;
        }

        return false;
    }

    private void refreshAdapter(LogRecent logRecent) {
        setListAdapter(new ProxyAdapter(this, logRecent.toArray()));
    }
}
