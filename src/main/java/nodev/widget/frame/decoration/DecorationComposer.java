package nodev.widget.frame.decoration;

/**
 * A protocol for constructing the given decoration automatically.
 */
public interface DecorationComposer {

  /**
   * Constructs decoration.
   * @param duty current duty.
   * @param decoration placeholder.
   */
  void constructDecoration(Object duty, Decoration decoration);
}
