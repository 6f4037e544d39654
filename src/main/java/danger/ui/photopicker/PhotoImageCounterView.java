/*
 * Shows how many more photos the gallery can hold, as a centred bold outlined label that takes no
 * focus. It registers with the shared PhotoGalleryProxy as an observer, sets its text once when
 * built, and recomputes it as the gallery maximum minus the proxy's sorted record count whenever a
 * matching event arrives.
 */
package danger.ui.photopicker;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.PhotoGallery;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.StaticText;

class PhotoImageCounterView extends StaticText implements GalleryObserverInterface, SystemStrings {
    private PhotoGalleryProxy mGalleryProxy;

    private Font    mFont;
    private String  mString;

    /*************************************************************************
     ************************* GALLERY OBSERVER METHODS **********************
     ************************************************************************/
    public void
    refreshDataView(Event event)
    {
        // Recount when records are added, removed or the gallery is emptied.
        switch(event.what)
        {
            // Only the event's what code is checked, so an event of any type whose what is 1, 2 or
            // 7 triggers a recount.
            case 1:
            case 2:
            case 7:
                setCount(PhotoGallery.getMaxRecordCount() - mGalleryProxy.getRecordCount());
                break;
        }
    }

    /*************************************************************************
     ***************************** PRIVATE METHODS ***************************
     ************************************************************************/
    private final void
    setCount(int count)
    {   
        // A negative difference, where the proxy holds more records than the maximum, is shown as
        // 0 instead of a minus sign.
        mString = (count >= 0) ? (count + " ") : ("0 "); 
        // Only an exact count of 1 takes the singular string, so a difference of -3 reads as 0
        // followed by the plural text.
        mString += (count == 1) ? Strings.get(kRsrc_PhotoLeft) : Strings.get(kRsrc_PhotosLeft); 
        mString += " ";
        setText(mString);
    }

    /*************************************************************************
     **************************** PUBLIC METHODS *****************************
     ************************************************************************/
    public
    PhotoImageCounterView(PhotoGalleryProxy galleryProxy)
    {
        super("");

        mGalleryProxy = galleryProxy;

        setFont(Font.findBoldOutlineSystemFont());
        setAlignment(1);

        setStyleColor(6, mStyle.getColor(31));
        setStyleColor(7, mStyle.getColor(33));

        setAcceptFocus(false);

        // Register as an observer of the PhotoGalleryProxy.
        mGalleryProxy.addObserver(this);

        // The text is set here because nothing updates the label until the gallery changes.
        setCount(PhotoGallery.getMaxRecordCount() - mGalleryProxy.getRecordCount());
    }

}
