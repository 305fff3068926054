package nodev.widget.frame;

/**
 * TOP drives the action bar and is always visible. BOTTOM can be hidden.
 */
public enum FrameEdge
{
    TOP, BOTTOM
}
//
// end of FrameEdge.java
//////////////////////////////////////////////////
