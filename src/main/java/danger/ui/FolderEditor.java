/*
 * Shows a window for managing a list of custom entries, placed in a FoldersView below a header
 * view and a static list. Menu items, keys and widget presses post commands back to this window.
 * receiveEvent handles each command in two phases: with zero data it opens a dialog or a
 * confirmation, and with nonzero data it forwards the event argument to the listener, using the
 * command numbers given to setEvents. setCustomList must be called before menu, key or widget
 * handling, because those paths dereference mCustomList.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

public class FolderEditor extends ScreenWindow {
  static final int kDivider1 = 1;

  /**
   * Positions in the action menu in the order the constructor builds it: Done, divider, New,
   * Discard.
   */
  static final int kMenu_AddEntry = 2;
  static final int kMenu_DeleteEntry = 3;

  static final int kCmd_AddEntry = 1;
  static final int kCmd_EditEntry = 2;
  static final int kCmd_DeleteEntry = 3;
  static final int kCmd_Done = 4;

  FoldersView mView;
  View mHeaderView;
  ListView mStaticList;
  ListView mCustomList;

  String mItemName;
  String mPluralName;
  Bitmap mIcon;
  boolean mAutoText;
  boolean mAutoCap;
  int mMaxCustomItems;

  TextInputFilter mNameFilter;

  protected Listener mListener;
  int mAddCommand;
  int mEditCommand;
  int mDeleteCommand;

  public void adjustActionMenuState() {
    Menu menu = getActionMenu();
    MenuItem item;

    // Discard needs a selected custom entry, because displayDeleteDialog reads its title and
    // argument.
    if (mCustomList.getSelectedItem() == null) {
      menu.getItem(kMenu_DeleteEntry).disable();
    } else {
      menu.getItem(kMenu_DeleteEntry).enable();
    }

    item = menu.getItem(kMenu_AddEntry);
    int size = mCustomList.itemCount();
    // New is allowed only while there is room left; for example, with mMaxCustomItems 5 and 5
    // entries, it is disabled.
    if (size < mMaxCustomItems) {
      item.enable();
    } else {
      item.disable();
    }
  }

  /*
   * Initialization
   */

  /** Sets the header view. The header view does not accept focus. */
  public void setHeaderView(View view) {
    mHeaderView = view;
    mHeaderView.setAcceptFocus(false);
    // Each setter re-runs init with all three parts, so they may be set in any order; parts not
    // yet set are passed as null.
    mView.init(mHeaderView, mStaticList, mCustomList);
  }

  /** Sets the list of static items. This list does not accept focus. */
  public void setStaticList(ListView list) {
    mStaticList = list;
    mStaticList.setAcceptFocus(false);
    mView.init(mHeaderView, mStaticList, mCustomList);
  }

  /** Sets the list of custom items. */
  public void setCustomList(ListView list) {
    mCustomList = list;
    mView.init(mHeaderView, mStaticList, mCustomList);
  }

  /*
   * Super overrides
   */

  public boolean eventWidgetUp(int what, Event event) {
    switch (what) {
      case -3:
        hide();
        return true;

      case -2:
        {
          MenuItem item = mCustomList.getSelectedItem();
          // With no selected entry, this case falls through to the superclass instead of returning
          // true.
          if (item == null) break;
          sendEventToWindow(new Event(this, kCmd_EditEntry));
        }
        return true;
    }

    return super.eventWidgetUp(what, event);
  }

  public boolean eventKeyUp(char key, Event event) {
    MenuItem item = mCustomList.getSelectedItem();
    // Keys act only on a selected custom entry; otherwise the key is reported as unhandled.
    if (item == null) return false;

    switch (key) {
      case '\b':
        // Event type 3 arrives in receiveEvent as kCmd_DeleteEntry with zero data, which opens the
        // confirmation.
        sendEventToWindow(new Event(this, kMenu_DeleteEntry));
        return true;

      case '\r':
        sendEventToWindow(new Event(this, kMenu_AddEntry));
        return true;
    }

    return false;
  }

  /*
   * Event handling
   */

  public boolean receiveEvent(Event event) {
    switch (event.type) {
      case kCmd_AddEntry:
        // Zero data means the command came from the menu or a key, so a dialog is opened; nonzero
        // data means a dialog has already finished, so the listener is told.
        if (event.data == 0) {
          new AddDialog(Strings.get(SystemStrings.kRsrc_New) + ' ' + mItemName, mIcon, this).show();
        } else {
          sendEventToWindow(new Event(mListener, mAddCommand, 0, 0, event.argument));
        }

        // Focus returns to the custom list so that the new or affected entry can be selected.
        mView.setFocusedChild(mCustomList);
        return true;

      case kCmd_EditEntry:
        if (event.data == 0) {
          new EditDialog(Strings.get(SystemStrings.kRsrc_Edit) + ' ' + mItemName, mIcon, this).show();
        } else {
          sendEventToWindow(new Event(mListener, mEditCommand, 0, 0, event.argument));
        }
        return true;

      case kCmd_DeleteEntry:
        if (event.data == 0) {
          displayDeleteDialog();
        } else {
          // If the delete was confirmed
          sendEventToWindow(new Event(mListener, mDeleteCommand, 0, 0, event.argument));
        }
        return true;

      case kCmd_Done:
        hide();
        return true;
    }

    return super.receiveEvent(event);
  }

  /*
   * Interface related methods
   */

  public void setListener(Listener listener) {
    mListener = listener;
  }

  public void setEvents(int add, int edit, int delete) {
    mAddCommand = add;
    mEditCommand = edit;
    mDeleteCommand = delete;
  }

  public void setMaxCustomItems(int maxItems) {
    mMaxCustomItems = maxItems;
  }

  public void setItemInputFilter(TextInputFilter filter) {
    mNameFilter = filter;
  }

  void displayDeleteDialog() {
    MenuItem item = mCustomList.getSelectedItem();

    // Assumes an entry is selected; a null item would throw here.
    String message = StringFormat.fromRsrc(SystemStrings.kRsrc_FolderEditorDeleteMessage, item.getTitle());
    AlertWindow alert = new AlertWindow(1, message, false);
    alert.setTitle(Strings.get(SystemStrings.kRsrc_Discard) + ' ' + mItemName);
    alert.setBitmap(Bitmaps.get(ResourceIDs.ID_ICON_STOP));
    alert.addButton(Strings.get(SystemStrings.kRsrc_Cancel), 0, 0, null, kCmd_DeleteEntry);
    // The Discard button carries the data value 1 and the selected entry's event argument, so
    // confirming returns to receiveEvent on the forwarding branch.
    alert.addButton(Strings.get(SystemStrings.kRsrc_Discard), kCmd_DeleteEntry, 1, item.getEvent().argument);
    alert.setListener(this);
    alert.show();
  }

  /*
   * Text autocap attributes
   */

  public final void setAutoText(boolean mode) {
    mAutoText = mode;
  }

  public final void setAutoCap(boolean mode) {
    mAutoCap = mode;
  }

  /*
   * Initialization
   */
  private final void initDefaults() {
    mAutoCap = true;
    // This large cap leaves adding effectively unlimited unless setMaxCustomItems lowers it.
    mMaxCustomItems = 99999;
  }

  public FolderEditor(String itemName, String pluralName, Bitmap bitmap) {
    // Runs before the menu and view are built, so setters called afterwards override these
    // defaults.
    initDefaults();
    // create the menu
    Menu menu = getActionMenu();
    setTitle(pluralName);
    setIcon(bitmap);
    mItemName = itemName;
    mPluralName = pluralName;
    mIcon = bitmap;
    menu.addItem(Strings.get(SystemStrings.kRsrc_Done), kCmd_Done, 0, null, this).setShortcut('\002');
    menu.addDivider();
    menu.addItem(Strings.get(SystemStrings.kRsrc_New) + ' ' + itemName + "\u2026", kCmd_AddEntry, 0, null, this)
        .setShortcut('N');
    menu.addItem(Strings.get(SystemStrings.kRsrc_Discard) + '\u2026', kCmd_DeleteEntry, 0, null, this)
        .setShortcut('\b');

    mView = new FoldersView();
    mView.setPosition(0, 0);
    mView.setActualSize(getWidth(), getHeight());
    addChild(mView);
    // The header and both lists are still null here; the setters call init again once they are
    // supplied.
    mView.init(mHeaderView, mStaticList, mCustomList);
    mView.show();
    setFocusedChild(mView);
  }
}
