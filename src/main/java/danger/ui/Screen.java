/*
 * Holds static, process-wide screen state: the installed ScreenImpl root, its size, the hardware
 * color space and the current front application. Until installScreen runs, width and height read
 * the defaults 240 by 160 and the color space reads 0. Once a root is set, later installScreen
 * calls change nothing, so WindowManager boots only on the first install. The activity queries and
 * the active-window lookup pass straight through to WindowManager.
 */
package danger.ui;

import danger.app.Application;
import danger.system.Hardware;
import danger.util.DEBUG;

//////////////////////////////////////////
// Screen. Refers to the physical screen
// upon which things are rendered

public class Screen
{
    public static void installScreen(ScreenImpl screen)
    {
        if (sRoot == null)
        {
            sRoot = screen;
            sWidth = sRoot.getWidth();
            sHeight = sRoot.getHeight();
            // The color space comes from the hardware, not from the installed ScreenImpl.
            sColorSpace = Hardware.getScreenColorSpace();
            

            DEBUG.p("InstallScreen() Screen Colorspace is " + sColorSpace);

                        
            // Boot our windowmgr.
            WindowManager.boot();
        }
    }
    
    public static void initializeTitlebar()
    {
       // Any exception from getting or showing the title bar is caught and logged, so the caller
       // carries on without a title bar.
       try
       {
           TitleBar titlebar = TitleBar.getInstance();
           titlebar.show();
      }
       catch (Exception e)
       {
           DEBUG.p("Screen.InitializeTitlebar() caught exception...");
       }
    }

    //////////////////////////////////
    // query screen dimensions
    // doesn't change anything

    public static int getWidth()
    {
        return sWidth;
    }

    public static int getHeight()
    {
        return sHeight;
    }

    //////////////////////////////////
    // query color space
    // doesn't change anything

    public static int getColorSpace()
    {
        return sColorSpace;
    }

    public static boolean isColor()
    {
        return ColorSpace.isColor(getColorSpace());

    }    
    
    //////////////////////////////////
    // bring Application to front
    //
    public static void setFrontApplication(Application current)
    {
        // A null application is ignored and the previous front application stays recorded.
        if (current == null)
        {
            return;
        }

        // WindowManager.show runs only when the front application changes; repeating the same
        // application does nothing.
        if (sCurrentApp != current)
        {
            sCurrentApp = current;
            WindowManager.show(current);
        }
    }

    //////////////////////////////////
    // get active app window
    // this is the window of whatever is
    // active, not necessarily the parent
    // application

    public static Window getActiveAppWindow()
    {
        return WindowManager.getActiveScreenWindow();
    }

    //////////////////////////////////
    // execution state queries

    public static boolean isScreenWindowActive(ScreenWindow win)
    {
        return WindowManager.isScreenWindowActive(win);
    }

    public static boolean isWindowActive(Window win)
    {
        return WindowManager.isWindowActive(win);
    }

    public static boolean isApplicationActive(Application app)
    {
        return WindowManager.isApplicationActive(app);
    }

    //////////////////////////////////
    ///
    public static int getTitleBarHeight()
    {
        TitleBar tb = TitleBar.getInstance();
        
        // A hidden title bar counts as zero height, so layout that subtracts this value gets the
        // full screen.
        if (!tb.isVisible())
        {
            return 0;
        }
        
        return tb.getHeight();
    }

    public static boolean validColorSpace(int cs)
    {
        
        // Only these four color space codes are accepted; any other value, including the default
        // 0, gives false.
        switch (cs)
        {
            case 259:
            case 265:
            case 519:
            case 520:
                return true;
            default:
                return false;
        }
    }

    static ScreenImpl sRoot;

    static int sWidth = 240, sHeight = 160;
    static int sColorSpace = 0;

    static Application sCurrentApp = null;
}
