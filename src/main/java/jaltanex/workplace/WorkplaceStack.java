/*
 * Interface for showing a view with an End callback that reports a fault and the view, plus
 * cancelTop.
 */
package jaltanex.workplace;

import android.view.View;

import nodev.fault.FaultCause;

public interface WorkplaceStack {

    public interface End {
        public void endDisplay(FaultCause e, View view);
    }

    public void beginDisplay(View view, End endDisplay);

    public void cancelTop();

}
