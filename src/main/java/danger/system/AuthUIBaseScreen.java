/*
 * Base full-screen window for the authentication screens. Its layout puts the partner banner at
 * the top left and the radio and battery status views near the bottom. It builds an action menu
 * with support and emergency-phone commands, which ActivationScreen handles in receiveEvent. Fonts
 * and the banner bitmap are static and loaded by the first constructor call. Subclasses call
 * layout first, then place their widgets below mBannerView.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.ResourceIDs;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.RadioStatusView;
import danger.ui.Screen;
import danger.ui.ScreenWindow;

class AuthUIBaseScreen extends ScreenWindow
    implements SystemStrings, ResourceIDs
{
    static Font sFont;
    static Font sBoldFont;
    static Bitmap sBannerBitmap;
    static Bitmap sRadioOnBitmap;
    static Bitmap sRadioOffBitmap;

    static int sCounter = 0;

    /**
     * Horizontal margins used by subclasses; their content width is the screen width minus both.
     */
    static final int kLeftMargin = 34;

    static final int kRightMargin = 34;

    static final int kBottomMargin = 15;

    static final int kWidgetGap = 2;

    // ACTION MENU
    static final int kCmd_GoToSupport = 100;

    /**
     * The command codes double as event types: the menu items are built with this window as
     * target, and ActivationScreen switches on these values.
     */
    static final int kCmd_GoToEmergencyPhone = 200;

    ImageView mBannerView;
    RadioStatusView mRadioStatusView;
    BatteryStatusView mBatteryStatusView;

    void layout()
    {
        int h = Screen.getHeight();

        mBannerView = new ImageView(sBannerBitmap);
        mBannerView.setPosition(0, 0);
        mBannerView.show();
        addChild(mBannerView);

        mRadioStatusView = new RadioStatusView();
        mBatteryStatusView = new BatteryStatusView();
        mRadioStatusView.show();
        mBatteryStatusView.show();
        addChild(mRadioStatusView);
        addChild(mBatteryStatusView);

        // The radio view sits 2 pixels from the left with its bottom 9 pixels above the screen
        // bottom; the battery view is then top-aligned to it, 3 pixels to its right.
        mRadioStatusView.setPosition(2, h - 9 -
                mRadioStatusView.getHeight());

        Layout.alignTop(mBatteryStatusView, mRadioStatusView);
        Layout.positionToRight(mBatteryStatusView, mRadioStatusView, 3);
    }

    public void adjustActionMenuState()
    {
        Menu am = getActionMenu();

        // Items are cleared first so that repeated calls don't add duplicate entries.
        am.removeAllItems();
        am.addItem(new MenuItem(Strings.get(kRsrc_Support),
                    kCmd_GoToSupport, 0, null, this));
        am.addItem(new MenuItem(Strings.get(kRsrc_EmergencyPhone),
                    kCmd_GoToEmergencyPhone, 0, null, this));
    }

    AuthUIBaseScreen()
    {
        super(true);

        // Shared fonts and banner are loaded only once
        if (sFont == null)
        {
            sFont = Font.findSystemFont();
            sBoldFont = Font.findBoldSystemFont();
            sBannerBitmap = Bitmaps.get(ID_PARTNER_BANNER);
        }
    }
}
