/*
 * Plain holder for a button's label, icon and click payload. The two shared static instances mark
 * spacers and are recognised by reference, not by their contents.
 */
package nodev.widget.frame;

import android.graphics.drawable.Drawable;

public class FrameButton
{
    public String m_text;
    public Drawable m_image;
    //
    public Object m_payload;
    //
    public static final FrameButton FLEXIBLE_SPACE;
    public static final FrameButton FIXED_SPACE;
    //
    static
    {
        FLEXIBLE_SPACE = new FrameButton();
        FIXED_SPACE = new FrameButton();
    }

    public FrameButton()
    {

    }
}
//
// end of FrameButton.java
//////////////////////////////////////////////////
