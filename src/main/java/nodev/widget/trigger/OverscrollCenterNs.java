/*
 * Serves pull-to-refresh trigger requests that arrive as JSON on the "control" path. "hireTrigger"
 * resolves a command by path, wraps it in an OverscrollCommandTrigger aimed at a responder node
 * and registers it under a tag; "dismissTrigger" removes a registered trigger. Results and faults
 * both go back through the End callback, and registered triggers can be fetched with require under
 * the "triggers/" prefix. The responder and tagCatalog setters must be called first, because
 * beginCall takes its handler from the responder and both operations use the catalog.
 */
package nodev.widget.trigger;

import nodev.fault.ns.NsFault;
import nodev.ns.NsDroid;
import nodev.ns.NsStorage;
import nodev.ns.TagCatalog;
import nodev.responder.ResponderCenterNs;
import nodev.responder.ResponderCommand;
import nodev.responder.ResponderNodeNs;

import org.json.JSONObject;

/**
 * An async-friendly, ns-interfaced, a factory for overscroll (pull to refresh) trigger.
 */
public class OverscrollCenterNs implements NsStorage {

  /**
   * Namespace prefix.
   */
  public static final String PREFIX = "ui/overscroll/";
  /**
   * Path to this object.
   */
  public static final String CONTROL = "control";
  /**
   * Path prefix to registered trigger tags.
   */
  public static final String TRIGGERS = "triggers/";
  /**
   * Supplies both the ResponderCenter the trigger sends its command through and the handler that
   * beginCall passes to the thread helper.
   */
  private ResponderCenterNs m_responder;
  private TagCatalog m_tags;
  private NsStorage m_ns;

  public OverscrollCenterNs(NsStorage ns) {
    m_ns = ns;
  }

  public OverscrollCenterNs responder(ResponderCenterNs responder) {
    m_responder = responder;
    return this;
  }

  public OverscrollCenterNs tagCatalog(TagCatalog tags) {
    m_tags = tags;
    return this;
  }

  /**
   * With cast true, an unknown tag or an object that is not a trigger yields null; with cast
   * false, the same case raises an incorrect-cast fault.
   */
  private OverscrollCommandTrigger tag2trigger(String sidTag, boolean cast) throws Exception {
    Object object = m_tags.find(sidTag);
    OverscrollCommandTrigger trigger = object instanceof OverscrollCommandTrigger ? (OverscrollCommandTrigger) object : null;
    if (trigger == null && !cast) {
      throw NsFault.incorrectCast(getClass(), "sidTag", sidTag, OverscrollCommandTrigger.class);
    }
    return trigger;
  }

  /**
   * Expects a request shaped like {"oOperator": {...}, "sTopCommandPath": "..."}. The command path
   * is checked before anything is created, so an unresolvable path registers nothing.
   */
  private Object hireOverscroll(JSONObject request, End end) throws Exception {
    JSONObject joNodeInfo = request.getJSONObject("oOperator");
    String commandPath = request.getString("sTopCommandPath");
    ResponderCommand command = m_ns.require(commandPath, ResponderCommand.class);
    if (command == null) {
      throw NsFault.incorrectCast(getClass(), "sTopCommandPath", commandPath, ResponderCommand.class);
    }
    OverscrollCommandTrigger trigger = new OverscrollCommandTrigger(m_responder.getBack());
    ResponderNodeNs responderDeputy = new ResponderNodeNs(m_ns, joNodeInfo);
    trigger.topCommand(command).responderNode(responderDeputy);
    String sidTag = m_tags.register(trigger);
    JSONObject result = new JSONObject();
    result.put("fStatus", true);
    result.put("sidTag", sidTag);
    end.endCall(null, result);
    return null;
  }

  private Object dismissOverscroll(JSONObject request, End end) throws Exception {
    String sidTag = request.getString("sidTag");
    // Dismissing an unknown tag still replies with success; a tag is expunged only when it holds a
    // trigger.
    OverscrollCommandTrigger trigger = tag2trigger(sidTag, true);
    if (trigger != null) {
      m_tags.expunge(sidTag);
    }
    JSONObject result = new JSONObject();
    result.put("fStatus", true);
    end.endCall(null, result);
    return null;
  }

  /**
   * Only "hireTrigger" and "dismissTrigger" are accepted, even though the helpers they reach are
   * named hireOverscroll and dismissOverscroll.
   */
  private Object ctrlBeginCall(JSONObject request, End end) throws Exception {
    String method = request.getString("sCallback");
    if (method.equals("hireTrigger")) {
      return hireOverscroll(request, end);
    } else if (method.equals("dismissTrigger")) {
      return dismissOverscroll(request, end);
    }
    end.endCall(NsFault.unknownMethod(getClass(), method), null);
    return null;
  }

  @Override
  public <T> T require(String path, Class<T> type) {
    if (path.startsWith(TRIGGERS)) {
      String sidTag = path.substring(TRIGGERS.length());
      Object object = m_tags.find(sidTag);
      // The exact class OverscrollCommandTrigger must be requested; any other type yields null
      // even when the tag exists.
      if (object instanceof OverscrollCommandTrigger && type.equals(OverscrollCommandTrigger.class)) {
        return type.cast(object);
      }
    } else if (path.equals(CONTROL) && type.equals(OverscrollCenterNs.class)) {
      return type.cast(this);
    }
    return null;
  }

  @Override
  public Object beginCall(String path, Object request, NsStorage.End end) {
    // When the helper reports that it has taken the call, handling stops here and no reply is sent
    // from this method.
    if (NsDroid.beginCallInHandlerThread(m_responder.getUiAgency(), this, path, request, end)) {
      return null;
    }
    try {
      JSONObject jo = (JSONObject) request;
      if (path.equals(CONTROL)) {
        return ctrlBeginCall(jo, end);
      }
      end.endCall(NsFault.unknownPath(getClass(), path), null);
    } catch (Exception e) {
      end.endCall(e, null);
    }
    return null;
  }

  @Override
  public Object call(String path, Object request) {
    return null;
  }

  @Override
  public void contCall(String path, Exception error, Object result) {
  }
}
