package nodev.widget.frame.decoration;

/**
 * An object for managing on-screen UI decorations.
 */
public interface Decoration {

  /**
   * Sets the text to display.
   * @param title text.
   */
  void setTitle(String title);
}
