/*
 * Draws the system title bar. It has a rounded "pill" holding an optional icon, a title and a
 * subtitle, with clock, pending, battery, radio and call-timer views along the right and a marquee
 * notifier on top of them. getInstance builds one instance and installs it in its own title
 * window; the constructor records it in sTitleBar. The constructor loads fonts and then calls
 * initialize, which creates the child views, lays them out and colors them. Title, icon and event
 * changes call recalcSize to fit the pill to the free space left of the status views. paint
 * switches between normal and chooser styling when the chooser state changes.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.internal.LocaleResources;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.NetworkStatus;
import danger.system.SysApp;
import danger.util.StringUtils;

public class TitleBar extends Container implements LocaleResources {
    static final int TITLE_BAR_AND_GAP_HEIGHT = 24;
    static final int TITLE_BAR_GAP = 2;

    private static final int TITLE_BAR_HEIGHT = 22;
    private static final int ROUND_RECT_ARC_SIZE = 11;
    private static final int STATUS_SPACING = 2;
    private static final int TITLE_TAB_SPACING = 9;
    private static final int HIPTOP_BANNER_LEFT = 9;
    
    private static TitleBar sTitleBar;
    static int sRoundRectCornerSize = ROUND_RECT_ARC_SIZE;
    private static volatile boolean sInstanceInitialized = false;
    private static Object sGetInstanceLock = new Object();
    private static Rect sWorkingRect = new Rect();
	static Object sRoamTimerContext = new Object();

    private Font mFont;
    private Font mOutlineFont;
    private boolean mInChooser;
    private int mActionMenuOffset;
    private Bitmap mHiptopBanner;
    private int mPillWidth;
    
    private int mTitleFontHeight;
    private Font mTitleFont;
    private String mTitle;
    
    private int mSubTitleFontHeight;
    private Font mSubTitleFont;
    private String mSubTitle;
    
    private Bitmap mIcon;
    
    private ClockView mClock;
    private PendingStatusView mPendingStatus;
    private BatteryStatusView mBatteryStatus;
    private RadioStatusView mRadioStatus;
    private TitleBarNotifier mMarqueeNotifier;
    private PhoneCallDurationView mPhoneCallDuration;
    
    private Rect mPaintRect;
    
    /*
     * static interface methods
     */
    public static TitleBar getInstance() {
        // Double-checked locking. The volatile flag is set only after the bar is added to a shown
        // window and that window is installed, so callers that skip the lock always see a finished
        // instance. sTitleBar itself is set inside the constructor.
        if (!sInstanceInitialized) {
            synchronized (sGetInstanceLock) {
                if (!sInstanceInitialized) {
                    TitleBar theTitleBar = new TitleBar();
                    
                    ScreenWindow topWindow = new ScreenWindow(true);
                    topWindow.addChild(theTitleBar);
                    topWindow.show();
                    WindowManager.installTitleWindow(topWindow);
                    sInstanceInitialized = true;
                }
            }
        }
        
        return sTitleBar;
    }
    
	static int getActionMenuOffset() {
		// Reads from sTitleBar, which stays null until getInstance has built the bar. The value is
		// the right edge of the pill as last drawn by paint.
		return sTitleBar.mActionMenuOffset;
	}
	
	int idle() {
        int	 repeat = 0;
		// The work goes to whatever notifier NotificationManager holds as active (initialize
		// registers mMarqueeNotifier). With no notifier this returns 0.
		TitleBarNotifier notifier = NotificationManager.getActiveNotifier();

		if (notifier != null) {
			repeat = notifier.idle();
		}
		return repeat;
	}	

	void addMarqueeAlert(MarqueeAlert alert) {
		TitleBarNotifier notifier = NotificationManager.getActiveNotifier();

		if (notifier != null) {
			notifier.add(alert);
		}	
	}
	
	void removeMarqueeAlert(MarqueeAlert alert) {
		TitleBarNotifier notifier = NotificationManager.getActiveNotifier();

		if (notifier != null) {
			notifier.remove(alert);
		}	
	}
	
	void clearMarqueeAlerts() {
		TitleBarNotifier notifier = NotificationManager.getActiveNotifier();

		if (notifier != null) {
			notifier.clearAll();
		}	
	}

    /**
     * Fonts and mTitle must already be set. setStyleFont below uses mFont, and layout ends in
     * recalcSize, which measures mTitle with mTitleFont.
     */
    void initialize() {
        int width = Screen.getWidth();
        
        mInChooser = Registrar.chooserIsActive();
        mHiptopBanner = Bitmaps.get(ResourceIDs.ID_HIPTOP_TITLEBAR_BANNER);
        
        // Height 24 is the 22-pixel bar plus the 2-pixel gap that paint fills with the background
        // color.
        setSize(width, TITLE_BAR_AND_GAP_HEIGHT);
        
        setBackgroundColor(mStyle.getTitleBarBackgroundColor(false));

        mClock = new ClockView();
        mClock.setTransparent(true);
        mClock.show();
        addChild(mClock);

        mPendingStatus = new PendingStatusView(2, null);
        mPendingStatus.setTransparent(true);
        mPendingStatus.show();
        addChild(mPendingStatus);

        mBatteryStatus = new BatteryStatusView();
        addChild(mBatteryStatus);
        mBatteryStatus.setTransparent(true);
        mBatteryStatus.show();

        mRadioStatus = new RadioStatusView();
        addChild(mRadioStatus);
        mRadioStatus.setTransparent(true);
        mRadioStatus.show();
        
        mPhoneCallDuration = new PhoneCallDurationView();
        addChild(mPhoneCallDuration);
        mPhoneCallDuration.setTransparent(true);
        // Unlike the other status views, this one is not shown here. receiveEvent type -6 controls
        // its visibility.
        mPhoneCallDuration.setStyleFont(68, mFont);

        mMarqueeNotifier = new TitleBarNotifier();
        mMarqueeNotifier.setTransparent(false);
        addChild(mMarqueeNotifier);
        // Makes this notifier the target of addMarqueeAlert, removeMarqueeAlert,
        // clearMarqueeAlerts and idle.
        NotificationManager.setActiveNotifier(mMarqueeNotifier);

        // layout and updateColors both need every child view above to exist.
        layout();
        setAcceptFocus(false);
        updateColors(mInChooser);
    }

    /**
     * Places the status views from right to left. In chooser mode the clock moves up one pixel and
     * sits 3 pixels from the right edge instead of 9. The battery sits 8 pixels from the right
     * edge instead of 2.
     */
    void layout() {
        int width = getWidth();

        mClock.setTop(0 - (mInChooser ? 1 : 0));
        mClock.setRight(mInChooser ?
                width - 3 : width - 9);

        mBatteryStatus.setRight(mInChooser ?
                width - 8 :
                width - 2);
        mBatteryStatus.setBottom(TITLE_BAR_HEIGHT);

        // The radio, call timer and pending views are placed relative to views placed before them,
        // so the order of these steps matters.
        Layout.positionToLeft(mRadioStatus, mBatteryStatus, 3);
        // Sits 1 pixel higher than the other status views.
        mRadioStatus.setBottom(TITLE_BAR_HEIGHT-1);

        Layout.positionToLeft(mPhoneCallDuration, mRadioStatus, 3);
        mPhoneCallDuration.setBottom(TITLE_BAR_HEIGHT);

        // The pending view sits left of the radio view, not left of the call timer, with a 1-pixel
        // gap (STATUS_SPACING / 2). The pending view and the call timer share that spot;
        // receiveEvent shows at most one of them.
        Layout.positionToLeft(mPendingStatus, mRadioStatus, STATUS_SPACING / 2);
        mPendingStatus.setBottom(TITLE_BAR_HEIGHT);

		mMarqueeNotifier.setPosition(width - mMarqueeNotifier.getWidth(), 0); 

        // Must run last, since the pill limit is read from the status positions set above.
        recalcSize();
    }

    void recalcSize() {
        int maxWidth = 0;
        if (mSubTitle != null) {
			maxWidth = mSubTitleFont.getWidth(mSubTitle);
        }
		maxWidth = Math.max(mTitleFont.getWidth(mTitle), maxWidth);
        
        // The pill may extend only to the left edge of the leftmost visible status view: the call
        // timer, else the pending view, else the clock minus 2 pixels.
        int limitWidth = 0;
        if (mPhoneCallDuration.isVisible()) {
            limitWidth = mPhoneCallDuration.getLeft();
        } else if (mPendingStatus.isVisible()) {
            limitWidth = mPendingStatus.getLeft();
        } else {
            limitWidth = mClock.getLeft() - STATUS_SPACING;
        }
        
        int mainTabWidth = 0;
        int subTabWidth = 0;
        // Compute TabWidth
        if (mIcon == null) {
            // Each tab is padded by 9 on both sides. Example: a 60-pixel title with no icon gives
            // 9+60+9 = 78; with a 16-pixel icon it gives 9+16+2+60+9 = 96.
            mainTabWidth = TITLE_TAB_SPACING + mTitleFont.getWidth(mTitle) + TITLE_TAB_SPACING;
            if (mSubTitle != null) {
                subTabWidth = TITLE_TAB_SPACING + mSubTitleFont.getWidth(mSubTitle) + TITLE_TAB_SPACING;
            }
        } else {
            mainTabWidth = TITLE_TAB_SPACING + mIcon.getWidth() + TITLE_BAR_GAP + mTitleFont.getWidth(mTitle) + TITLE_TAB_SPACING;
            if (mSubTitle != null) {
                subTabWidth = TITLE_TAB_SPACING + mIcon.getWidth() + TITLE_BAR_GAP + mSubTitleFont.getWidth(mSubTitle) + TITLE_TAB_SPACING;
            }
        }
        mPillWidth = Math.max(mainTabWidth, subTabWidth);
        
        // Limit to the space left of the status views
        mPillWidth = Math.min(mPillWidth, limitWidth);
    }

    public void paint(Pen pen) {
        Rect rect = mPaintRect;
        // Chooser styling applies only when the chooser is active, the device is not in key-guard
        // or privacy-lock mode, and the title is empty.
        boolean tempChooser = Registrar.chooserIsActive() && !SysApp.inKeyGuardOrPrivacyLockMode();
        
        if (!StringUtils.isEmpty(mTitle)) {
            tempChooser = false;
        }
        
        // Changing mode moves the clock and battery and swaps colors, so the layout and colors are
        // rebuilt before drawing.
        if (mInChooser != tempChooser) {
            mInChooser = tempChooser;
            layout();
            updateColors(mInChooser);
        }

        getBounds(rect);
        // Drawing stops 2 pixels short of the bottom. That strip is then filled with the
        // background color to form the gap.
        rect.bottom -= TITLE_BAR_GAP;
        
        if (tempChooser) {
            pen.setColor(mStyle.getTitleBarPillColor(true));
            pen.fillRoundRect(rect, sRoundRectCornerSize, sRoundRectCornerSize);
        } else {
            pen.setColor(mStyle.getTitleBarBackgroundColor(false));
            pen.fillRect(rect);
        }
              
        pen.setColor(mStyle.getTitleBarBackgroundColor(false));
        pen.fillRect(rect.left, rect.bottom, rect.right, rect.bottom + TITLE_BAR_GAP);
        
        // If there is neither an icon nor a title, no pill is drawn and mActionMenuOffset keeps
        // its previous value.
        if (mIcon != null || !StringUtils.isEmpty(mTitle)) {
            if (!tempChooser) {
                rect.right = mPillWidth;
                pen.setColor(mStyle.getTitleBarPillColor(false));
                pen.fillRoundRect(rect, sRoundRectCornerSize, sRoundRectCornerSize);
            }
            
            // In chooser mode rect.right is still the full bar width, so the offset becomes the
            // bar's width.
            mActionMenuOffset = rect.right;

            int menuStart = TITLE_TAB_SPACING;
            int cursor = HIPTOP_BANNER_LEFT;
            
            if (tempChooser) {
                pen.drawBitmap(cursor, 0, mHiptopBanner);
            } else {
                if (mIcon != null) {
                    // Centers the icon vertically in the bar above the gap. cursor then moves past
                    // the icon and the 2-pixel gap.
                    pen.drawBitmap(cursor, rect.top + ((rect.bottom - rect.top) - mIcon.getHeight()) / 2, mIcon);
                    cursor += mIcon.getWidth() + TITLE_BAR_GAP;
                }
                
                pen.setColor(mStyle.getTitleBarTextColor(false));
                pen.setTextOutlineColor(mStyle.getTitleBarTextOutlineColor(false));
                pen.setFont(mTitleFont);
                // The available width is the pill minus the cursor minus the 9-pixel right
                // padding. Example: pill 96 with a 16-pixel icon gives cursor 27 and 96-27-9 = 60
                // pixels.
                String pillTitle = StringUtils.truncate(mTitle, (mPillWidth - cursor - menuStart), mTitleFont, 2);
                // With a subtitle, the title is pinned near the top. Otherwise it is centered.
                // Example: a 20-pixel area, a 14-pixel font and an ascent of 11 give 0 + (20-14)/2
                // + 11 = 14.
                int titleY = (((mSubTitle != null) ? rect.top - 1:
                        rect.top + ((rect.bottom - rect.top) - mTitleFontHeight) / 2)) + mTitleFont.getAscent();
                pen.drawText(cursor, titleY, pillTitle);
                
                if (mSubTitle != null) {
                    String subTitle = StringUtils.truncate(mSubTitle, (mPillWidth - cursor - menuStart), mSubTitleFont, 2);
                    int subTitleY = titleY;
                    pen.setFont(mSubTitleFont);
                    // The subtitle baseline is the title baseline plus the subtitle font's ascent,
                    // which puts it directly below the title.
                    pen.drawText(cursor, subTitleY + mSubTitleFont.getAscent(), subTitle);
                }
            }
        }
        
        // Children are painted last so the status views and marquee draw over the pill.
        paintChildren(pen);
    }

    public boolean receiveEvent(Event event) {
        switch (event.type) {
            case -6:
                // data 1 shows the call timer and data 0 shows the pending view. Any other value
                // hides both. The pill is recomputed because its limit depends on which view is
                // visible.
                boolean enableTimer = (event.data == 1);
                mPhoneCallDuration.setVisible(enableTimer);
                
                boolean pendingStatusVisible = (event.data == 0);
                mPendingStatus.setVisible(pendingStatusVisible);
                recalcSize();
                invalidate();
                break;
            default:
                return super.receiveEvent(event);
        }
        return true;
    }

    void setTitle(String title, Font titleFont) {

        // title must not be null. Same text with a null or identical font does nothing. A null
        // font keeps the current font.
        if (title.equals(mTitle) && (titleFont == null || mTitleFont == titleFont)) {
            return;
        }

        mTitle = title;

        if (titleFont != null && mTitleFont != titleFont) {
            mTitleFont = titleFont;
            mTitleFontHeight = mTitleFont.getAscent() + mTitleFont.getDescent();
        }
        recalcSize();
        invalidate();
    }
    
    void setSubTitle(String subTitle, Font subTitleFont) {
        
        // A null argument clears the subtitle, and is a no-op if there was none. For a non-null
        // argument the rules match setTitle: equal text with a null or identical font returns
        // early.
        if (subTitle == null && mSubTitle == null) {
            return;
        }

        if (subTitle == null) {
            mSubTitle = null;
        } else {
            if(mSubTitle == null || 
                         subTitle.equals(mSubTitle) == false ||
                         !(subTitleFont == null || mSubTitleFont == subTitleFont))
            {
                mSubTitle = subTitle;
                if (subTitleFont != null && mSubTitleFont != subTitleFont) {
                    mSubTitleFont = subTitleFont;
                    mSubTitleFontHeight = mSubTitleFont.getAscent() + mSubTitleFont.getDescent();
                }
            }
            else
                return; //Do not re-layout if old and new titles are same
                
        }
        
        recalcSize();
        invalidate();
    }


    void setIcon(Bitmap icon) {
        // Icons taller than 20 pixels are dropped and treated as null. This check runs before the
        // comparison, so an oversized icon clears any current icon.
        if (icon != null && icon.getHeight() > 20) {
            icon = null;
        }
        
        // Icons are compared by reference; an equal but distinct Bitmap still triggers recalcSize.
        if (icon == mIcon) {
            return;
        }
        
        mIcon = icon;
        recalcSize();
        invalidate();
    }

    /**
     * The chooser flag switches the clock to the outline font, changes the battery color, and
     * passes the flag on to the status views that handle their own chooser styling.
     */
    void updateColors(boolean inChooser) {
        mClock.setStyleColor(6, mStyle.getTitleBarClockColor(inChooser));
        mClock.setStyleColor(7, mStyle.getTitleBarClockOutlineColor(inChooser));
        mClock.setStyleFont(68, inChooser ? mOutlineFont: mFont);
        mPendingStatus.setInChooser(inChooser);
        mBatteryStatus.setStyleColor(18, 
				inChooser ? 14279167 : 3166336);
        mBatteryStatus.setInChooser(inChooser);
        mRadioStatus.setInChooser(inChooser);
        mPhoneCallDuration.setStyleColor(6, mStyle.getTitleBarClockColor(inChooser));
    }
    
    public void dumpConnectionStates() {
        mRadioStatus.dumpConnectionStates();
    }
    
    /*
     * package methods
     */
    TitleBar() {
        // Set first so that getActionMenuOffset and getInstance can reach the bar; getInstance
        // returns this field.
        sTitleBar = this;
        mTitle = "";
        mSubTitle = null;
        mIcon = null;
        mPaintRect = new Rect();
		// Must run before initialize. The TitleBarNotifier created there reads
		// sRoundRectCornerSize when its class is first loaded and in its constructor.
		if (Config.SIMULATOR()) {
			sRoundRectCornerSize = 22;
		}
		
		mFont = Font.findBoldSystemFont();
		mOutlineFont = Font.findBoldOutlineSystemFont();
		mTitleFont = Font.findBoldOutlineSystemFont();
		mSubTitleFont = Font.findOutlineSystemFont();
        
        mTitleFontHeight = mTitleFont.getAscent() + mTitleFont.getDescent();
        mSubTitleFontHeight = mSubTitleFont.getAscent() + mSubTitleFont.getDescent();
        NetworkStatus.instance().registerListener(this);
        initialize();
    }

    /*
     * package classes
     */

    static final class PhoneCallDurationView extends View {
        private static final int kViewWidth = 42;
        private static final int kViewHeight = 21;

        private String mDuration;

        /**
         * Draws the duration right-aligned at the top of the view. When no duration has been set,
         * only the base paint runs.
         */
        public final void paint(Pen pen) {
            super.paint(pen);

            if (mDuration == null) {
                return;
            }

            Font theFont = mStyle.getLabelFont(true);
            int theWidth = theFont.getWidth(mDuration);

            pen.setColor(mStyle.getTextColor(false));
            pen.setFont(theFont);
            pen.drawText(mWidth - theWidth, theFont.getAscent(), mDuration);
        }

        public final boolean receiveEvent(Event event) {
            switch (event.type) {
                // Event type -33767 reloads the duration from NotificationManager and repaints.
                // Every event, including this one, is also passed to View.
                case -33767:
                    update();
                    break;
            }

            return super.receiveEvent(event);
        }

        /*
         * private methods
         */
        private final void resize() {
            // How large does the view need to be to contain itself and 
            // the clock I'm going to draw?
            Font theFont = mStyle.getLabelFont(false);
            // Sized to fit the widest "00:00:00" text in the label font, with height equal to
            // ascent plus descent.
            setSize(theFont.getWidth("00:00:00"), theFont.getAscent() + theFont.getDescent());
        }

        /*
         * protected methods
         */
        protected final void onStyleChanged(int styleIndex) {
            // Only changes to style index 68, the index TitleBar sets fonts on, resize the view.
            if (styleIndex != 68) {
                return;
            }

            resize();
        }

        private final void update() {
            mDuration = NotificationManager.getPhoneCallDuration();
            invalidate();
        }

        /*
         * public methods
         */
        public PhoneCallDurationView() {
            setAcceptFocus(false);
            // Registers for duration events, then sizes the view and loads the current duration
            // before its first paint.
            NotificationManager.registerPhoneCallDurationListener(this);
            resize();
            update();
        }
    }
}
