/*
 * Declares the contract for a stack of displayed pages. A page can be shown in place of the
 * current one or above it, and the stack can be unwound by a number of levels, with completion
 * reported through End. Page builds its view for a given Direction and updates its context.
 * ModalActivity exposes navigation, its intent and result handling.
 */
package nodev.widget.frame;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public interface PagesStack
{
    void beginDisplayInstead(
    Page root, Object starter, End end);
    //
    void beginDisplayOver(
        Page root, Object starter, End end);
    //
    void revertBack(int levels);

    public interface End
    {
        void endDisplay(
            Exception fault, boolean deep,
            Object retval);
    }


    public interface Page
    {
        View constructView(
            ViewGroup parent, Direction direction,
            Object cookie);
        //
        Object updateContext(Object context);
    }


    public interface ModalActivity
    {
        void navigate(Object arguments);
        //
        Intent getIntent();
        //
        void acceptResult(
            int suggestKey, Intent changes);
    }


    public enum Direction
    {
        FORWARD,
        BACKWARD,
        INSTEAD
    }
}
//
// end of PagesStack.java
////////////////////////////////////////////////
