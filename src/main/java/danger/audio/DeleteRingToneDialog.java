/*
 * Builds a dialog that offers the tones of class 8, the value audio/list uses for custom, in a
 * popup menu and reports which one the user picked. The constructor places a text box, a label,
 * the menu and a Done button, then fills the menu group by group. Done sends the selected
 * RingToneMenuItem to the target listener in an event whose type is the caller's result code,
 * hides the dialog and fires the optional success callback; escape sends the same event with null
 * and fires the failure callback.
 */
package danger.audio;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

import java.util.Vector;

class DeleteRingToneDialog extends DialogWindow
{
    /**
     * Event types of the Done button and the escape key; receiveEvent tells the two paths apart by
     * them.
     */
    private static final int kCmd_CloseDialog = 10;
    private static final int kEvent_Cancel = 1000;
    
    private CallbackEvents mEvents;
    private Listener mTarget;
    /**
     * Type of the result event sent to mTarget, used on both the Done and the cancel path.
     */
    private int mCallbackResult;
    private PopupMenu mMenu;


    public DeleteRingToneDialog(Listener target, int result, CallbackEvents events)
    {
        mTarget = target;
        mCallbackResult = result;
        mEvents = events;
               
        setTitle(Strings.get(SystemStrings.kRsrc_NewRingToneReceived));
        
        // Instructional text
        StaticTextBox ttb = new StaticTextBox();
        ttb.setHasBorder(false);
        ttb.setPosition(8, 8);
        ttb.setWidth(this.getWidth() - 33);
        ttb.setAutoResize(true);
        ttb.disableFocus();
        // The message includes the maximum number of installable tones from ToneGallery.
        ttb.setText(Strings.get(SystemStrings.kRsrc_DicardRingToneToMakeRoom) + ToneGallery.getMaxInstallableTones() 
                                                     + Strings.get(SystemStrings.kRsrc_Period));
        ttb.show();
        ttb.setFont(Font.findBoldSystemFont());
        this.addChild(ttb);
        
        // text for popup menu
        StaticText popupText = new StaticText(Strings.get(SystemStrings.kRsrc_Remove));
        Layout.positionBelow(popupText, ttb, 8);
        Layout.alignLeft(popupText, ttb);
        popupText.show();
        popupText.setFont(Font.findBoldSystemFont());
        this.addChild(popupText);
        
        // set up the popup menu
        mMenu = new PopupMenu("");
        Layout.positionToRight(mMenu, popupText, 4);
        Layout.alignTop(mMenu, popupText);
        mMenu.setWidth(this.getWidth() / 2);
        mMenu.show();
        this.addChild(mMenu);
        
        // fill out the menu with available ringtone names
        Vector groups = ToneGallery.getGroupNames(8);
        int groupCount = groups.size();
        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++)
        {
            String groupStr = (String) groups.elementAt(groupIndex);
            Vector vec = ToneGallery.getNamesFromGroup(groupStr, 8);
            int vecCount = vec.size();
            for (int index = 0; index < vecCount; index++)
            {
                mMenu.addItem(new RingToneMenuItem((String) vec.elementAt(index), groupStr));
            }
        }
        
        // delete button
        Button deleteButton = new Button(Strings.get(SystemStrings.kRsrc_Done));
        Layout.positionBelow(deleteButton, mMenu, 4);
        Layout.alignRight(deleteButton, ttb);
        deleteButton.setEvent(this, kCmd_CloseDialog);
        deleteButton.show();
        this.addChild(deleteButton);
        
        snapToChildren(5, 5, 5, 5);
        this.centerOnScreen();
      
        // Focus starts on Done, and the cancel button event below is aimed at this dialog so
        // receiveEvent sees kEvent_Cancel.
        setFocusedChild(deleteButton);                 
        
        // escape closes
        setCancelButtonEvent(new Event(this,  kEvent_Cancel, 0, 0, null)); 
    }
    
    public boolean receiveEvent(Event ev)
    {
        switch (ev.type)
        {
            case kCmd_CloseDialog:
                RingToneMenuItem item;
                // With nothing to delete getItem gives null, which mTarget takes as a cancel; the
                // dialog still hides and the success callback still fires.
                int selectedIndex = mMenu.getValue();
                item = (RingToneMenuItem) mMenu.getItem(selectedIndex);
                // send the selected menu item
                mTarget.sendEvent(new Event(mCallbackResult, 0, 0, item));
                hide();
                if (mEvents != null)
                {
                    if (mEvents.mSuccessCallback != null)
                    {
                        // send the success event
                        mEvents.mSuccessCallback.getListener().sendEvent(mEvents.mSuccessCallback);
                    }
                }
                return true;
            
            case kEvent_Cancel:
                // send nothing (null) 
                mTarget.sendEvent(new Event(mCallbackResult, 0, 0, null));
                if (mEvents != null)
                {
                    if (mEvents.mFailureCallback != null)
                    {
                        // send the failure event
                        mEvents.mFailureCallback.getListener().sendEvent(mEvents.mFailureCallback);
                    }
                }
            
            break;
        }
      
        // Events other than the two dialog events go straight to DialogWindow.
        return super.receiveEvent(ev);
    }
}
