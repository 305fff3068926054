/*
 * Acts as a SelectorOperator that turns a choice into a call back into an NsStorage: choose builds
 * a request from a stored JSON template plus the chosen command's id and passes it to contCall
 * under the template's sMyName.
 */
package nodev.responder;

import nodev.hid.selector.SelectorOperator;
import nodev.ns.NsStorage;

import org.json.JSONException;
import org.json.JSONObject;

// ============================================================================
// ResponderNodeNs
// ============================================================================
public class ResponderNodeNs implements SelectorOperator
{
  private JSONObject                m_operator;
  private NsStorage                 m_ns;
  
  public ResponderNodeNs(NsStorage ns_, JSONObject operator_)
  {
    m_operator = operator_;
    m_ns       = ns_;
  }

  @Override
  public boolean choose(Object selector_, Object item_)
  {
    try 
    {
      // Round-tripping through toString gives a fresh copy, so the fields added below never change
      // the stored template between calls.
      JSONObject  params = new JSONObject(m_operator.toString());

      String        fqn = params.optString("sMyName", "");
      // item_ must be a ResponderCommand; a failed cast is not caught by the JSONException
      // handler.
      ResponderCommand  command = (ResponderCommand)item_;

      // REQUEST - handleCommand
      params.put("fStatus",     true);
      params.put("sMethod",     "choose");
      params.put("sidCommand",  command.id());
      m_ns.contCall(fqn, null, params);
      return true;  
    } 
    catch (JSONException e)
    {
      return false;
    }
  }

  @Override
  public boolean canChoose(Object selector_, Object item_)
  {
    return true;  // canChoose() to NS means handleCommand() in method "choose"
  }

} // ResponderNodeNs
