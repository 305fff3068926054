/*
 * Pairs a FrameBar with a CommandBar on one edge of a FrameArbiter and serves JSON requests for
 * them. beginCall dispatches on the request's "sCallback" value, not on the method parameter:
 * setEstate changes the bar's visibility and setCommands replaces its commands. Each handler
 * finishes synchronously through end.endCall(null, request) and returns null. An unknown name is
 * answered with a fault carrying code 25.
 */
package nodev.widget.frame;

import nodev.ns.NsStorage;
import nodev.responder.ResponderOperator;
import nodev.variant.JsonFault;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandBarNs
{
    FrameBar m_frame;
    CommandBar m_command;

    public CommandBarNs()
    {

    }

    public static CommandBarNs openNew(
        FrameArbiter frames,
        ResponderOperator operator,
        FrameEdge edge)
    {
        CommandBarNs result
            = new CommandBarNs();
        //
        result.m_frame = new FrameBar();
        result.m_frame.openOnFrame(frames, edge);
        //
        result.m_command = new CommandBar();
        result.m_command.open(result.m_frame);
        //
        result.m_command.setOperator(operator);
        //
        return result;
    }

    /**
     * A missing "fVisible" counts as false and hides a bottom bar. A top bar ignores the request.
     */
    NsStorage beginSetEstate(
        JSONObject request, NsStorage.End end)
    {
        boolean fVisible
            = request.optBoolean("fVisible", false);
        //
        m_frame.setVisible(fVisible);
        //
        end.endCall(null, request);
        //
        return null;
    }

    NsStorage beginSetCommands(
        JSONObject request, NsStorage.End end)
    {
        JSONArray array
            = request.optJSONArray("rgCommands");
        //
        if(array == null)
        {
            m_command.setCommands(null);
        }
        else
        {
            JSONObject[] commands
                = new JSONObject[array.length()];
            //
            for(int a = 0; a < array.length(); a++)
            {
                // Entries that are not objects become null here, and CommandBar.publish later
                // skips them.
                commands[a] = array.optJSONObject(a);
            }
            //
            m_command.setCommands(commands);
        }
        //
        end.endCall(null, request);
        //
        return null;
    }

    public NsStorage beginCall(
        String method, Object argument,
        NsStorage.End end)
    {
        // The argument must be a JSONObject, otherwise the cast throws.
        JSONObject request = (JSONObject)argument;
        //
        String sCallback
            = request.optString("sCallback", "");
        //
        if("setEstate".equals(sCallback))
            return beginSetEstate(request, end);
        //
        if("setCommands".equals(sCallback))
            return beginSetCommands(request, end);
        //
        end.endCall(null, JsonFault.joinFormat(
            null, 25,
            "Unknown method %s.",
            sCallback));
        //
        return null;
    }

    /**
     * Only records the new buttons on the bar. The arbiter's publish has to run afterwards for the
     * views to change.
     */
    public void publish()
    {
        m_command.publish();
    }
}
//
// end of CommandBarNs.java
/////////////////////////////////////////
