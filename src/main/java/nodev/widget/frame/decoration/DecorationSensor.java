package nodev.widget.frame.decoration;

/**
 * A protocol for handling passing time while the composed decoration is on-screen.
 */
public interface DecorationSensor {

  /**
   * A call-back function for updating decoration.
   * @param duty current duty.
   */
  void invalidateDecoration(Object duty);
}
