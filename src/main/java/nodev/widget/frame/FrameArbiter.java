/*
 * Hosts the bars of one activity. It builds a vertical LinearLayout that holds a middle content
 * view, with the bottom bar added after it, while the top bar drives the action bar and the
 * options menu. Bars set m_isChanged when their state changes. publish clears the flag, lets each
 * bar rebuild, and invalidates the options menu so that onCreateOptionsMenu reads the current
 * right-hand command. openOnActivity must run first, because the other methods and the bars use
 * m_host and m_group.
 */
package nodev.widget.frame;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class FrameArbiter
{
    Activity m_host;
    //
    boolean m_isChanged;
    FrameBar m_top, m_bottom;
    FrameButton m_navbarFb;
    /**
     * Payload of the top bar's back entry, sent when the home item is selected. It is null when
     * there is no back entry.
     */
    Object m_backTag;
    //
    public LinearLayout m_group;
    View m_middle;

    public FrameArbiter()
    {

    }

    public void publish()
    {
        if(!m_isChanged)
            return;
        //
        m_isChanged = false;
        //
        if(m_top != null)
            m_top.publish();
        //
        if(m_bottom != null)
            m_bottom.publish();
        //
        m_host.invalidateOptionsMenu();
    }

    public void openOnActivity(Activity host)
    {
        m_host = host;
        //
        LinearLayout group
            = new LinearLayout(m_host);
        //
        group.setOrientation(
            LinearLayout.VERTICAL);
        //
        LayoutParams groupParams
            = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        //
        group.setLayoutParams(groupParams);
        //
        m_group = group;
        //
        m_middle = new View(m_host);
        //
        m_group.addView(m_middle);
    }

    /**
     * The new view is inserted at the placeholder's position with weight 1, so it fills the height
     * the bars leave. Passing the current view does nothing.
     */
    public void setMiddle(View view)
    {
        if(view == m_middle)
            return;
        //
        int index = m_group.indexOfChild(m_middle);
        //
        LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1.0f);
        //
        m_group.addView(view, index, params);
        //
        m_group.removeView(m_middle);
        //
        m_middle = view;
    }

    /**
     * Both routes go through the top bar's sensor. Without a top bar or a sensor, the item is left
     * to the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(m_top == null)
            return false;
        //
        if(m_top.m_sensor == null)
            return false;
        //
        if(item.getItemId() == android.R.id.home)
        {
            m_top.m_sensor.click(m_backTag);
            return true;
        }
        //
        if(m_navbarFb != null)
        {
            // 101 is the id onCreateOptionsMenu gives to the item for the right-hand command.
            if(item.getItemId() == 101)
            {
                m_top.m_sensor.click(m_navbarFb.m_payload);
                return true;
            }
        }
        //
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(m_navbarFb == null)
            return false;
        //
        MenuItem item = menu.add(Menu.NONE, 101, Menu.NONE,
            m_navbarFb.m_text);
        //
        if(m_navbarFb.m_image != null)
            item.setIcon(m_navbarFb.m_image);
        //
        item.setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_IF_ROOM);
        //
        return true;
    }
}
//
// end of FrameArbiter.java
/////////////////////////////////////////
