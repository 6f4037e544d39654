package danger.app;

import danger.system.Settings;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.ImageCodec;
import danger.ui.ImmutableBitmap;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;
import danger.util.ByteArray;
import danger.util.LocaleUtils;
import danger.util.Lzss;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Abstract storage for a collection of resources.
 */
public abstract class ResourceDatabase implements AppResources
{
    /**
     * Indexes into the five-int file header that init reads from byte 0.
     */
    static final int kHdrMagic = 0;
    static final int kHdrTocLen = 1;
    static final int kHdrSize = 2;
    /**
     * Header slots other than kHdrTocLen are not read by this class.
     */
    static final int kHdrFlags = 3;
    static final int kHdrTocCount = 4;
                                        // slots in TOC entry
    static final int kID = 0;
    static final int kSize = 1;
    static final int kOffset = 2;

    /**
     * The low 24 bits of an entry's size slot are the byte length. Bit 24 (RSRC_COMPRESSED) and
     * any higher bits are flags and must be masked off before use.
     */
    static final int kSizeMask = 0xffffff;

    /**
     * Every getSys* method and flush dereference this directly, so it must be set before any of
     * them is called.
     */
    static ResourceDatabase sSystemDB;

    /**
     * Constant for getResource(). Resource type is a string
     */
    public static final int RSRC_STRING = 1;

    /**
     * Constant for getResource(). Resource type is
     * a bitmap (image)
     */
    public static final int RSRC_BITMAP = 2;

    /**
     * Constant for getResource(). Resource type is a sound
     */
    public static final int RSRC_SOUND = 3;

    /**
     * Constant for getResource(). Resource type is a sequence.
     */
    public static final int RSRC_SEQUENCE = 4;

    /**
     * Constant for getResource(). Resource type is a menu.
     */
    public static final int RSRC_MENU = 7;

    /**
     * Constant for getResource(). Resource type is a
     * string table (i.e. key-value string collection)
     */
    public static final int RSRC_STRINGTABLE = 8;

    /**
     * Constant for getResource(). Resource type is an alert
     */
    public static final int RSRC_ALERT = 9;

    /**
     * Constant for getResource(). Resource type is a dialog
     */
    public static final int RSRC_DIALOG = 10;

    /**
     * Constant for getResource(). Resource type is a
     * RSRC_SCREEN.
     */
    public static final int RSRC_SCREEN = 11;

    /**
     * Constant for getResource(). Resource type is a string array
     */
    public static final int RSRC_STRING_ARRAY = 12;

    /**
     * Constant for getResource(). Resource type is a bitmap array
     */
    public static final int RSRC_BITMAP_ARRAY = 13;


    /**
     * Resource is compressed
     */
    public static final int RSRC_COMPRESSED = (1 << 24);

    /**
     * A sequence of type groups, each laid out as [type, count, then count entries of (id,
     * size|flags, offset)]. Entries within a group must be sorted by ascending id for
     * findItemEntry's binary search.
     */
    int[] mToc;
    CacheStub mCache;
    protected ResourceDatabase mNext;

	/**
	 * Maps a locale string (string resource -1007) to its database. It includes children that were
	 * not linked into the chain.
	 */
	private Hashtable mAllResources;		// hash of all known locales

    protected void init()
    {
        // collect header
        int [] hdr = new int [5];
        // Sizes passed to getInts and getBytes are in bytes. The header is 5 ints, which is 20
        // bytes.
        getInts(hdr, 0, 5 * 4);
        // collect toc
        int length = hdr[kHdrTocLen];
        // kHdrTocLen counts ints, not bytes. For example, a length of 8 is one type group with 2
        // entries (2 + 2*3), read as 32 bytes starting at byte 20.
        mToc = new int[length];
        getInts(mToc, 5 * 4, length * 4);
    }

    abstract String mkstring(int offset, int length);

    /**
     * returns the string associated with an id.
     * this looks in the string table.
     *
     * @param	resid id of string to fetch
     */
    public String getString(int resid)
    {
        // On a miss, the lookup falls through to the next database in the chain. At the end of the
        // chain mNext is null, the NullPointerException is caught, and the null result is
        // returned.
        String result = mCache.getString(resid);
        if (result == null)
        {
            try
            {
                return mNext.getString(resid);
            }
            catch (NullPointerException e) {}
        }
        return result;
    }

    String _getString(int resid)
    {
        // This searches only this database, with no chain fallthrough. Index 0 means not found.
        int index = findItemEntry(RSRC_STRING, resid);
        if (index == 0) return null;
        return mkstring(mToc[index+kOffset], mToc[index+kSize] & kSizeMask);
    }

    /**
     * returns the sysstring associated with an id.
     *
     * @param	resid	id of string to fetch
     */
    public static String getSysString(int resid)
    {
        return sSystemDB.getString(resid);
    }

	/**
	 * returns the string array associated with an id.
	 *
	 * @param	resid id of string to fetch
	 */
    public String[] getStringArray(int resid)
    {
        // Layout: an int count, then for each string an int byte length followed by that many
        // UTF-8 bytes. For example, {"ab","c"} takes 4 + (4+2) + (4+1) = 15 bytes.
        byte[] bytes = getResourceBytes(RSRC_STRING_ARRAY, resid);
        if (bytes == null)
        {
            return null;
        }
        int cursor = 0;
        int count = ByteArray.readInt(bytes, cursor);
        cursor += 4;
        String[] cmd = new String[count];
        for (int n = 0; n < count; n++)
        {
            int length = ByteArray.readInt(bytes, cursor);
            cursor += 4;
            try
            {
                cmd[n] = new String(bytes, cursor,
                                    length, "UTF8");
            }
            catch (UnsupportedEncodingException x) {
                cmd[n] = "";
            }
            cursor += length;
        }
        return cmd;
    }

    /**
     * returns the string array associated with an id.
     *
     * @param	resid id of string array to fetch
     */
    public static String[] getSysStringArray(int resid)
    {
        return sSystemDB.getStringArray(resid);
    }

    byte[] getResourceBytes(int type, int resid)
    {
        int index = findItemEntry(type, resid);
        if (index == 0) {
            try
            {
                // This database lacks the entry, so the chain is asked. A null mNext ends the
                // chain with null.
                return mNext.getResourceBytes(type, resid);
            }
            catch (NullPointerException e) {}
            return null;
        }
        int sizeflags = mToc[index+kSize];
        int offset = mToc[index+kOffset];
        if ((sizeflags & RSRC_COMPRESSED) == 0)
        {
            byte[] data = new byte[sizeflags & kSizeMask];
            getBytes(data, offset, sizeflags & kSizeMask);
            return data;
        }
        // compressed: header holds the method (0 = LZSS) and the decompressed length
        int[] header = new int[2];
        getInts(header, offset, 2 * 4);
        // An unknown method returns null without consulting the rest of the chain.
        if (header[0] != 0)
            return null;

        // The stored size includes the 8-byte header, so a stored size of 108 leaves 100
        // compressed bytes.
        int length = (sizeflags & kSizeMask) - (2 * 4);
        int decompLength = header[1];
        byte[] data = new byte[decompLength];
        byte[] compr = new byte[length];
        getBytes(compr, offset + (2 * 4), length);
        Lzss.decode(compr, length, data);
        return data;
    }

    /**
     * returns the bitmap associated with an id.
     * this looks in the bitmap table.
     *
     * @param	resid id of bitmap to fetch
     */
    public Bitmap getBitmap(int resid)
    {
        Bitmap result = mCache.getBitmap(resid);
        if (result == null)
        {
            try
            {
                return mNext.getBitmap(resid);
            }
            catch (NullPointerException e) {}
        }
        return result;
    }

    /**
     * returns the sysbitmap associated with an id.
     *
     * @param	resid id of bitmap to fetch

     */
    public static Bitmap getSysBitmap(int resid)
    {
        return sSystemDB.getBitmap(resid);
    }

    Bitmap _getBitmap(int resid)
    {
        // get bytes, and decode
        int index = findItemEntry(RSRC_BITMAP, resid);
        if (index == 0) return null;
        int size = mToc[index+kSize] & kSizeMask;
        byte[] png_data = new byte[size];
        getBytes(png_data, mToc[index+kOffset], size);
        return ImageCodec.decodePNG(png_data);
    }

    /**
     * returns the menu associated with an id.
     * this looks in the menu table.
     *
     * @param	resid id of menu to fetch
     */
    public Menu getMenu(int resid)
    {
        return getMenu(resid, null);
    }

    /**
     * returns the menu associated with an id.
     * this looks in the menu table.
     *
     * @param	resid id of menu to fetch
     * @param	listener events for this menu shall be sent to this
     * listener. can be null not null for command keys to work. note
     * events are sent on the screen handler thread.
     */
    public Menu getMenu(int resid, Listener listener)
    {
        return getMenu(resid, listener, null);
    }

    /**
     * returns the menu associated with an id.
     * this looks in the menu table.
     *
     * @param	resid id of menu to fetch
     * @param	listener events for this menu shall be sent to this
     * listener. can be null not null for command keys to work. note
     * events are sent on the screen handler thread.
     * @param	containingWindow a window to use for constructing
     * listeners. you can safely pass null.
     */
    protected Menu getMenu(int resid, Listener listener,
                           Window containingWindow)
    {
        // If the resource is missing, the result is an empty untitled menu rather than null.
        Menu menu = new Menu("", false);
        addToMenuFromResource(menu, resid, listener, containingWindow);
        return menu;
    }

    /**
     * populates an existing menu using a menu resource.
     * this looks in the menu table.
     *
     * @param	menu the menu to put all the items in
     * @param	resid id of menu to fetch
     * @param	listener events for this menu shall be sent to this
     * listener. can be null not null for command keys to work. note
     * events are sent on the screen handler thread.
     * @param	containingWindow a window to use for constructing
     * listeners. you may pass null if you aren't using window callbacks.
     */
    public void addToMenuFromResource(BaseMenu menu, int resid,
                                      Listener listener, Window containingWindow)
    {
        byte[] resource = getResourceBytes(RSRC_MENU, resid);
        if (resource != null)
        {
            MenuResourceDecoder dec = new MenuResourceDecoder(
                this, resource, listener, containingWindow);
            dec.decodeMenu(menu);
        }
    }

    /**
     * adds a menu item using an id in a resource menu.
     *
     * @param	menu the menu to put all the items in
     * @param	resid id of menu to fetch the item
     * @param	item the sub-menu-item id
     * @param	location where to put this item
     * @param	object passed to the callback
     * @param	listener the listener to be called back when the menu handles a command
     */
    public void addMenuItemFromResource(BaseMenu menu, int resid,
                                        int item, int location, Object object, Listener listener)
    {
        byte[] resource = getResourceBytes(RSRC_MENU, resid);
        if (resource != null)
        {
            MenuResourceDecoder dec = new MenuResourceDecoder(
                this, resource, listener, null);
            dec.addMenuItemToMenu(menu, item, location, object);
        }
    }

    /**
     * returns the alert associated with an id.
     * this looks in the alert table.
     *
     * @param	resid id of alert to find
     */
    public StandardAlertWindow getAlert(int resid)
    {
        return getAlert(resid, null);
    }

    /**
     * returns the alert associated with an id.
     * this looks in the alert table.
     *
     * @param	resid id of alert to find
     * @param	listener events for this alert
     */
    public StandardAlertWindow getAlert(int resid, Listener listener)
    {
        byte[] resource = getResourceBytes(RSRC_ALERT, resid);
        if (resource == null)  return null;
        AlertResourceDecoder dec = new AlertResourceDecoder(
            this, resource, listener);
        StandardAlertWindow alert = dec.decodeAlert();
        // onDecoded runs once decoding is complete and before the window is handed to the caller.
        alert.onDecoded();
        return alert;
    }

    /**
     * returns the sysalert associated with an id.
     *
     * @param	resid id of alert to find

     */
    public static StandardAlertWindow getSysAlert(int resid)
    {
        return getSysAlert(resid, null);
    }

    /**
     * returns the sysalert associated with an id.
     *
     * @param	resid id of alert to find
     * @param	listener listener for this sysalert

     */
    public static StandardAlertWindow getSysAlert(int resid, Listener listener)
    {
        return sSystemDB.getAlert(resid, listener);
    }

    /** returns the screen associated with an id.
     * this looks in the screen table.
     *
     * @param	resid id of screen to fetch
     */
    public ScreenWindow getScreen(int resid)
    {
        return getScreen(resid, null);
    }

    /** returns the screen associated with an id.
     * this looks in the screen table.
     *
     * @param	resid id of screen to fetch
     * @param	listener callbacks should go to this listener.
     */
    public ScreenWindow getScreen(int resid, Listener listener)
    {
        byte[] resource = getResourceBytes(RSRC_SCREEN, resid);
        if (resource == null)  return null;
        DialogResourceDecoder dec = new DialogResourceDecoder(
            this, resource, listener);
        ScreenWindow screen = dec.decodeScreen();
        screen.onDecoded();
        return screen;
    }

    /**
     * adds the contents of a dialog resource to a window.
     *
     * @param	containingWindow widgets are added to this window
     * @param	resid resource id of dialog to find
     */
    public void addToWindowFromDialogResource(Window containingWindow, int resid,
            Listener listener)
    {
        byte[] resource = getResourceBytes(RSRC_DIALOG, resid);
        if (resource != null)
        {
            DialogResourceDecoder dec = new DialogResourceDecoder(
                this, resource, listener);
            dec.addToWindowFromDialogResource(containingWindow);
            // This runs only when the resource exists, after its widgets have been added.
            containingWindow.onDecoded();
        }
    }

    /**
     * returns the dialog associated with an id.
     *
     * @param	resid id of dialog to find
     */
    public DialogWindow getDialog(int resid)
    {
        return getDialog(resid, null);
    }

    /**
     * returns the dialog associated with an id.
     *
     * @param	resid id of dialog to find
     */
    public DialogWindow getDialog(int resid, Listener listener)
    {
        byte[] resource = getResourceBytes(RSRC_DIALOG, resid);
        if (resource == null)  return null;
        DialogResourceDecoder dec = new DialogResourceDecoder(
            this, resource, listener);
        DialogWindow dialog = dec.decodeDialog();
        dialog.onDecoded();
        return dialog;
    }

    /**
     * returns a generic resource.
     *
     * @param	restype resource type id to find
     * @param	resid id of resource to find
     */
    public Resource getResource(int restype, int resid)
    {
        byte[] resource = getResourceBytes(restype, resid);
        if (resource == null)  return null;
        return new Resource(resource, restype, resid);
    }

    /**
     * returns the sysresource associated with a restype and id.
     *
     * @param	restype resource type id to find
     * @param	resid id of resource to find
     */
    public static Resource getSysResource(int restype, int resid)
    {
        return sSystemDB.getResource(restype, resid);
    }

    public InputStream getResourceStream(int restype, int resid)
    {
        byte[] resource = getResourceBytes(restype, resid);
        if (resource == null)  return null;
        return new ByteArrayInputStream(resource);
    }

    /**
     * returns an array of all resource ids of a certain type.
     *
     * @param	resid resource type to list
     */
    public int[] getIds(int resid)
    {
        // walk the toc looking for the type ID requested.
        int tocIx = 0;
        int limit = mToc.length;
        int tocEntries = 0;
        while (tocIx < limit)
        {
            if (mToc[tocIx] == resid)
            {
                int tocEntries2 = mToc[tocIx+kSize];
                int[] response = new int[tocEntries2];
                // Skip the group's type and count slots. Each loop step then lands on the next
                // entry's id slot.
                tocIx += 2;
                for (int i = 0; i < tocEntries2; i++)
                {
                    response[i] = mToc[tocIx];
                    tocIx += 3;
                }
                return response;
            }
            // Step over this whole group: two header slots plus three ints per entry.
            tocIx += (2 + (mToc[tocIx+kSize]*3));
            tocEntries += 1;
        }
        return null;
    }

    /**
     * returns an array of all system resource ids of a certain type.
     *
     * @param	id resource type to list
     */
    public static int[] getSysIds(int id)
    {
        return sSystemDB.getIds(id);
    }

    /**
     * Returns the TOC index of the entry's id slot, or 0 when absent. Index 0 is always the first
     * group's type slot, never an entry, so 0 cannot be a real result.
     */
    int findItemEntry(int type, int resid)
    {
        int tocIx = 0;
        int limit = mToc.length;
        int tocEntries = 0;
        while (tocIx < limit) {
            if (mToc[tocIx] == type) break;
            tocIx += (2 + (mToc[tocIx+kSize]*3));
            tocEntries += 1;
        }
        if (tocIx < limit)
        {
            // binary search
            int hi= mToc[tocIx+kSize];
            int mid;
            // lo and hi are exclusive bounds over entry numbers 0..count-1. The search ends when
            // no entry lies strictly between them.
            int lo = -1;
            int nearid;
            int ix = tocIx + 2;
            while ((hi-lo)>1) {
                mid = (hi+lo)/2;
                int midix = ix + (mid*3);
                nearid = mToc[midix];
                if (resid == nearid) {
                    // exact match
                    return midix;
                }
                if (resid > nearid)
                    lo = mid;
                else
                    hi = mid;
            }
        }
        return 0;
    }

    abstract void getInts(int[] buffer, int offset, int size);

    abstract void getBytes(byte[] buffer, int offset, int size);


    void addChild(ResourceDatabase child)
    {
        // only add locale-appropriate resources
        Locale locale = Settings.getLocale();
        // String -1007 holds the database's locale code. A child without one is neither chained
        // nor registered.
        String currentlocale = child.getString(-1007);
        if (currentlocale == null) return;
		String l = LocaleUtils.getLanguageFromString(currentlocale);
		String r = LocaleUtils.getRegionFromString(currentlocale);
		boolean okay = true;
		if (!l.equals(locale.getLanguage()))
		{
			okay = false;
		}
		else
		{
			// An empty region matches any country in the device's language.
			if (!r.equals("") && !r.equals(locale.getCountry()))
			{
				okay = false;
			}

		}
		// en_US is always chained, whatever the device locale, so it can serve as the last
		// fallback.
		if (currentlocale.equals("en_US"))
		{
			okay = true;
		}
		if (okay)
		{
			// get the last database in the chain...
			ResourceDatabase last = this;
			while (last.mNext != null)
				last = last.mNext;
			last.mNext = child;
		}
		// Every child with a locale string is registered here, including ones rejected for the
		// chain, so getLocaleString can still reach them.
		if (mAllResources == null)
		{
			mAllResources = new Hashtable();
		}
		mAllResources.put(currentlocale, child);
	}

	/**
	 *	prioritize the resources
	 */
	public final ResourceDatabase sort()
	{
		Locale locale = Settings.getLocale();
		ResourceDatabase chain = this;
		ResourceDatabase bestTop = null;
		ResourceDatabase bestMid = null;
		ResourceDatabase bestBot = null;
		try
		{
			// Classify each database: en_US goes to the bottom, language-only to the middle, and
			// language with region to the top. A later database of the same class replaces an
			// earlier one, so at most one of each class survives.
			while (chain != null)
			{
				String l = chain.getString(-1007);
				if (l.equals("en_US")) {
					bestBot = chain;
				} else if (LocaleUtils.getRegionFromString(l).equals("")) {
					bestMid = chain;
				} else {
					bestTop = chain;
				}
				chain = chain.mNext;
			}
			chain = null;
			// The chain is rebuilt from the bottom up, giving the order top, middle, bottom.
			if (bestBot != null)
			{
				chain = bestBot;
				chain.mNext = null;
			}
			if (bestMid != null)
			{
				bestMid.mNext = chain;
				chain = bestMid;
			}
			if (bestTop != null)
			{
				bestTop.mNext = chain;
				chain = bestTop;
			}

			// No children were added, so register the en_US database under its own locale.
			if (mAllResources == null)
			{
				mAllResources = new Hashtable();
				mAllResources.put(bestBot.getString(-1007), bestBot);
			}
		}
		catch (Throwable t)
		{
			System.err.println("*** resource sort problem: " + t);
			t.printStackTrace();
			chain = this;
			chain.mNext = null;
		}
		// append the system database at the end of the chain
		ResourceDatabase tail = chain;
		while (tail.mNext != null)
		{
			tail = tail.mNext;
		}
		// System resources are the last fallback for every lookup.
		tail.mNext = sSystemDB;
		return chain;
	}

    /**
     * return an array of strings.
     *
     */
    public static final String[] getAvailableLocales()
    {
        Vector tmp = new Vector();
        // This lists only databases registered on the system database's map.
        Enumeration e = sSystemDB.mAllResources.elements();
        while (e.hasMoreElements())
        {
            ResourceDatabase db = (ResourceDatabase)e.nextElement();
            String locale = db.getString(-1007);
            if (LocaleUtils.getRegionFromString(locale) == "") continue;
            tmp.addElement(locale);
        }
        String[] result = new String[tmp.size()];
        for (int n = 0; n < result.length; n++)
        {
            result[n] = (String)tmp.elementAt(n);
        }
        return result;
    }

    /**
     * returns the string associated with a locale, or null
     * if no such locale exists.
     *
     * @param	locale a string with ISO locale codes.
     *
     */
    public final String getLocaleString(String locale, int resid)
    {
        // The locale database's own lookup still falls through its mNext chain on a miss.
        ResourceDatabase db = (ResourceDatabase)mAllResources.get(locale);
        if (db == null) return null;
        return db.getString(resid);
    }

    /**
     * returns the string associated with a locale, or null
     * if no such locale exists. this searches system resources
     * only.
     *
     * @param	locale a string with ISO locale codes.
     *
     */
    public static final String getSysLocaleString(String locale, int resid)
    {
        return sSystemDB.getLocaleString(locale, resid);
    }

    public static void flush() {
        System.err.println("FLUSH!");
        // If the system cache has not been used yet, this reaches the stub's empty flush.
        sSystemDB.mCache.flush();
    }

    private final void this_() {
        mCache = new CacheStub();
    }

    public ResourceDatabase() {
        this_();
    }

    /**
     * placeholder cache that replaces itself with a real cache on first use
     */
    private class CacheStub {
        Bitmap getBitmap(int resid) {
            if (ResourceDatabase.this == sSystemDB) {
                System.err.println("**** creating system resource cache ****");
                mCache = new Cache(503);
            } else {
                mCache = new Cache(113);
            }
            return mCache.getBitmap(resid);
        }

        String getString(int resid) {
            if (ResourceDatabase.this == sSystemDB) {
                System.err.println("**** creating system resource cache ****");
                mCache = new Cache(503);
            } else {
                mCache = new Cache(113);
            }
            return mCache.getString(resid);
        }

        void flush() { }
    }

    private static class StringNode {
        int id;
        String string;
        StringNode next;

        StringNode(int id, String string, StringNode next) {
            this.id = id;
            this.string = string;
            this.next = next;
        }
    }

    /**
     * A separate-chaining hash cache. New entries are prepended to their bucket. Misses are never
     * cached, so an absent id searches the TOC on every call.
     */
    private class Cache extends CacheStub
    {
        int mBucketCount;
        ImmutableBitmap[] bmBuckets;
        StringNode[] sBuckets;

        /**
         * Clears every cached entry by replacing both bucket arrays.
         */
        void flush() {
            bmBuckets = new ImmutableBitmap[mBucketCount];
            sBuckets = new StringNode[mBucketCount];
        }

        Bitmap getBitmap(int resid) {
            ImmutableBitmap b;
            // Clearing the sign bit keeps negative ids in range. For example, -1007 becomes
            // 2147482641, and 2147482641 % 503 gives bucket 94.
            int bucket = (resid&0x7fffffff) % mBucketCount;

            // The search and the load share one lock, so concurrent misses on the same id cannot
            // insert it twice.
            synchronized (this) {
                b = bmBuckets[bucket];
                while (b != null) {
                    if (b.getID() == resid) {
                        return b;
                    }
                    b = b.getNext();
                }

                Bitmap bitmap = _getBitmap(resid);
                if (bitmap != null) {
                    // The ImmutableBitmap is itself the chain node, carrying the id and the link
                    // to the previous bucket head.
                    b = new ImmutableBitmap(bitmap, resid, bmBuckets[bucket]);
                    bmBuckets[bucket] = b;
                    return b;
                }

                return null;
            }
        }

        String getString(int resid) {
            int bucket = (resid&0x7fffffff) % mBucketCount;
            StringNode s;

            synchronized (this) {
                s = sBuckets[bucket];

                while (s != null) {
                    if (s.id == resid)
                    return s.string;
                    s = s.next;
                }

                String r = _getString(resid);
                if (r != null) {
                    sBuckets[bucket] = new StringNode(resid, r, sBuckets[bucket]);
                }
                return r;
            }
        }

        Cache(int bucketCount) {
            mBucketCount = bucketCount;
            // Allocates the bucket arrays, which are empty until first use.
            flush();
        }
    }
}
