/*
 * Keeps a list of JSON command descriptors, turns them into FrameButton entries for one FrameBar,
 * and passes clicks on those buttons back to a responder operator. open attaches this object as
 * the bar's click sensor and marks the content dirty, and setCommands stores new descriptors and
 * also marks it dirty. publish does work only while the content is dirty: it converts the
 * descriptors and hands the resulting array to the bar. A click arrives with the original JSON
 * object as its payload and is forwarded to the operator when one is set. open must come before
 * publish, because publish writes to the bar.
 */
package nodev.widget.frame;

import java.util.ArrayList;
import java.util.List;

import jaltanex.R;

import nodev.hid.selector.SelectorSensor;
import nodev.responder.ResponderOperator;

import org.json.JSONObject;

public class CommandBar
    implements SelectorSensor
{
    /**
     * The bar this feeds. It is null before open and again after close.
     */
    private FrameBar m_back;
    //
    private boolean m_isChanged;
    /**
     * Descriptors from the last setCommands call. Entries may be null, and publish skips them.
     */
    private JSONObject[] m_commands;
    //
    private ResponderOperator m_operator;

    public CommandBar()
    {

    }

    public void open(FrameBar back)
    {
        m_back = back;
        // Registering as the sensor routes the bar's view clicks to click(); close reverses this.
        m_back.setSensor(this);
        //
        m_isChanged = true;
    }

    public void close()
    {
        // Closing an instance that was never opened, or is already closed, does nothing.
        if(m_back == null)
            return;
        //
        m_back.setSensor(null);
        m_back = null;
    }

    public FrameBar back()
    {
        return m_back;
    }

    public void setOperator(ResponderOperator operator)
    {
        m_operator = operator;
    }

    @Override
    public void click(Object payload)
    {
        // Clicks are dropped while no operator is set, and also when they carry no payload.
        if(m_operator == null)
            return;
        //
        if(payload == null)
            return;
        //
        m_operator.handleCommand(payload);
    }

    public void setCommands(
        JSONObject[] commands)
    {
        m_commands = commands;
        //
        m_isChanged = true;
    }

    public void publish()
    {
        // The flag is cleared before the work starts, so calling publish again without a new
        // setCommands or open does nothing.
        if(!m_isChanged)
            return;
        //
        m_isChanged = false;
        //
        if(m_commands == null)
        {
            // A null list clears the bar. FrameBar ignores null when it already holds null.
            m_back.setCommands(null);
            return;
        }
        //
        List<FrameButton> buttons
            = new ArrayList<FrameButton>();
        //
        for(JSONObject command : m_commands)
        {
            // Null descriptors, and descriptors that produce no button, are skipped, so the array
            // can be shorter than the input: [a, null, b] gives two buttons.
            FrameButton button
                = command == null ? null : composeNewButton(command);
            //
            if(button == null)
                continue;
            //
            button.m_payload = command;
            //
            buttons.add(button);
        }
        //
        FrameButton[] array
            = new FrameButton[buttons.size()];
        //
        array = buttons.toArray(array);
        //
        m_back.setCommands(array);
    }

    /**
     * Maps the "varClasses" keyword to one of three results: a fixed text label, a drawable id, or
     * one of the shared spacer markers. A keyword that matches none of these falls back to the
     * "sName" text, or to "?" when that is missing. For example, {"varClasses":"add"} becomes an
     * icon button and {"sName":"Go"} becomes a text button labelled Go.
     */
    FrameButton composeNewButton(
        JSONObject command)
    {
        String varClasses
            = command.optString("varClasses");
        //
        String text = null;
        FrameButton marker = null;
        // -1 marks that no drawable was chosen.
        int image = -1;
        //
        if(varClasses != null)
        {
            if("done".equals(varClasses))
            {
                text = "Done";
            }
            else
            if("cancel".equals(varClasses))
            {
                text = "Cancel";
            }
            else
            if("edit".equals(varClasses))
            {
                text = "Edit";
            }
            else
            if("save".equals(varClasses))
            {
                text = "Save";
            }
            else
            if("add".equals(varClasses))
            {
                image = android.R.drawable.ic_menu_add;
            }
            else
            if("flexible-space".equals(varClasses))
            {
                // Spacer keywords return the shared marker instance itself, which FrameBar
                // recognises by reference, and not a new button.
                marker = FrameButton.FLEXIBLE_SPACE;
            }
            else
            if("fixed-space".equals(varClasses))
            {
                marker = FrameButton.FIXED_SPACE;
            }
            else
            if("compose".equals(varClasses))
            {
                image = R.drawable.ic_menu_compose;
            }
            else
            if("reply".equals(varClasses))
            {
                text = "Reply";
            }
            else
            if("action".equals(varClasses))
            {
                image = R.drawable.ic_menu_play_clip;
            }
            else
            if("organize".equals(varClasses))
            {
                image = R.drawable.ic_menu_archive;
            }
            else
            if("bookmarks".equals(varClasses))
            {
                image = R.drawable.ic_menu_star;
            }
            else
            if("search".equals(varClasses))
            {
                image = android.R.drawable.ic_menu_search;
            }
            else
            if("refresh".equals(varClasses))
            {
                image = R.drawable.ic_menu_refresh;
            }
            else
            if("stop".equals(varClasses))
            {
                image = android.R.drawable.ic_menu_close_clear_cancel;
            }
            else
            if("camera".equals(varClasses))
            {
                image = android.R.drawable.ic_menu_camera;
            }
            else
            if("trash".equals(varClasses))
            {
                image = android.R.drawable.ic_menu_delete;
            }
            else
            if("play".equals(varClasses))
            {
                image = android.R.drawable.ic_media_play;
            }
            else
            if("pause".equals(varClasses))
            {
                image = android.R.drawable.ic_media_pause;
            }
            else
            if("rewind".equals(varClasses))
            {
                image = android.R.drawable.ic_media_rew;
            }
            else
            if("fast-forward".equals(varClasses))
            {
                image = android.R.drawable.ic_media_ff;
            }
            else
            if("undo".equals(varClasses))
            {
                text = "Undo";
            }
            else
            if("redo".equals(varClasses))
            {
                text = "Redo";
            }
            else
            if("page-curl".equals(varClasses))
            {
                image = R.drawable.ic_menu_forward;
            }
            //
        }
        //
        FrameButton button = marker;
        //
        if(button == null)
        {
            // When a new button is built, a drawable takes precedence over a keyword label, and a
            // keyword label takes precedence over the "sName" fallback.
            button = new FrameButton();
            //
            if(image != -1)
            {
                // Loading the drawable goes through the bar's arbiter host, so the bar must
                // already be opened on an arbiter that is attached to an activity.
                button.m_image
                    = m_back.m_arbiter
                        .m_host.getResources()
                        .getDrawable(image);
            }
            else
            if(text != null)
            {
                button.m_text = text;
            }
            else
            {
                // The "?" default is what FrameBar's title code later replaces with the activity
                // title.
                text
                    = command.optString("sName", "?");
                //
                button.m_text = text;
            }
        }
        //
        button.m_payload = command;
        //
        return button;
    }
}
//
// end of CommandBar.java
///////////////////////////////////
