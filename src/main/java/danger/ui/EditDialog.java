/*
 * Renames the custom-list item selected in a FolderEditor, reusing the AddDialog layout with the
 * name field prefilled and both the button and the back action set to kCmd_Edit.
 */
package danger.ui;

import danger.app.Event;
import danger.util.StringUtils;

class EditDialog extends AddDialog
{
MenuItem mItem;
String mOldName;
public boolean receiveEvent(Event event)
{
    switch(event.type)
    {
    case kCmd_Edit:
        // Only a non-empty name that differs ignoring case is sent; otherwise the dialog just
        // closes, and since back also sends kCmd_Edit, backing out still applies an edited name.
        if (!mOldName.equalsIgnoreCase(mName.getString()) && !StringUtils.isEmpty(mName.getString()))
        {
            // The editor receives the item's original event argument and the new name.
            Object[] args = new Object[2];
            args[0] = mItem.getEvent().argument;
            args[1] = mName.getString();
            sendEventToWindow(new Event(
                   mEditor,
                   kCmd_Edit,
                   0,
                   1,
                   args));
            mItem.setTitle(mName.getString());
        }
        hide();
        return true;
    default:
        return super.receiveEvent(event);
    }
}
    
EditDialog(String originalName, Bitmap bitmap, FolderEditor folderEditor)
{
    super(originalName, bitmap, folderEditor);
    MenuItem item = folderEditor.mCustomList.getSelectedItem();
    mOldName = item.getTitle();
    mItem = item;
    mName.setText(item.getTitle());
    mButton.setEvent(this, kCmd_Edit);
    setBackEvent(new Event(this, kCmd_Edit, 0, 0, null));
}
}
