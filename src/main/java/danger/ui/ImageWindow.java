/*
 * Screen window filled with a ScrollView; setImage wraps a bitmap in an ImageView inside the
 * scroll view and focuses it, and widget key -3 hides the window.
 */
package danger.ui;

import danger.app.Event;

public class ImageWindow extends ScreenWindow
{
    ScrollView  mView = new ScrollView ();
    
    public void setImage (Bitmap bitmap)
    {
        if (bitmap == null)
            return;

        // Each call adds a new ImageView; earlier ones stay as children of the scroll view.
        ImageView   iv = new ImageView (bitmap);
        
        iv.setSize (bitmap.getWidth(), bitmap.getHeight());
        iv.setPosition (0, 0);
        mView.addChild (iv);
        iv.show ();
        
        mView.setFocusedChild (iv);
    }
    
    public boolean eventWidgetUp (int keyCode, Event event)
    {
        if (-3 == keyCode)
        {
            hide ();
            return true;
        }
        else
            return super.eventWidgetUp (keyCode, event);
    }

    public ImageWindow ()
    {
        this (null);
    }
    
    public ImageWindow (Bitmap bitmap)
    {
        mView.setPosition (0, 0);
        // The scroll view is sized to the window's size at construction time.
        mView.setActualSize (getWidth(), getHeight());
        addChild (mView);
        mView.show ();
        setFocusedChild (mView);
        // A null bitmap is ignored, so the no-argument constructor leaves the scroll view empty.
        setImage (bitmap);
    }
}
