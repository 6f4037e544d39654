package apps.launcher;

import java.util.Vector;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.ui.ListView;
import danger.ui.ScreenWindow;

/**
 * The chooser: an example application over the app framework. It lists the
 * applications of the chooser ring ({@link Registrar#getChooserRingApps}) on a
 * screen from its own resources and brings the one a person picks to the front.
 * The framework finds it by its class name, launches it at boot and sends it the
 * chooser events: the app list changed, select the default app, select a given
 * app, show the hints, an application's preview changed or was painted, a
 * system upgrade is offered, check for a pending offer.
 */
public class Launcher extends Application
{
	/** Event type of a list item: its argument is the bundle to bring to the front. */
	private static final int kLaunchEvent = 1;

	/** Resources of the launcher's bundle (examples/rsrc/launcher.txt). */
	private static final int kChooserScreen = 1;
	private static final int kAppList = 1;
	private static final int kHintsAlert = 2;
	private static final int kUpgradeAlert = 3;

	private final ScreenWindow mScreen;
	private final ListView mList;
	private IPCMessage mUpgradeOffer;

	public Launcher()
	{
		mScreen = getResources().getScreen(kChooserScreen, this);
		mList = (ListView)mScreen.getDescendantWithID(kAppList);
		listApps();
	}

	public void resume()
	{
		mScreen.show();
		showUpgradeOffer();
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case kLaunchEvent:
				Registrar.bringToForeground((Bundle)e.argument);
				return true;
			case SystemEventIds.CHOOSER_APP_LIST_CHANGED:
				listApps();
				return true;
			case SystemEventIds.CHOOSER_SELECT_DEFAULT_APP:
				select(0);
				return true;
			case SystemEventIds.CHOOSER_SELECT_APP:
				select(Registrar.getChooserRingApps().indexOf(e.argument));
				return true;
			case SystemEventIds.CHOOSER_SHOW_HINTS:
				showAlert(kHintsAlert);
				return true;
			case SystemEventIds.APPLICATION_SPLASH_SCREEN_CHANGED:
				// The application paints its preview (into its bundle) when asked to.
				((Bundle)e.argument).sendEvent(new Event(SystemEventIds.APPLICATION_SPLASH_PAINT));
				return true;
			case SystemEventIds.APPLICATION_SPLASH_SCREEN_PAINTED:
				mScreen.invalidate();
				return true;
			case EventType.EVENT_OFFER_SYSTEM_UPGRADE:
				mUpgradeOffer = (IPCMessage)e.argument;
				showUpgradeOffer();
				return true;
			case EventType.EVENT_CHECK_PENDING_SYSTEM_UPGRADE_OFFER:
				showUpgradeOffer();
				return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * Fills the list with the ring's applications, in ring order; the selection
	 * stays on the same application where it can.
	 */
	private void listApps()
	{
		Bundle selected = (mList.itemCount() > 0) ? (Bundle)mList.getSelectedItem().getEventArg() : null;
		Vector apps = Registrar.getChooserRingApps();
		mList.removeAllItems();
		for (int i = 0; i < apps.size(); i++)
		{
			Bundle b = (Bundle)apps.elementAt(i);
			mList.addItem(b.getDisplayName(), this, kLaunchEvent, 0, b);
		}
		select(apps.indexOf(selected));
		mScreen.invalidate();
	}

	private void select(int index)
	{
		if (index >= 0 && index < mList.itemCount())
		{
			mList.setValue(index);
			mScreen.invalidate();
		}
	}

	/**
	 * Tells of an offered system upgrade once, when the chooser is in front.
	 */
	private void showUpgradeOffer()
	{
		if (mUpgradeOffer != null && Registrar.chooserIsActive())
		{
			mUpgradeOffer = null;
			showAlert(kUpgradeAlert);
		}
	}
}
