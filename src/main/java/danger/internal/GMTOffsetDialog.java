package danger.internal;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

/**
 The UTC Offset setting dialog window.
 @see danger.ui.DialogWindow
 */
public class GMTOffsetDialog extends DialogWindow
implements SystemStrings, ResourceIDs {

   /** Button pushed event type */
   private static final int kEvent_Done = 1;

   /**
    * These margins are declared but the layout below uses only kDialogTopMargin.
    */
   private static final int kDialogLeftMargin = 0;
   private static final int kDialogRightMargin = 0;
   private static final int kDialogTopMargin = 2;

   /** typed event type constant identifying the done button pushed event */
   private int mEventType;
   
   /** Event listener for when the DONE button is pushed... */
   private Listener mDoneListener;

   private PopupMenu mOffsetPopup;

   private NumberEditor mOffsetEditor;


   protected void positionDialog() {
      centerOnScreen();
   }

   public boolean receiveEvent(Event event) {
      int eventType = event.type;
      switch ( eventType ) {
      // Type -10 goes to the superclass first. Only if it declines is a `what` of -3 treated as
      // Done; any other `what` is reported as unhandled.
      case -10:
         if ( !super.receiveEvent(event) )
            switch ( event.what ) {
            case -3:
               handleDone();
               break;
            default:
               return false;
            }
         return true;

      // This is the type the bottom frame button posts, so the button and the -3 path both end in
      // handleDone.
      case kEvent_Done:
         handleDone();
         return true;

      default:
         return super.receiveEvent(event);
      }
   }

   void handleDone() {
      // With no listener the dialog only hides. Otherwise the editor's current value is sent along
      // with mEventType.
      if ( mDoneListener != null )
         sendEventToWindow(new Event(mDoneListener, mEventType, 0,
                                     mOffsetEditor.getValue(), null));

      hide();
   }


   /**
    Create the dialog window.
    
    @param offset current UTC offset in hours
    @param doneListener the target that will receive the done button pushed event
    @param doneEvent the typed event type sent when the done button is pushed
    */
   public GMTOffsetDialog(int offset, Listener doneListener, int doneEvent) {
      super(true, 2);
      setTitle(ResourceDatabase.getSysString(-8000));
      // Registering itself routes the button's events to receiveEvent.
      setListener(this);
      mDoneListener = doneListener;
      mEventType = doneEvent;
      setAutoSize(false);
      setSize(230, 100);

      // The layout reads the content rect after the fixed 230x100 size is set.
      Rect r = getContentRect();
      int w = r.getWidth();
      int h = r.getHeight();

      StaticTextBox info = new StaticTextBox("");
      info.setPosition(r.left, r.top+kDialogTopMargin);
      info.setWidth(r.getWidth());
      info.setHasBorder(false);
      info.setAutoResize(true);
      info.setText(ResourceDatabase.getSysString(-8002));
      addChild(info);
      info.show();

      StaticText label = new StaticText(ResourceDatabase.getSysString(-8001));
      int labelGap = 10;
      // This puts the label's right edge at the content centre, e.g. 220 wide with a 60-pixel
      // label gives 50.
      int rightLabelX = (r.getWidth()/2) - label.getWidth();
      Layout.positionBelow(label, info, rightLabelX, labelGap);
      label.setFont(Font.findBoldSystemFont());
      label.setAlignment(1);
      addChild(label);
      label.show();

      // The editor's bounds are -12 and 13, and its value is what Done reports.
      NumberEditor offsetEditor = new NumberEditor(offset, -12, 13, false);
      mOffsetEditor = offsetEditor;
      Layout.positionToRight(offsetEditor, label, 1);
      Layout.alignVertical(offsetEditor, label);
      addChild(offsetEditor);
      offsetEditor.show();

      // the done button sends kEvent_Done
      setDefaultFrameButton(addBottomFrameButton(Strings.get(kRsrc_Done),
                                                 kEvent_Done, 0, null, 2));

      // Focus starts on the editor.
      setFocusedChild(offsetEditor);
   }
}
