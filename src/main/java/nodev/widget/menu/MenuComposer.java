package nodev.widget.menu;

import android.view.Menu;

/**
 * A protocol for constructing the given menu automatically.
 */
public interface MenuComposer {

  /**
   * Constructs menu.
   * @param duty current duty.
   * @param menu placeholder.
   */
  void constructMenu(Object duty, Menu menu);
}
