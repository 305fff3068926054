/*
 * Serves menu requests that arrive as JSON through the ns storage interface. A call on the
 * "control" path names its operation in "sCallback": it can create a CommandMenu bound to a
 * responder node and register it under a tag, remove a registered menu, or replace a menu's
 * commands with ones looked up by path. Replies report "fStatus" true through the End callback,
 * and faults go to the same callback as the error. Registered menus can be fetched with require
 * under the "menus/" prefix. Every operation reads the fields set by uiAgency, tagCatalog and
 * responder, so those must be set before any call arrives.
 */
package nodev.widget.menu;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import nodev.fault.GeneralFault;
import nodev.fault.ns.NsFault;
import nodev.ns.NsDroid;
import nodev.ns.NsStorage;
import nodev.ns.TagCatalog;
import nodev.responder.ResponderCenterNs;
import nodev.responder.ResponderCommand;
import nodev.responder.ResponderNodeNs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An async-friendly, ns-interfaced, a factory for menu.
 */
public class MenuCenterNs implements NsStorage {

  /**
   * Namespace prefix.
   */
  public static final String PREFIX = "widget/menu/";
  /**
   * Path to this object.
   */
  public static final String CONTROL = "control";
  /**
   * Path prefix to registered menu tags.
   */
  public static final String MENUS = "menus/";
  private Handler m_uiAgency;
  private TagCatalog m_tags;
  /**
   * Supplies the ResponderCenter through which each new menu sends its chosen commands.
   */
  private ResponderCenterNs m_responder;
  /**
   * Used both to build responder nodes for new menus and to resolve command paths in
   * setMenuCommands.
   */
  private NsStorage m_ns;

  public MenuCenterNs(NsStorage ns) {
    m_ns = ns;
  }

  public MenuCenterNs uiAgency(Handler uiAgency) {
    m_uiAgency = uiAgency;
    return this;
  }

  public MenuCenterNs tagCatalog(TagCatalog tags) {
    m_tags = tags;
    return this;
  }

  public MenuCenterNs responder(ResponderCenterNs responder) {
    m_responder = responder;
    return this;
  }

  /**
   * With cast true, an unknown tag or an object that is not a menu yields null; with cast false,
   * the same case raises an incorrect-cast fault instead.
   */
  private CommandMenu tag2menu(String sidTag, boolean cast) throws JSONException, GeneralFault.MisuseException {
    Object object = m_tags.find(sidTag);
    CommandMenu commands = object instanceof CommandMenu ? (CommandMenu) object : null;
    if (commands == null && !cast) {
      throw NsFault.incorrectCast(getClass(), "sidTag", sidTag, CommandMenu.class);
    }
    return commands;
  }

  /**
   * Expects a request shaped like {"oOperator": {...}}. The new menu can then be reached as
   * "menus/" followed by the returned sidTag.
   */
  private Object hireMenu(JSONObject request, NsStorage.End end) throws JSONException {
    JSONObject joNodeInfo = request.getJSONObject("oOperator");
    CommandMenu commands = CommandMenu.create(m_responder.getBack());
    commands.setResponderNode(new ResponderNodeNs(m_ns, joNodeInfo));
    String sidTag = m_tags.register(commands);
    JSONObject result = new JSONObject();
    result.put("fStatus", true);
    result.put("sidTag", sidTag);
    end.endCall(null, result);
    return null;
  }

  private Object dismissMenu(JSONObject request, NsStorage.End end) throws JSONException, GeneralFault.MisuseException {
    String sidTag = request.getString("sidTag");
    // The lookup is lenient: a missing tag, or one holding something other than a menu, is not an
    // error, so the reply still reports success and nothing is expunged.
    CommandMenu commands = tag2menu(sidTag, true);
    if (commands != null) {
      m_tags.expunge(sidTag);
    }
    JSONObject result = new JSONObject();
    result.put("fStatus", true);
    end.endCall(null, result);
    return null;
  }

  /**
   * Every command is resolved before the menu is touched, so a bad entry at any index leaves the
   * old list in place; otherwise the new list replaces the old one wholesale. For example,
   * rgCommands ["a","b"] where "b" does not resolve throws a fault naming rgCommands[1].
   */
  private Object setMenuCommands(JSONObject request, NsStorage.End end) throws JSONException, GeneralFault.MisuseException {
    String sidTag = request.getString("sidTag");
    CommandMenu commands = tag2menu(sidTag, false);
    JSONArray jaRgCommands = request.getJSONArray("rgCommands");
    int length = jaRgCommands.length();
    List<ResponderCommand> newCommands = new ArrayList<>(length);
    for (int i = 0; i < length; i++) {
      String commandTag = jaRgCommands.getString(i);
      ResponderCommand command = m_ns.require(commandTag, ResponderCommand.class);
      if (command == null) {
        throw NsFault.incorrectCast(getClass(), "rgCommands[" + i + "]", commandTag, ResponderCommand.class);
      }
      newCommands.add(command);
    }
    commands.setCommands(newCommands);
    JSONObject result = new JSONObject();
    result.put("fStatus", true);
    end.endCall(null, result);
    return null;
  }

  /**
   * Dispatches on "sCallback"; an unrecognized name is reported through end as an unknown-method
   * fault rather than thrown.
   */
  private Object ctrlBeginCall(JSONObject request, End end) throws JSONException, GeneralFault.MisuseException {
    String method = request.getString("sCallback");
    if (method.equals("hireMenu")) {
      return hireMenu(request, end);
    } else if (method.equals("dismissMenu")) {
      return dismissMenu(request, end);
    } else if (method.equals("setMenuCommands")) {
      return setMenuCommands(request, end);
    }
    end.endCall(NsFault.unknownMethod(getClass(), method), null);
    return null;
  }

  @Override
  public <T> T require(String path, Class<T> type) {
    // For path "menus/abc" the tag "abc" is looked up. The exact type CommandMenu must be
    // requested, so asking for MenuComposer returns null even when the menu exists.
    if (path.startsWith(MENUS)) {
      String sidTag = path.substring(MENUS.length());
      Object object = m_tags.find(sidTag);
      if (object instanceof CommandMenu && type.equals(CommandMenu.class)) {
        return type.cast(object);
      }
    } else if (path.equals(CONTROL) && type.equals(MenuCenterNs.class)) {
      return type.cast(this);
    }
    return null;
  }

  @Override
  public Object beginCall(String path, Object request, NsStorage.End end) {
    // When the helper reports that it has taken the call, handling stops here and this method
    // sends no reply of its own.
    if (NsDroid.beginCallInHandlerThread(m_uiAgency, this, path, request, end)) {
      return null;
    }
    try {
      // Only JSON faults and misuse faults are caught below, and they are handed to end as the
      // error.
      JSONObject jo = (JSONObject) request;
      if (path.equals(CONTROL)) {
        return ctrlBeginCall(jo, end);
      }
      end.endCall(NsFault.unknownPath(getClass(), path), null);
    } catch (JSONException e) {
      end.endCall(e, null);
    } catch (GeneralFault.MisuseException e) {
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
