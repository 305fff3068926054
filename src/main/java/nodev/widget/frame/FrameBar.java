/*
 * Keeps one bar's pending buttons and its visibility, and turns them into Android views when the
 * arbiter publishes. setVisible and setCommands only record state and raise the arbiter's change
 * flag. publish then hides, rebuilds or first builds the bar's LinearLayout. A TOP bar lays its
 * buttons out as back, title and one right-hand command, and mirrors them into the activity's
 * action bar and options menu. A BOTTOM bar is laid out as a toolbar with dividers and appended to
 * the arbiter's group. Every built button carries its command payload as its view tag, and onClick
 * forwards that tag to the sensor.
 */
package nodev.widget.frame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import nodev.R;
import nodev.hid.selector.SelectorSensor;

public class FrameBar
    implements OnClickListener
{
    FrameArbiter m_arbiter;
    /**
     * Package-visible so that FrameArbiter can send options menu selections to the same sensor
     * that receives view clicks.
     */
    SelectorSensor m_sensor;
    //
    private boolean m_isVisible;
    private FrameEdge m_edge;
    /**
     * Pending buttons that have not yet become views. replace sets this back to null once it has
     * used them.
     */
    private FrameButton[] m_commands;
    //
    private LinearLayout m_back;

    public FrameBar()
    {

    }

    /**
     * Takes the arbiter's slot for the edge, replacing any bar already there. A TOP bar starts
     * visible and stays visible; a BOTTOM bar starts hidden until setVisible(true) is called.
     */
    public void openOnFrame(
        FrameArbiter arbiter,
        FrameEdge edge)
    {
        m_arbiter = arbiter;
        m_edge = edge;
        //
        switch(m_edge)
        {
        case TOP:
            m_arbiter.m_top = this;
            m_isVisible = true;
            break;
        case BOTTOM:
            m_arbiter.m_bottom = this;
            break;
        }
    }

    public boolean isVisible()
    {
        return m_isVisible;
    }

    /**
     * Only a real change raises the arbiter's flag, so repeating the same value triggers no
     * rebuild.
     */
    public void setVisible(
        boolean isVisible)
    {
        // The top bar's visibility is fixed at true, so requests for it are ignored.
        if(m_edge == FrameEdge.TOP)
            return;
        //
        if(m_isVisible == isVisible)
            return;
        //
        m_isVisible = isVisible;
        //
        m_arbiter.m_isChanged = true;
    }

    public void setCommands(
        FrameButton[] commands)
    {
        // Compared by reference, not by content. CommandBar.publish builds a new array on every
        // call, so any non-null list counts as a change, while null followed by null does not.
        if(m_commands == commands)
            return;
        //
        m_commands = commands;
        //
        m_arbiter.m_isChanged = true;
    }

    public void setSensor(SelectorSensor sensor)
    {
        m_sensor = sensor;
    }

    @Override
    public void onClick(View view)
    {
        // The tag is the command payload that the compose methods attach to each button.
        if(m_sensor == null)
            return;
        //
        Object tag = view.getTag();
        //
        m_sensor.click(tag);
    }

    /**
     * Chooses one of three outcomes. If the bar should be hidden and is shown, it is hidden. If it
     * should be visible and is shown, it is rebuilt only when new commands are pending. If it
     * should be visible but is missing or hidden, it is built or shown again. An invisible bar
     * that was never built stays unbuilt.
     */
    void publish()
    {
        if(!m_isVisible
            && m_back != null
            && m_back.getVisibility()
                == View.VISIBLE)
        {
            // m_isVisible has been false,
            // and m_back is visible.
            // hide m_back.
            moveOut();
        }
        else
            if(m_isVisible)
        {
            // m_isVisible has been true,
            if(m_back != null
                && m_back.getVisibility()
                    == View.VISIBLE)
            {
                // When no commands are pending, the current views are kept unchanged.
                if(m_commands != null)
                {
                    // m_back is visible now,
                    // but content should be replaced.
                    replace();
                }
            }
            else
            {
                // m_back is missing or hidden now.
                // view back.
                moveIn();
            }
        }
    }

    public void moveOut()
    {
        // GONE takes the bar out of the layout, so the weighted middle view grows into the freed
        // space.
        m_back.setVisibility(View.GONE);
    }

    /**
     * Shows an existing bar again, rebuilding it first when commands are pending, or builds the
     * bar on first use. The top bar's layout is filled but not attached here; the action bar calls
     * in configureNavBar are what show it.
     */
    public void moveIn()
    {
        if(m_back != null)
        {
            if(m_commands != null)
            {
                replace();
            }
            //
            m_back.setVisibility(View.VISIBLE);
        }
        else
        {
            LinearLayout back
                = configureBar();
            //
            m_back = back;
            //
            if(m_edge == FrameEdge.TOP)
            {
                configureNavBar();
            }
            else
            if(m_edge == FrameEdge.BOTTOM)
            {
                configureToolBar();
                //
                m_arbiter.m_group.addView(back);
            }
        }
    }

    /**
     * Rebuilds the shown bar from the pending commands and then drops them, so a later publish
     * without new commands leaves the views unchanged.
     */
    void replace()
    {
        // The old views are removed first so that a rebuild does not append to the previous
        // buttons.
        m_back.removeAllViews();
        //
        if(m_edge == FrameEdge.TOP)
            configureNavBar();
        else
        if(m_edge == FrameEdge.BOTTOM)
            configureToolBar();
        //
        m_commands = null;
    }

    private Drawable barBackground()
    {
        return m_arbiter.m_host.getResources()
            .getDrawable(R.drawable.action_bar_back);
    }

    /**
     * Only the pressed state has a drawable, so the button background appears only while the
     * button is pressed.
     */
    private Drawable buttonBackground()
    {
        StateListDrawable result
            = new StateListDrawable();
        //
        Drawable pressed
            = m_arbiter.m_host.getResources()
                .getDrawable(R.drawable.action_pressed);
        //
        result.addState(
            new int[]{ android.R.attr.state_pressed },
            pressed);
        //
        return result;
    }

    /**
     * Builds a square icon button 41dp on each side. The dp size becomes pixels through the
     * display density: 41dp at density 2.0 gives 82 pixels, truncated by the int cast.
     */
    ImageButton composeNewImageButton(
        FrameButton catalog)
    {
        Context host = m_arbiter.m_host;
        //
        float side
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                41,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        ImageButton result
            = new ImageButton(host);
        //
        result.setImageDrawable(catalog.m_image);
        //
        LayoutParams params
            = new LayoutParams(
                (int)side, (int)side);
        //
        result.setLayoutParams(params);
        //
        result.setOnClickListener(this);
        //
        result.setTag(catalog.m_payload);
        //
        return result;
    }

    /**
     * Text button 41dp high whose width wraps its label.
     */
    Button composeNewTextButton(
        FrameButton catalog)
    {
        Context host = m_arbiter.m_host;
        //
        float side
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                41,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        Button result
            = new Button(host);
        //
        result.setText(catalog.m_text);
        //
        LayoutParams params
            = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                (int)side);
        //
        result.setLayoutParams(params);
        //
        result.setOnClickListener(this);
        //
        result.setTag(catalog.m_payload);
        //
        return result;
    }

    /**
     * An icon takes precedence over text: a catalog entry with both becomes an image button, and
     * its text is not shown.
     */
    View composeNewButton(
        FrameButton catalog)
    {
        View result;
        //
        if(catalog.m_image == null)
        {
            result = composeNewTextButton(catalog);
        }
        else
        {
            result = composeNewImageButton(catalog);
        }
        //
        result.setBackgroundDrawable(
            buttonBackground());
        //
        return result;
    }

    /**
     * Builds the top bar's back control from two layers. The back arrow is pinned left and pulled
     * 6dp further left by a negative inset, and the logo is pinned right after an 11dp left inset.
     * Only the catalog's payload is used; its text and image are ignored. The casts assume both
     * resources load as bitmaps.
     */
    View composeNewBackButton(
        FrameButton catalog)
    {
        Context host = m_arbiter.m_host;
        //
        float side
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                41,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        float arrowShift
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        float logoInset
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                11,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        ImageButton result
            = new ImageButton(host);
        //
        result.setBackgroundDrawable(
            buttonBackground());
        //
        Drawable[] layers = new Drawable[2];
        //
        layers[0]
            = m_arbiter.m_host.getResources()
                .getDrawable(
                    R.drawable.abs__ic_ab_back_holo_light);
        //
        BitmapDrawable arrow = (BitmapDrawable)layers[0];
        arrow.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        //
        layers[1]
            = m_arbiter.m_host.getResources()
                .getDrawable(R.drawable.action_logo);
        //
        BitmapDrawable logo = (BitmapDrawable)layers[1];
        logo.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        //
        LayerDrawable ld
            = new LayerDrawable(layers);
        //
        ld.setLayerInset(0, (int)-arrowShift, 0, 0, 0);
        ld.setLayerInset(1, (int)logoInset, 0, 0, 0);
        //
        result.setImageDrawable(ld);
        //
        LayoutParams params
            = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                (int)side);
        //
        result.setLayoutParams(params);
        //
        result.setOnClickListener(this);
        //
        result.setTag(catalog.m_payload);
        //
        return result;
    }

    /**
     * Single-line title that ends with an ellipsis when too long. With weight 1, it takes the
     * width the buttons leave over.
     */
    TextView composeNewTitle(
        FrameButton catalog)
    {
        Context host = m_arbiter.m_host;
        //
        TextView result
            = new TextView(host);
        //
        result.setLines(1);
        //
        result.setEllipsize(
            TextUtils.TruncateAt.END);
        //
        result.setGravity(
            Gravity.LEFT|Gravity.CENTER_VERTICAL);
        //
        result.setTextColor(
            host.getResources()
                .getColor(
                    android.R.color.primary_text_light));
        //
        result.setText(catalog.m_text);
        //
        LayoutParams params
            = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1.0f);
        //
        result.setLayoutParams(params);
        //
        return result;
    }

    /**
     * Empty view with weight 1 that absorbs leftover width, pushing the toolbar items after it
     * toward the far end.
     */
    View composeNewFlexibleSpace(
        FrameButton catalog)
    {
        View result = new View(m_arbiter.m_host);
        //
        LayoutParams params
            = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1.0f);
        //
        result.setLayoutParams(params);
        //
        return result;
    }

    /**
     * Thin 2dp by 16dp separator, centred vertically in the bar.
     */
    View composeNewDivider()
    {
        View result = new View(m_arbiter.m_host);
        //
        Context host = m_arbiter.m_host;
        //
        float width
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        float height
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(
                (int)width, (int)height);
        //
        params.gravity
            = Gravity.CENTER_VERTICAL;
        //
        result.setLayoutParams(params);
        //
        result.setBackgroundDrawable(
            m_arbiter.m_host.getResources()
                .getDrawable(
                    R.drawable.action_divider));
        //
        return result;
    }

    /**
     * Creates the empty horizontal bar, 36dp high. Both dp values are rounded by adding 0.5 before
     * an int cast that truncates toward zero. At density 1.5 the height is 54 pixels. At density
     * 2.0 the -1dp top padding goes from -2.0 to -1.5 to -1 pixel, which pulls the content up.
     */
    private LinearLayout configureBar()
    {
        Context host = m_arbiter.m_host;
        //
        float pixels
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                36,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        int barHeight
            = (int)(pixels + 0.5);
        //
        pixels
            = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -1,
                //
                host.getResources()
                    .getDisplayMetrics());
        //
        int barTopPadding
            = (int)(pixels + 0.5);
        //
        LinearLayout result
            = new LinearLayout(host);
        //
        result.setPadding(0, barTopPadding, 0, 0);
        //
        result.setBackgroundDrawable(barBackground());
        //
        result.setOrientation(LinearLayout.HORIZONTAL);
        //
        LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                barHeight);
        //
        result.setLayoutParams(params);
        //
        return result;
    }

    /**
     * Splits the commands at the first two spacer markers into a left, a middle and a right group,
     * and uses only the first entry of each: a back button, a title and one right-hand command.
     * For [back, FIXED, title, FLEX, edit] the counts are 1, 1 and 1, so entries 0, 2 and 4 are
     * used.
     */
    private void configureNavBar()
    {
        if(m_commands == null)
            return;
        //
        int[] quotas = new int[3];
        //
        int spaces = 0;
        //
        for(FrameButton catalog : m_commands)
        {
            if(catalog == FrameButton.FIXED_SPACE
                || catalog == FrameButton.FLEXIBLE_SPACE)
            {
                spaces += 1;
                //
                if(spaces == 2)
                {
                    // The loop stops at the second spacer because the right group's size comes
                    // from the array length: 5 - (1+1+1+1) = 1 in the example above. With fewer
                    // than two spacers, the right group stays empty.
                    quotas[2]
                        = m_commands.length
                            - (quotas[0] + 1 + quotas[1] + 1);
                    //
                    break;
                }
            }
            else
                quotas[spaces] += 1;
        }
        //
        int index = 0;
        //
        if(quotas[0] > 0)
        {
            // Enabling home-as-up lets FrameArbiter send the action bar's home item to this
            // entry's payload.
            FrameButton catalog = m_commands[index];
            //
            View button = composeNewBackButton(catalog);
            //
            m_back.addView(button);
            //
            m_arbiter.m_backTag = catalog.m_payload;
            //
            m_arbiter.m_host.getActionBar()
                .setDisplayHomeAsUpEnabled(true);
        }
        else
        {
            // Without a back entry, the home item is turned off and the stored back tag is
            // cleared.
            m_arbiter.m_host.getActionBar()
                .setDisplayHomeAsUpEnabled(false);
            //
            m_arbiter.m_host.getActionBar()
                .setHomeButtonEnabled(false);
            //
            m_arbiter.m_backTag = null;
        }
        //
        index += quotas[0] + 1;
        //
        CharSequence title = null;
        //
        if(quotas[1] > 0)
        {
            // An image entry in the title position leaves the title null, because only text
            // entries carry m_text.
            FrameButton catalog = m_commands[index];
            //
            TextView view = composeNewTitle(catalog);
            //
            m_back.addView(view);
            //
            title = catalog.m_text;
        }
        //
        if(title == null
            || title.length() == 0)
        {
            // A missing or empty title, or the "?" that CommandBar uses when a command has no
            // sName, falls back to the activity's own title.
            title = m_arbiter.m_host.getTitle();
        }
        else
        if(title.equals("?"))
        {
            title = m_arbiter.m_host.getTitle();
        }
        //
        m_arbiter.m_host.getActionBar().setTitle(
            title);
        //
        index += quotas[1] + 1;
        //
        if(quotas[2] > 0)
        {
            // The right-hand command gets a divider before it and is remembered as m_navbarFb,
            // which the arbiter shows as options menu item 101.
            FrameButton catalog = m_commands[index];
            //
            View divider = composeNewDivider();
            //
            m_back.addView(divider);
            //
            View button = composeNewButton(catalog);
            //
            m_back.addView(button);
            //
            m_arbiter.m_navbarFb = catalog;
        }
        else
        {
            // Cleared so that the options menu drops the right-hand command at the next
            // invalidation.
            m_arbiter.m_navbarFb = null;
        }
        //
    }

    /**
     * Lays out the commands in order, with dividers between neighbours. isFirst means nothing has
     * been placed since the start or since the last fixed space, and it suppresses the divider
     * that item would otherwise get. A fixed space adds a divider and resets isFirst, so [A, B,
     * FIXED, C] gives A, divider, B, divider, C, and a leading fixed space adds nothing. A
     * flexible space is bracketed by dividers: [A, FLEX, B] gives A, divider, space, divider, B.
     */
    void configureToolBar()
    {
        if(m_commands == null)
            return;
        //
        boolean isFirst = true;
        //
        for(FrameButton catalog : m_commands)
        {
            if(catalog == FrameButton.FIXED_SPACE)
            {
                if(!isFirst)
                {
                    View divider = composeNewDivider();
                    //
                    m_back.addView(divider);
                    //
                    isFirst = true;
                }
            }
            else
            if(catalog == FrameButton.FLEXIBLE_SPACE)
            {
                if(!isFirst)
                {
                    View divider = composeNewDivider();
                    //
                    m_back.addView(divider);
                }
                //
                View flexible
                    = composeNewFlexibleSpace(catalog);
                //
                m_back.addView(flexible);
                //
                isFirst = false;
            }
            else
            {
                if(!isFirst)
                {
                    View divider = composeNewDivider();
                    //
                    m_back.addView(divider);
                }
                //
                View button = composeNewButton(catalog);
                //
                m_back.addView(button);
                //
                isFirst = false;
            }
        }
    }

}
//
// end of FrameBar.java
///////////////////////////
