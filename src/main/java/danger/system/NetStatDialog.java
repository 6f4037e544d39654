/*
 * A single shared dialog that shows seven label and value rows of network status, in a basic or an
 * advanced layout that the 'm' shortcut toggles. display() creates the instance once and shows it.
 * show() turns on fast phone polling, forces the basic layout and starts a 1000 ms repeating
 * timer; hide() undoes these in reverse order. Events -33 and -41 refresh the values, and -41 is
 * what NetworkStatus broadcasts with its new state, which first becomes the service-state text.
 * The radio version is read on a background thread, so it shows as empty until that thread stores
 * it.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TitleBar;

import java.util.Vector;

class NetStatDialog extends DialogWindow
{
	private static NetStatDialog	sInstance = null;
	private static Object			sSingleton = new Object();

	private static int		kBasicMode = 0;
	private static int		kAdvancedMode = 1;
	private static int		kWindowWidth = 220;
	private static int		kWindowHeight = 126;
	/**
	 * Label column width in basic mode, measured as the width of its widest expected label in the
	 * system font.
	 */
	private static int		kBasicTextWidth =
							Font.findSystemFont().getWidth("GSM Registration:");
	private static int		kAdvancedTextWidth =
							Font.findSystemFont().getWidth("Packets Transmitted:");
	private static int		kTextVGap = 13;
	private static int		kUpdateInterval = 1000;
	/**
	 * Both string arrays from Strings.getArray are indexed 0 to kItemCount - 1, so each must hold
	 * at least this many entries.
	 */
	private static int		kItemCount = 7;	// number of text values to show

	public static void
	display()
	{
		// Only the creation is under the lock; show() then runs on the shared instance outside it.
		synchronized (sSingleton)
		{
			if (sInstance == null)
		{
				sInstance = new NetStatDialog();
			}
		}
		sInstance.show();

	}

	public void
	show()
	{
		// Fast polling stays on only while the dialog is visible; hide() turns it off again.
		Hardware.getPhoneInterface().setPollFast(true);

		// switchMode toggles, so calling it when not in basic mode always returns to basic; it
		// also refreshes the values.
		if (mMode != kBasicMode)
		{
			switchMode();
		}
		mTimer.start();
		super.show();
	}

	public void
	hide()
	{
		mTimer.stop();
		Hardware.getPhoneInterface().setPollFast(false);
		super.hide();
	}

	public boolean
	receiveEvent(Event ev)
	{
		switch (ev.type)
		{
		case -41:
			// The service-state text is updated first so that row 0 of the basic layout shows the
			// new state in this same refresh.
			updateServiceState(ev.data);
			updateValues();
			return true;

		case -33:
			updateValues();
			return true;

		default:
			break;
		}
		return super.receiveEvent(ev);
	}

	public boolean
	eventShortcut(char char1)
	{
		switch (char1)
		{
		case 'm':
			switchMode();
			return true;
		}
		return super.eventShortcut(char1);
	}

	public boolean
	eventWidgetUp(int widget, Event ev)
	{
		switch (widget)
		{
			// Widget -3 only hides the dialog; the instance stays in sInstance and display()
			// reuses it.
			case -3:
			hide();
			return true;

			default:
			return super.eventWidgetUp(widget, ev);
		}
	}

	private final void
	updateServiceState(int data)
	{
		switch (data)
		{
			case NetworkStatus.kConnectingToServer:
			mServiceState = Strings.get(SystemStrings.kRsrc_Connecting);
			break;

			case NetworkStatus.kLoginToServer:
			mServiceState = Strings.get(SystemStrings.kRsrc_LoggingIn);
			break;

			case NetworkStatus.kConnectedToServer:
			mServiceState = Strings.get(SystemStrings.kRsrc_LoggedIn);
			break;

			default:
			mServiceState = Strings.get(SystemStrings.kRsrc_NotLoggedIn);
			break;
		}
	}

	private final void
	updateValues()
	{
		if (mMode != kBasicMode)
		{
			mValues[0].setText( mNetworkStatus.getIPAddress() );
			mValues[1].setText( mNetworkStatus.getPacketsTransmitted() );
			mValues[2].setText( mNetworkStatus.getPacketsReceived() );
			mValues[3].setText( mNetworkStatus.getBytesTransmitted() );
			mValues[4].setText( mNetworkStatus.getBytesReceived() );
			// Joins the cell-info entries with ", ": for ["a", "b"] the row reads "a, b", and an
			// empty vector leaves the row blank.
			String tmp = "";
			Vector v = SysApp.getCellInfo();
			int size = v.size();
			for (int i = 0; i < size; i++)
			{
				if (i != 0)
				{
					tmp += ", ";
			}
				tmp += (String) v.elementAt(i);
			}
			mValues[5].setText(tmp);
			mValues[6].setText( Hardware.getPhoneInterface().debugGetBitErrorRate() );
		}
		else
		{
			mValues[0].setText( mServiceState );
			mValues[1].setText( mNetworkStatus.getNetworkStatus() );
			mValues[2].setText( mNetworkStatus.getConnectTime() );
			mValues[3].setText( Hardware.getPhoneInterface().debugGetSignalStrength() );
			mValues[4].setText( Hardware.getPhoneInterface().debugGetRegStatus() );
			mValues[5].setText( Hardware.getPhoneInterface().debugGetGprsStatus() );
			// Stays "" until RadioRevisionSlurper has finished, then shows on the next refresh.
			mValues[6].setText( mRadioVersion );
		}
		invalidate();
	}

	private final void
	switchMode()
	{
		// Relabels every row and moves the value column to just past the new mode's divider, then
		// refreshes so the values match the labels.
		if (mMode == kBasicMode)
		{
			String[]	s = Strings.getArray(SystemStrings.kRsrc_AdvancedStrings);
			for (int i = 0; i < kItemCount; i++)
			{
				mLabels[i].setText(s[i]);
				mLabels[i].setWidth(kAdvancedTextWidth);
				mValues[i].setLeft(mAdvancedTextDivider + 2);
				mValues[i].setWidth(mContentRect.right - mAdvancedTextDivider - 2);
			}
			mMode = kAdvancedMode;
		}
		else
		{
			String[]	s = Strings.getArray(SystemStrings.kRsrc_BasicStrings);
			for (int i = 0; i < kItemCount; i++)
			{
				mLabels[i].setText(s[i]);
				mLabels[i].setWidth(kBasicTextWidth);
				mValues[i].setLeft(mBasicTextDivider + 2);
				mValues[i].setWidth(mContentRect.right - mBasicTextDivider - 2);
			}
			mMode = kBasicMode;
		}
		updateValues();
	}

	private Rect	 	mContentRect;
	private int			mBasicTextDivider;
	private int			mAdvancedTextDivider;
	private int			mMode;
	private StaticText[]	mLabels;
	private StaticText[]	mValues;
	private Timer		mTimer;
	private String		mRadioVersion;
	private String		mServiceState;
	private NetworkStatus mNetworkStatus;

	private
	NetStatDialog()
	{
		super("Network Status", Bitmaps.get(ResourceIDs.ID_ICON_USE_KEYBOARD), 1, true);

		setSize(kWindowWidth, kWindowHeight);

		mMode = kBasicMode;
		// Inset content area; its right edge sets how wide each value column can be.
		mContentRect = new Rect(4, 15, getWidth() - 10, getHeight() - 10);
		mTimer = new Timer(kUpdateInterval, true, this);
		mLabels = new StaticText[kItemCount];
		mValues = new StaticText[kItemCount];
		mRadioVersion = "";

		// x starts 8 pixels inside the content area, at 12; each divider is x plus that mode's
		// label width, so the value column begins right after the widest label.
		int		x = mContentRect.left + 4*2;
		int		y = mContentRect.top + kTextVGap;
		mBasicTextDivider = x + kBasicTextWidth;
		mAdvancedTextDivider = x + kAdvancedTextWidth;

		String[]	s = Strings.getArray(SystemStrings.kRsrc_BasicStrings);
		for (int i = 0; i < kItemCount; i++)
		{
			mLabels[i] = new StaticText(s[i]);
			mLabels[i].setPosition(x, y);
			mLabels[i].setWidth(kBasicTextWidth);
			mLabels[i].show();
			addChild(mLabels[i]);

			mValues[i] = new StaticText("");
			mValues[i].setAlignment(0);
			mValues[i].setPosition(mBasicTextDivider + 4, y);
			mValues[i].setWidth(mContentRect.right - mBasicTextDivider - 4);
			mValues[i].show();
			addChild(mValues[i]);

			y += kTextVGap;
		}
		// The service state is seeded from the current state before listening, so rows are filled
		// before the first -41 event arrives.
		updateServiceState(NetworkStatus.instance().getState());
		mNetworkStatus = NetworkStatus.instance();
		mNetworkStatus.registerListener(this);

		centerOnScreen();
		// Overrides the vertical part of centering so the dialog sits just under the title bar.
		setTop(TitleBar.getInstance().getHeight());

		(new RadioRevisionSlurper(this)).start();
	}

	/**
		Reads the radio version on a separate thread and stores it in the dialog.
		*/
	static class
	RadioRevisionSlurper extends Thread
	{
		final NetStatDialog	dialog;

		public void
		run()
		{
			// Stores the phone interface's answer in the dialog; nothing is redrawn here.
			dialog.mRadioVersion = Hardware.getPhoneInterface().getRadioVersion();
		}

		public
		RadioRevisionSlurper(NetStatDialog dlg)
		{
			super("NetStatDialog:RadioRevisionSlurper");
			dialog = dlg;
		}
	}
}
