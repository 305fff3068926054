package nodev.widget.menu;

import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nodev.hid.selector.SelectorOperator;
import nodev.responder.ResponderCenter;
import nodev.responder.ResponderCommand;

/**
 * An object representing a set of menu commands.
 */
public final class CommandMenu implements MenuComposer {

  private SelectorOperator m_operator;
  private ResponderCenter m_center;
  private List<ResponderCommand> m_commands;

  public static CommandMenu create(ResponderCenter center) {
    return new CommandMenu(center);
  }

  private CommandMenu(ResponderCenter center) {
    m_center = center;
    m_commands = new ArrayList<>(16);
  }

  /**
   * Registers who should receive those commands.
   * @param node responder node.
   */
  public void setResponderNode(SelectorOperator node) {
    m_operator = node;
  }

  /**
   * Gets the receiver of commands.
   * @return responder node.
   */
  public SelectorOperator responderNode() {
    return m_operator;
  }

  /**
   * Assigns a command. Duplicated command will be ignored.
   * @param command target command.
   * @return false if ignored. true if succeeded.
   */
  public boolean addCommand(ResponderCommand command) {
    for (int i = 0; i < m_commands.size(); i++) {
      // Duplicates are judged by identity, not equals(). Two distinct but equal commands are both
      // kept.
      if (m_commands.get(i) == command) {
        return false;
      }
    }
    m_commands.add(command);
    return true;
  }

  /**
   * Unassigns a command.
   * @param command target command.
   * @return false if failed.
   */
  public boolean removeCommand(ResponderCommand command) {
    for (int i = 0; i < m_commands.size(); i++) {
      if (m_commands.get(i) == command) {
        m_commands.remove(i);
        return true;
      }
    }
    return false;
  }

  /**
   * Resets all commands. The old commands will be forgotten.
   * @param commands set of commands.
   */
  public void setCommands(List<ResponderCommand> commands) {
    m_commands.clear();
    // Unlike addCommand, duplicates in the given list are not filtered.
    m_commands.addAll(commands);
  }

  /**
   * Constructs menu from set of commands.
   * @param duty current duty.
   * @param menu placeholder.
   */
  @Override
  public void constructMenu(Object duty, Menu menu) {
    for (int i = 0; i < m_commands.size(); i++) {
      ResponderCommand command = m_commands.get(i);
      // Each item's id is its list index plus 100, and chooseMenuItem subtracts the same 100.
      // Change both together. Because ids follow list position, a menu built before setCommands or
      // removeCommand can map a later selection to a different command.
      MenuItem item = menu.add(Menu.NONE, i + 100, Menu.NONE, command.name());
      // -1 means the image resource did not resolve, and the item is left without an icon.
      int imgres = m_center.getResource().resolveToImageResource(command.imageResource());
      if (imgres != -1) {
        item.setIcon(imgres);
      }
      // Commands with a positive weight go in the action bar when there is room. Zero or negative
      // weight leaves them in the overflow.
      if (command.weight() > 0) {
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
    }
  }

  /**
   * A method should be called by front-object to deliver user interaction.
   * @param item selected.
   * @return false if item was from different menu.
   */
  public boolean chooseMenuItem(MenuItem item) {
    // Ids below 100 or at or beyond the command count give an index out of range, so they are
    // treated as another menu's item.
    int index = item.getItemId() - 100;
    if (index >= 0 && m_commands.size() > index) {
      return chooseCommand(m_commands.get(index));
    } else {
      return false;
    }
  }

  /**
   * Directly chooses command.
   * @param command target command.
   * @return false if failed.
   */
  public boolean chooseCommand(ResponderCommand command) {
    return m_center.handleCommand(m_operator, this, command);
  }
}
