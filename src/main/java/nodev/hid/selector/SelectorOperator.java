package nodev.hid.selector;

/**
 * The controller for a selector.
 *
 * When the user performs an action, the controller is first consulted as to whether
 * the action can proceed or not. The controller may inhibit an action that would result
 * to a state that is not desired (i.e., doing an illegal action).
 *
 */
public interface SelectorOperator {

    /**
     * Whether the user-interactable object <code>ui</code> can perform activity <code>act</code>.
     *
     * If this function returns <code>false</code>, the caller aborts the operation without
     * performing any action.
     *
     * <p>Implementors SHOULD not perform any modifications to the internal state of the caller, since
     * this method is not supposed to control the caller.</p>
     *
     * @param ui The object which intends to interact with the underlying application.
     * @param act (optional) Data associated with the action. Its functionality is not defined.
     *
     * @see #choose(Object, Object)
     */
    boolean canChoose(Object ui, Object act);

    /**
     * Performs the actions related to the user-interactable object <code>ui</code> and action <code>act</code>.
     *
     * <p>Implementors MAY alter the behaviour of the application, according to <code>ui</code> and
     * <code>act</code>.
     *
     * @see #canChoose(Object, Object)
     */
    boolean choose(Object ui, Object act);

}
