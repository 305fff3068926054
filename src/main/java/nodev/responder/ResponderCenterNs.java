/*
 * Exposes a ResponderCenter through the NsStorage interface. require resolves "commands/<id>" to a
 * registered command and "control" to this object, and returns null for anything else. beginCall
 * first offers the call to NsDroid with the Handler set by uiAgency, then dispatches the control
 * path by its sCallback value. The publish callback registers commands from a JSON array and
 * answers with fStatus true through the End callback. back must be set before clean, publish or a
 * command lookup.
 */
package nodev.responder;

import android.os.Handler;

import nodev.fault.ns.NsFault;
import nodev.ns.NsDroid;
import nodev.ns.NsStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ============================================================================
// ResponderCenterNs
// ============================================================================
@SuppressWarnings("unused")
public final class ResponderCenterNs implements NsStorage
{
  public static final String  PREFIX        = "responder/";   // FQN-root
  public static final String  COMMANDS      = "commands/";    // Children
  public static final String  CONTROL       = "control";      // Self-methods
  public static final String  FQN_CONTROL   = PREFIX + CONTROL;  
  
  private ResponderCenter   m_back;
  private Handler           m_uiAgency;
  
  public ResponderCenterNs(NsStorage ctrlNs_)
  {
  }
  
  public ResponderCenterNs uiAgency(Handler uiAgency_)
  {
    m_uiAgency = uiAgency_; 
    return this;
  }

  public Handler getUiAgency()
  {
    return m_uiAgency;
  }

  public ResponderCenterNs back(ResponderCenter back_)
  {
    m_back = back_;
    return this;
  }

  public ResponderCenter getBack()
  {
    return m_back;
  }

  public void clean()
  {
    m_back.clean();
  }

  /**
   * Each entry of rgAddedCommands needs sidCommand and sName, while sImageResource defaults to
   * null and nWeight to 0. Attributes are set only on newly created commands, so an id already
   * registered, or repeated later in the same array, keeps its first values. A missing required
   * key throws JSONException, which beginCall reports through end_; commands added before that
   * entry stay registered.
   */
  private Object publish(JSONObject parms_, End end_) throws JSONException
  {
    // Loop through commands array, add commands
    JSONArray rg = parms_.getJSONArray("rgAddedCommands");
    int length = rg.length();
    for(int i=0; i != length; i++)
    {
      JSONObject jCommand = rg.getJSONObject(i);
      
      String  id = jCommand.getString("sidCommand");
      
      ResponderCenter.EnsureResult ret = m_back.ensureCommand(id);
      if ( ret.isCreated )
      {
        ret.command.setName(jCommand.getString("sName"));
        ret.command.setImageResource(jCommand.optString("sImageResource", null));
        ret.command.setWeight(jCommand.optInt("nWeight", 0));
      }
    }

    JSONObject reply = new JSONObject();
    reply.put("fStatus", true);
    
    end_.endCall(null, reply);
    return null;
  }

  private Object ctrlBeginCall(JSONObject parms_, End end_) throws JSONException
  {
    // sCallback picks the control method, and any name other than publish ends the call with an
    // unknown-method fault.
    String  method = parms_.getString("sCallback");

    if ( method.equals("publish") )
    {
      return publish(parms_, end_);
    }
    
    end_.endCall(NsFault.unknownMethod(getClass(), method), null);
    return null;
  }
  
  //
  // NsStorage API
  //
  @Override
  public <T> T require(String path_, Class<T> clazz_)
  {
    // For example "commands/abc" looks up id "abc"; a missing command, or a requested class other
    // than ResponderCommand, falls through to null.
    if ( path_.startsWith(COMMANDS) )
    {
      String        id = path_.substring(COMMANDS.length());
      ResponderCommand  child = m_back.findCommand(id); 
      if ( child != null 
        && clazz_.equals(ResponderCommand.class) )
      {
        return clazz_.cast(child);
      }
    }
    else if ( path_.equals(CONTROL) )
    {
      if ( clazz_.equals(ResponderCenterNs.class) )
      {
        return clazz_.cast(this);
      }
    }
    return null;
  }
  
  @Override
  public Object beginCall(String path_, Object parms_, End end_)
  {
    // When this returns true the call is treated as taken over there, and nothing more is done
    // here.
    if ( NsDroid.beginCallInHandlerThread(this.m_uiAgency, this, path_, parms_, end_) )
    {
      return null;
    }
    
    try
    {
      // The cast requires parms_ to be a JSONObject, and only the control path is served; a
      // "commands/" path ends with an unknown-path fault.
      JSONObject    parms  = (JSONObject)parms_;

      // CONTROL?
      if ( path_.equals(CONTROL) )
      {
        return ctrlBeginCall(parms, end_);
      }
      
      // ERROR - unknown path
      end_.endCall(NsFault.unknownPath(getClass(), path_), null);
    }
    catch(JSONException e)
    {
      end_.endCall(e, null);
    }

    return null;
  }
  
  @Override
  public Object call(String path_, Object parms_)
  {
    return null;
  }
  
  @Override
  public void contCall(String path_, Exception e_, Object reply_)
  {
  }

} // ResponderCenterNs
