package nodev.hid.selector;

/**
 * A notification of an event occurring during a user-interaction.
 */
public interface SelectorSensor {

    /**
     * The user-interactable object <code>ui</code> was clicked.
     */
    void click(Object ui);

}
