/*
 * Holds a titled list of items in a Vector, an open flag, and open and closed icons that default
 * to the system folder bitmaps. The removal methods tell an attached FolderView to adjust its
 * selection; adding, sorting and edits made through getItemsList do not. The two comparators order
 * Folders by title, one ignoring case and one not.
 */
package danger.util;

import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.FolderView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Folder {
    /**
     * Both comparators cast their arguments to Folder, so any other element type throws
     * ClassCastException.
     */
    public static final Comparator CASE_INSENSITIVE_TITLE_COMPARATOR = new Folder.CaseInsensitiveTitleComparator();
    public static final Comparator TITLE_COMPARATOR = new Folder.TitleComparator();
    protected Bitmap mOpenIcon;
    protected Bitmap mClosedIcon;
    protected String mTitle;
    protected boolean mOpen;
    protected Vector mItems;
    public FolderView mFolderView;

    public void open() {
        this.mOpen = true;
    }

    public void close() {
        this.mOpen = false;
    }

    public boolean isOpen() {
        return this.mOpen;
    }

    public Object getItem(int index) {
        return this.mItems.elementAt(index);
    }

    public int getItemIndex(Object obj) {
        return VectorUtils.eqIndexOf(this.mItems, obj);
    }

    public int numItems() {
        return this.mItems.size();
    }

    /**
     * Returns the live Vector, not a copy; changes made through it skip the FolderView
     * notification.
     */
    public Vector getItemsList() {
        return this.mItems;
    }

    public void setTitle(String aTitle) {
        this.mTitle = aTitle;
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections that compare with
     * equals(Object) never call it. It requires the very same item Vector instance plus a title
     * match that ignores case; a null title on the argument throws.
     */
    public boolean equals(Folder aFolder) {
        return aFolder.mItems != this.mItems ? false : aFolder.mTitle.equalsIgnoreCase(this.mTitle);
    }

    public boolean equals(String aString) {
        return this.mTitle.equalsIgnoreCase(aString);
    }

    public void addItem(Object obj) {
        this.mItems.addElement(obj);
    }

    public void addItemSorted(Comparator comparator, Object obj) {
        VectorUtils.insertSorted(this.mItems, obj, comparator);
    }

    /**
     * adjustSelection runs after the Vector has changed, so the view sees the new contents.
     */
    public void removeAllItems() {
        this.mItems.removeAllElements();
        if (this.mFolderView != null) {
            this.mFolderView.adjustSelection();
        }

    }

    public void removeItem(Object obj) {
        VectorUtils.eqRemoveElement(this.mItems, obj);
        if (this.mFolderView != null) {
            this.mFolderView.adjustSelection();
        }
    }

    public void removeItemAt(int index) {
        this.mItems.removeElementAt(index);
        if (this.mFolderView != null) {
            this.mFolderView.adjustSelection();
        }

    }

    public void sort(Comparator comparator) {
        Collections.sort(this.mItems, comparator);
    }

    /**
     * Passing null restores the default open-folder bitmap instead of clearing the icon.
     */
    public void setOpenIcon(Bitmap aOpenIcon) {
        if (aOpenIcon == null) {
            this.mOpenIcon = Bitmaps.get(ResourceIDs.ID_OpenFolderIcon);
        } else {
            this.mOpenIcon = aOpenIcon;
        }

    }

    public Bitmap getOpenIcon() {
        return this.mOpenIcon;
    }

    public Bitmap getClosedIcon() {
        return this.mClosedIcon;
    }

    public void setClosedIcon(Bitmap aClosedIcon) {
        if (aClosedIcon == null) {
            this.mClosedIcon = Bitmaps.get(ResourceIDs.ID_ClosedFolderIcon);
        } else {
            this.mClosedIcon = aClosedIcon;
        }

    }

    /**
     * Loads the default icons; the constructor calls this first, so both icon fields start with
     * the default bitmaps.
     */
    private final void this_() {
        this.mOpenIcon = Bitmaps.get(ResourceIDs.ID_OpenFolderIcon);
        this.mClosedIcon = Bitmaps.get(ResourceIDs.ID_ClosedFolderIcon);
    }

    public Folder(String aTitle) {
        this_();
        this.mTitle = aTitle;
        this.mOpen = false;
        this.mItems = new Vector();
    }

    /**
     * Ordering depends only on the titles; a null title on either side throws
     * NullPointerException.
     */
    private static class CaseInsensitiveTitleComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Folder f1 = (Folder)o1;
            Folder f2 = (Folder)o2;
            return f1.getTitle().compareToIgnoreCase(f2.getTitle());
        }
    }

    private static class TitleComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Folder f1 = (Folder)o1;
            Folder f2 = (Folder)o2;
            return f1.getTitle().compareTo(f2.getTitle());
        }
    }
}
