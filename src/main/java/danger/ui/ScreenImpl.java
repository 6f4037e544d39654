/*
 * Abstract base for a screen backend: it stores a fixed width and height, caches fonts by name and
 * holds six default fonts. In this base, font creation, pen creation, invalidate and off2On return
 * null or do nothing, so a subclass overrides them. The constructor loads the default fonts
 * through findFont, which calls the overridable createFont while the subclass constructor has not
 * yet run.
 */
package danger.ui;

import java.util.Hashtable;

abstract class ScreenImpl
{
    static WindowManager mActiveWindowMgr;
    static WindowManager mSystemWinMgr;

    private int width, height;

    int getWidth()
    {
        return width;
    }
    
    int getHeight()
    {
        return height;
    }

    /////////////////////////////////////
    // repaint

    void invalidate()
    {
        // nothing by default
    }

    /////////////////////////////////////
    // off to on transition

    void off2On()
    {
        // nothing by default
    }

    /////////////////////////////////////
    // default fonts etc

    Font mDefaultFont;
    Font mDefaultBoldFont;
    Font mDefaultItalicFont;
    Font mDefaultBoldItalicFont;
    
    Font mDefaultOutlineFont;
    Font mDefaultBoldOutlineFont;

    // fonts already created, by name
    Hashtable mFontMap;

    Font findFont(String name)
    {
        // On a cache miss createFont is tried. A null result falls back to mDefaultFont and is not
        // cached, so the next lookup of that name tries creation again.
        Font rv = (Font) mFontMap.get(name);
        if (rv == null)
        {
            rv = createFont(name);
            if (rv == null)
            {
                return mDefaultFont;
            }
            mFontMap.put(name, rv);
        }
        return rv;
    }

    Font createFont(String name)
    {
        // With this base version every lookup falls back to mDefaultFont, which itself stays null.
        return null;
    }

    Font findDefaultFont()
    {
        return mDefaultFont;
    }
    
    Font findDefaultBoldFont()
    {
        return mDefaultBoldFont;
    }
    
    Font findDefaultItalicFont()
    {
        return mDefaultItalicFont;
    }
    
    Font findDefaultBoldItalicFont()
    {
        return mDefaultBoldItalicFont;
    }
    Font findDefaultOutlineFont()
    {
        return mDefaultOutlineFont;
    }

    Font findDefaultBoldOutlineFont()
    {
        return mDefaultBoldOutlineFont;
    }

    /////////////////////////////////////
    // pen creation

    Pen createPen(int width, int height)
    {
        return null;
    }

    /////////////////////////////////////
    // pen drawing into a bitmap

    Pen createBitmapPen(Bitmap bmp, int x, int y)
    {
        return null;
    }

    /////////////////////////////////////
    // ScreenImpl construction

    ScreenImpl(int width, int height)
    {
        this.width = width;
        this.height = height;

        // The map must exist before the findFont calls below. The first call runs while
        // mDefaultFont is still null, so if "Bort9" cannot be created the default font stays null.
        mFontMap = new Hashtable();
        // default fonts

        mDefaultFont = findFont("Bort9");
        mDefaultBoldFont = findFont("BortBold9");
        mDefaultItalicFont = findFont("BortItalic9");
        mDefaultBoldItalicFont = findFont("BortBoldItalic9");
        mDefaultOutlineFont = findFont("BortOutline9");
        mDefaultBoldOutlineFont = findFont("BortBoldOutline9");
    }
}
