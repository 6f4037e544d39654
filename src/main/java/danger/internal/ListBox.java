package danger.internal;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Control;
import danger.ui.Font;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

import java.util.Vector;

/**
 A ListBox style widget. Provides functionality like drawing the ListBox
 as well as user input such as selecting items in the box. This ListBox
 implementation allows for scrolling.
*/
public class ListBox extends Control {

   private static final int kFrameSize     = 2; // the size of the frame in pixels
   private static final int kShadowSize    = 1; // the size of the shadow in pixels,
   private static final int kTopMargin     = 2; // margin between the top of the list and the first item
	
   private static final int kFrameArcSize      = 5;
   private static final int kSelectionArcSize  = 3;

   private static final int kItemGap = 2;

   /** true if this list box can have more than one item checked */
   private boolean mMultiSelect;

   /** true if the hilite in the list box is active */
   private boolean mActive;

   private boolean mTruncateOKToEllipsize;

   private boolean mEnablePrefixHilite;

   /** number of pixels to indent the item text from the left edge */
   private int mTextOffset;

   private int mIndicatorWidth;

   /** the number of pixels tall each line is */
   private int mLineHeight;

   /** the number of pixels tall a divider is */
   private int mDividerHeight;

   /** the max number of list items that can be displayed at one time */
   private int mNumDisplayLines;

   /**
    The index of the current item that is selected by the user with arrow keys...
    */
   private int mCurrentSelection;

   private int mFlags;

   private Vector mItems;

   private Bitmap mCheckedIcon; // the check mark icon


   /** Set whether the user should be able to select more than one item at a time */
   public void setMultiSelect(boolean b) { mMultiSelect = b; }
   /** Return true if the user should be able to select more than one item at a time */
   public boolean isMultiSelect() { return mMultiSelect; }

   /**
    Set the size of the list box and recompute the number of visible lines.
    
    @param width the width of the list box
    @param height the height of the list box
    */
   public void setSize(int width, int height) {
      if ( getWidth() != width || getHeight() != height ) {
         super.setSize(width, height);
         // recompute this number
         mNumDisplayLines = height / mLineHeight;
      }
   }


   public final void paint(Pen p) {
      // fill the background
      p.setColor(getBackgroundColor());
      p.fillRect(0, 0, getWidth(), getHeight());

      // draw the frame
      drawFrame(p);

      // draw any menu items
      drawItems(p);

      // the focus box is drawn over the idle box
      if ( isFocused() )
         drawFocusBox(p);
   }


   /**
    Draw the frame of the ListBox
    */
   public void drawFrame(Pen p) {
      Rect r = getBounds();
      if ( mSuperFocusMode )
         drawIdleBox(p, r);
      else if ( getHasBorder() ) {
         if ( isFocused() )
            drawFocusBox(p, r);
         else
            drawIdleBox(p, r);
      }
   }

   /**
    Draw the items in the menu.
    */
   public void drawItems(Pen p) {
      Rect r = getBounds();

      Font menuFont = mStyle.getMenuFont(true);
      int checkMarkOffset = getCheckMarkOffset();

      p.setFont(menuFont);
      
      int firstEntry = getFirstVisibleEntry();
      if ( firstEntry < 0 ) firstEntry = 0; // this makes a list box show the first items by default
      int lastEntry = firstEntry + mNumDisplayLines;
      if ( lastEntry > mItems.size() )
         lastEntry = mItems.size();

      // offset the first line past the frame and the top margin
      r.top += kFrameSize;
      r.top += kTopMargin;
      r.bottom = r.top + mLineHeight;

      for (int i=firstEntry ; i<lastEntry ; i++) {
         MenuItem item = (MenuItem) mItems.elementAt(i);

         if ( item.isDivider() ) {
            p.setColor(12303291);
            drawDivider(p, r);
            r.translate(0, mDividerHeight);
            continue;
         }

         boolean enabled = !isItemDisabled(i);
         boolean selected = false;
         if (enabled && isMenuItemSelected(i)) // item selected?
            selected = true;

         if (selected)
            drawSelection(p, r);

         drawMenuItem(p, r, item, menuFont, checkMarkOffset, enabled, selected);

         r.translate(0, mLineHeight);
      }
      p.setColor(0);

      Rect bounds = getBounds();

      // draw the scroll up arrow if we need it...
      if (firstEntry != 0)
         drawUpArrow(p, bounds);

      // draw the scroll down arrow if we need it...
      if (mItems.size() != lastEntry)
         drawDownArrow(p, bounds);
   }


   public void drawFocusBox(Pen p) {
      Rect r = getBounds();

      p.setColor(mStyle.getFrameColor(isFocused()));

      r.inset(-1);

      r.right--;
      r.bottom--;

      // top edge
      p.drawLine(r.left+1, r.top, r.right-1, r.top);

      // left edge
      p.drawLine(r.left, r.top+1, r.left, r.bottom-1);

      // bottom edge
      p.drawLine(r.left+1, r.bottom, r.right-1, r.bottom);

      // right edge
      p.drawLine(r.right, r.top+1, r.right, r.bottom-1);
   }

   /** Draw a single menu item. */
   void drawMenuItem(Pen p, Rect r, MenuItem item, Font menuFont, int checkMarkOffset,
                     boolean drawActive, boolean selected) {
      int maxWidth = getWidth() - mTextOffset - kFrameSize - kShadowSize - kItemGap;
      
      p.setColor(mStyle.getLabelColor(drawActive, selected));

      drawMenuText(p, r.left+mTextOffset, r.top + menuFont.getAscent(), item.getTitle(),
                   maxWidth, menuFont, drawActive);

      if (item.isChecked()) {
         p.drawBitmap(r.left+checkMarkOffset,
                      (r.top+r.bottom)/2 - mCheckedIcon.getHeight()/2,
                      mCheckedIcon, selected);
      }

      int textRightMargin = 2;
      item.drawShortcut(p, mStyle, r, textRightMargin, selected);
   }


   private final void drawMenuText(Pen p, int startx, int baseline, String s, int maxPixels,
                                   Font menuFont, boolean active) {
      s = StringUtils.truncate(s, maxPixels, menuFont, 2);
      p.setFont(mStyle.getMenuFont(active));
      p.drawText(startx, baseline, s);
   }


   void drawUpArrow(Pen p, Rect bounds) {
      Bitmap b = Bitmaps.get(ResourceIDs.ID_TextArrowUp);

      int x = (bounds.getWidth() - b.getWidth()) / 2;
      p.drawBitmap(bounds.left+x, bounds.top + kFrameSize, b);
   }


   void drawDownArrow(Pen p, Rect bounds) {
      Bitmap b = Bitmaps.get(ResourceIDs.ID_TextArrowDown);

      int width = b.getWidth();
      int height = b.getHeight();

      int x = (bounds.getWidth() - width) / 2;
      p.drawBitmap(bounds.left+x, bounds.bottom - height - 4, b);
   }

   void drawDivider(Pen p, Rect r) {
      int x1 = r.left+kFrameSize+kItemGap;
      int x2 = r.right-7;

      int y = r.top+mDividerHeight/2;
      p.setColor(10066329);
      p.drawLine(x1, y, x2, y);
   }


   void drawSelection(Pen p, Rect r) {
      if (!mActive) return;

      r.left += kFrameSize;
      r.right -= kFrameSize;

      p.setColor(mStyle.getColor(30));
      p.fillRoundRect(r, kSelectionArcSize, kSelectionArcSize);

      r.left -= kFrameSize;
      r.right += kFrameSize;
   }


   int getCheckMarkOffset() { return kFrameSize; }


   /** Return the index of the first visible entry. */
   int getFirstVisibleEntry() {
      int maxEntry = mItems.size();
      int firstEntry = 0;
      
      if (!mActive) {
         for (int i=0 ; i<maxEntry ; i++) {
            if (isItemChecked(i)) {
               firstEntry = i;
               break;
            }
         }
         
         // check if we need to shift up
         if (firstEntry+mNumDisplayLines/2 >= maxEntry)
            firstEntry = maxEntry-mNumDisplayLines;
      } else {
         if (mCurrentSelection <= mNumDisplayLines/2)
            firstEntry = 0;
         else if (mCurrentSelection+mNumDisplayLines/2 >= maxEntry)
            firstEntry = maxEntry-mNumDisplayLines;
         else
            firstEntry = mCurrentSelection-mNumDisplayLines/2;
      }

      return firstEntry;
   }

   /** Return true if the item at index <i>index</i> is disabled */
   public final boolean isItemDisabled(int index) {
      MenuItem item = getItemAt(index);

      if (item == null) return false;

      return item.isDisabled();
   }


   public void takeFocus(boolean direction) {
      super.takeFocus(direction);

      if (!mSuperFocusMode) {
         // selection starts at the top, or bottom
         int i = 0;
         if (!direction) // start at the bottom
            i = mItems.size()-1;

         mCurrentSelection = i;
         mActive = true;
      }
   }

   public void loseFocus() {
      // turn off any selection
      if (!mSuperFocusMode)
         mCurrentSelection = -1;

      super.loseFocus();
   }

   // event handling implementation

   public boolean eventWidgetDown(int evWhat, Event ev) {
      switch (evWhat) {
      case -10:
      case -8:
      case -1:
         if (mActive) {
            if (advanceHilite(ev.getWheelCount()))
               return true;
            else if (mSuperFocusMode)
               return true;
         }
         break;

      case -6:
         if (mActive) {
            if (reverseHilite(ev.getWheelCount()))
               return true;
            else if (mSuperFocusMode)
               return true;
         }
         break;

      case -12:
         if (mActive) {
            selectLastEnabledItem();
            return true;
         }
         break;
      }

      boolean b = false;
      
      if (!mSuperFocusMode)
         b = super.eventWidgetDown(evWhat, ev);
      
      return b;
   }


   private final boolean dismissAndHandleButtonShortcut(char shortCut) {
      deactive(false);
      return processShortcut(shortCut);
   }
   
   
   public boolean eventWidgetUp(int evWhat, Event ev) {
      switch (evWhat) {
      case -10:
      case -1:
         if (mActive) {
            if (reverseHilite(ev.getWheelCount()))
               return true;
            else if (mSuperFocusMode)
               return true;
         }
         break;

      case -7:
         if (mActive) {
            return dismissAndHandleButtonShortcut('\u0004');
         }
         break;

      case -5:
         if (mActive) {
            return dismissAndHandleButtonShortcut('\u0003');
         }
         break;

      case -4:
         if (mActive) {
            deactive(false);
            return true;
         }
         break;

      case -2:
         if (mActive) {
            select();
            return true;
         } else {
            mCurrentSelection = mValue;
            mActive = true;
            invalidate();
         }
         break;

      case -11:
         if ( mActive ) {
            selectFirstEnabledItem();
            return true;
         }

      case -3:
         if ( mActive && mSuperFocusMode ) {
            deactive(false);
            return true;
         }
      }

      boolean b = false;

      if ( !mSuperFocusMode )
         b = super.eventWidgetUp(evWhat, ev);

      return b;
   }

   
   public boolean eventKeyDown( char key, Event event ) {
      if ( mEnablePrefixHilite ) {
         handlePrefixHilite(key);
         return true;
      }
      return false;
   }

   public boolean eventKeyUp( char key, Event evt ) {
      final int keyCode = key;

      // the null character is ignored
      if ( keyCode < 0x01 ){
         return false;
      }

      if ( '\r' == key ) {
         if (!mActive) {
            mCurrentSelection = mValue;
            mActive = true;
            invalidate();
         } else
            select();
         return true;
      }

      return processShortcut( key );
   }


   public boolean eventShortcut(char keyCode) {
      processShortcut(keyCode);
      return true;
   }


   /**
    Enable prefix searching: a pressed key hilites the next item whose
    title starts with that character.
    */
   public final void enablePrefixHilite(boolean b) {
      mEnablePrefixHilite = b;
   }

   private final void handlePrefixHilite(char c) {
      int lastIndex = -1; // last menu item with matching prefix
      int firstIndex = -1; // first menu item with matching prefix
      int maxEntry = mItems.size();
      // a lower case key also matches upper case titles
      boolean lowerCase = Character.isLowerCase(c);
      if ( lowerCase )
         c = Character.toLowerCase(c);

      // Do a quick scan to see if there is any match at
      // all.  This allows us to short circuit the main search loop,
      // and to know what to pick if no search picks anything.
      for ( int i=maxEntry-1 ; i>=0 && lastIndex==-1 ; i-- ) {
         MenuItem item = (MenuItem) mItems.elementAt(i);
         if ( item.isDivider() ) continue;

         char itemC = item.getTitle().charAt(0);
         if ( lowerCase )
            itemC = Character.toLowerCase(itemC);
         
         if ( itemC==c )
            lastIndex = i;
      }

      // no match at all => exit now
      if ( lastIndex == -1 )
         return;
      
      // scan through the menu for prefixed menu items
      // starting with the the first menu item and wrapping if necessary
      for ( int i=0 ; i<maxEntry ; i++ ) {
         MenuItem item = (MenuItem) mItems.elementAt(i);
         if ( item.isDivider() ) continue;

         char itemC = item.getTitle().charAt(0);
         if ( lowerCase )
            itemC = Character.toLowerCase(itemC);
         
         if ( itemC==c ) {
            if ( firstIndex == -1 )
               firstIndex = i;
            int newSelection = mCurrentSelection;
            if ( i > mCurrentSelection )
               newSelection = i;
            else if ( i == lastIndex )
               newSelection = firstIndex;
            if ( mCurrentSelection != newSelection ) {
               mCurrentSelection = newSelection;
               invalidate();
               selectionChanged();
               return;
            }
         }
      }
   }


   private final boolean processShortcut(char keyCode) {
      if (matchAndDispatchShortcut(keyCode)) {
         deactive(true);
         return true;
      }
      return false;
   }


   public boolean matchAndDispatchShortcut(char keyCode) { return false; }


   protected boolean advanceHilite(int wheelTicks) {
      boolean changed = false;

      int maxEntry = mItems.size();
      int firstEntry = Math.clamp(mCurrentSelection + wheelTicks, 0, maxEntry - 1);

      int oldSelection = mCurrentSelection;

      for (int i=firstEntry ; i<maxEntry ; i++) {
         MenuItem item = (MenuItem) mItems.elementAt(i);

         if ( !item.isDivider() && !item.isDisabled() ) {
            mCurrentSelection = i;
            break;
         }
      }
      
      if (oldSelection != mCurrentSelection)
         changed = true;
      
      if (changed) {
         invalidate();
         selectionChanged();
      }
      
      return changed;
   }


   protected boolean reverseHilite(int wheelTicks) {
      boolean changed = false;

      int firstEntry = Math.clamp(mCurrentSelection - wheelTicks, 0, mItems.size() - 1);

      int oldSelection = mCurrentSelection;

      for (int i=firstEntry ; i>=0 ; i--) {
         MenuItem item = (MenuItem) mItems.elementAt(i);

         if ( !item.isDivider() && !item.isDisabled() ) {
            mCurrentSelection = i;
            break;
         }
      }
      
      if (oldSelection != mCurrentSelection)
         changed = true;
      
      if (changed) {
         invalidate();
         selectionChanged();
      }
      
      return changed;
   }


   /**
    The mCurrentSelection item has just been changed to a new value. Send
    the selection changed event to the specified listener with the specified type
    */
   private final void selectionChanged() {
      if ( mSelectionChangedEventListener != null )
         new Event(mSelectionChangedEventListener, mSelectionChangedEventType, 0).sendToTarget();
   }

   void selectLastEnabledItem() {
      int maxEntry = mItems.size();
      for (int i=maxEntry-1 ; i>=0 ; i--) {
         MenuItem item = (MenuItem) mItems.elementAt(i);

         if ( !item.isDivider() && !item.isDisabled() ) {
            mCurrentSelection = i;
            break;
         }
      }
      invalidate();
   }

   void selectFirstEnabledItem() {
      int maxEntry = mItems.size();
      for (int i=0 ; i<maxEntry ; i++) {
         MenuItem item = (MenuItem) mItems.elementAt(i);

         if ( !item.isDivider() && !item.isDisabled() ) {
            mCurrentSelection = i;
            break;
         }
      }
      invalidate();
   }


   void select() {
      checkItem(mCurrentSelection);
      invalidate();
      selectionChanged();
   }


   /** set the value */
   public void setValue(int value) {
      super.setValue(value);
      mCurrentSelection = value;
   }


   public final void deactive(boolean dismiss) {
      if (-1 != mCurrentSelection) mValue = mCurrentSelection;
      mActive = false;
      invalidate();
   }


   public void checkItem(int index) {
      MenuItem item = getItemAt(index);

      if (item == null) return;

      if (!mMultiSelect) {
         // If we're in single-selection mode, we clear any
         // previous selection.
         if (!item.isChecked()) {
            uncheckAll();
            item.check();
         }
      } else {
         // In multi-selection mode, we behave as a checkbox
         if (!item.isChecked())
            item.check();
         else
            item.uncheck();
      }
   }


   /** Return the item at the specified <i>index</i> in the menu. */
   public final MenuItem getItemAt(int index) {
      if (index < 0) return null;
      
      if (index >= mItems.size()) return null;
      
      return (MenuItem) mItems.elementAt(index);
   }
   

   boolean isMenuItemSelected(int index) {
      boolean selected = false;

      if (mActive && index == mCurrentSelection)
         selected = true;

      return selected;
   }


   /** Return true if the item at index <i>index</i> is checked */
   public final boolean isItemChecked(int index) {
      MenuItem item = getItemAt(index);

      if (item == null) return false;

      return item.isChecked();
   }


   /** Uncheck all the items in the menu */
   public final void uncheckAll() {
      int size = mItems.size();
      for (int i=0 ; i<size ; i++) {
         MenuItem item = (MenuItem) mItems.elementAt(i);

         if (item.isChecked()) // item selected?
            item.uncheck();
      }
   }

   public final MenuItem addItem(String title) {
      return addItem(new MenuItem(title));
   }

   /**
    Add a named menu item.
    */
   public MenuItem addItem(MenuItem item) {
      mItems.addElement(item);

      // set to first item if there was no selection in the list
      if (-1 == mValue)
         mValue = 0;

      return item;
   }

   public final void removeAllItems() {
      mItems.removeAllElements();
      mValue = -1;
   }

   public int itemCount() {
      return mItems.size();
   }


   public void setSuperFocusMode( boolean b ) { mSuperFocusMode = b; }

   private boolean mSuperFocusMode;

   private Listener mSelectionChangedEventListener;
   private int mSelectionChangedEventType;

   /**
    Set the event listener that is notified when the mCurrentSelection item has
    been changed.
    
    @param listener the Listener that handles the event, or null for none
    @param eventType the Event type to send to the listener
    */
   public void setSelectionChangedEvent(Listener listener, int eventType) {
      mSelectionChangedEventListener = listener;
      mSelectionChangedEventType = eventType;
   }


   /** A new list box starts in super focus mode. */
   private final void initSuperFocusMode() { mSuperFocusMode = true; }

   
   public ListBox() {
      initSuperFocusMode();

      Font menuFont = mStyle.getMenuFont(true);
      
      mItems = new Vector();
      mLineHeight = 1 + menuFont.getAscent() + menuFont.getDescent();
      mDividerHeight = 2;
      mCheckedIcon = Bitmaps.get(ResourceIDs.ID_CheckMark);
      mIndicatorWidth = mCheckedIcon.getWidth();
      mTextOffset = getCheckMarkOffset() + mIndicatorWidth + 1 /* pixel gap */;
      
      setHasBorder(true);
   }
}
