package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static registry of named pending icons. All shared state is read and written under sLock.
 */
final class PendingIconManager {

		/**
			 Registers a Listener object to be notified for pending indicator
			 changes. The Listener receives an event whenever an icon
			 changes or becomes visible/invisible.
		
			 @param l The Listener.
		*/
		static final void registerListener(Listener l) {
				synchronized(sLock) {
						sListeners.addElement(l);
				}
		}

		public static final int kIndicatorIconWidth = 20;
    public static final int kIndicatorIconHeight = 11;
								 
    private static final class Cycler extends Listener {

				Cycler() {}

				final void start() {
						mTimer.start();
						// Called on every visibility change, even when the cycler is already
						// running or stopped.
						NotificationManager.startPendingRing(1);
				}
				final void stop() {
						mTimer.stop();
						NotificationManager.stopPendingRing(1);
				}

				public final boolean receiveEvent(Event e) {
						switch(e.type) {
								case -33: {
										// timer tick: advance to the next stacked icon
										synchronized(sLock) {
												// The index only grows; it is never reset or wrapped
												// here.
												sCurrentStackedIndex++;
												notifyIndicatorListeners();
										}
								}
								return true;
						}
						return false;
				}
				
				/**
				 * Repeating timer that drives the ticks handled above.
				 */
				Timer mTimer = new Timer(1000, true, this);
    }

    private static final class Indicator {
				Indicator(Bitmap icon, Bitmap iconInChooser) {
						mIcon = icon;
						mIconInChooser = iconInChooser;
				}

				Bitmap mIcon;
				Bitmap mIconInChooser;
				boolean mVisible;
    }

    /**
     * Only upper bounds are checked; a null bitmap throws NullPointerException.
     */
    private static final boolean isIndicatorIconValid(Bitmap bm) {
				if(bm.getWidth() > kIndicatorIconWidth ||
					 bm.getHeight() > kIndicatorIconHeight)
						return false;
				return true;
    }

    /**
		 Registers a pending icon indicator under a unique name. The icon
		 is not displayed until it is made visible.
		 
		 @exception UIException An icon is larger than 20x11 or the name is
		 already registered.
   */
    static final void registerIcon(String indicatorName,
																	 Bitmap icon,
																	 Bitmap iconInChooser) {
				synchronized(sLock) {
						if(!isIndicatorIconValid(icon))
								throw new UIException("Bitmap size must be " + kIndicatorIconWidth +
																			"x" + kIndicatorIconHeight +
																			" or smaller.");
						if(!isIndicatorIconValid(iconInChooser))
								throw new UIException("Bitmap size must be " + kIndicatorIconWidth +
																			"x" + kIndicatorIconHeight +
																			" or smaller.");
						// Duplicate names are rejected rather than replaced. A null name makes
						// Hashtable throw NullPointerException.
						if(sIndicators.get(indicatorName) != null)
								throw new UIException("Pending icon '" + indicatorName +
																			"' already registered.");
						Indicator i = new Indicator(icon, iconInChooser); 
						sIndicators.put(indicatorName,i);
				}
    }

    private static final int indicatorCount() {
				synchronized(sLock) {
						return sIndicators.size();
				}
    }

    static final void setIconVisible(String indicatorName,
																		boolean visible) {
				synchronized(sLock) {
						Indicator i = (Indicator) sIndicators.get(indicatorName);
						if(i == null)
								throw new UIException("No such pending icon '" + indicatorName +
																			"'");
						i.mVisible = visible;
						notifyIndicatorListeners();
						// The cycler runs only while at least one icon is visible.
						if(visibleIndicatorCount() == 0)
								sCycler.stop();
						else
								sCycler.start();
				}
    }
    
    /**
		 Change an existing pending icon.
		 
		 Replaces the bitmaps of the named pending icon and notifies the
		 listeners.
		 
		 @param indicatorName The identifier the icon was registered with.
		 @param newIcon A new bitmap, at most 20x11 pixels.
		 @param newIconInChooser A new bitmap for the chooser, at most 20x11 pixels.
		 
		 @exception UIException An icon is too large or the named pending
		 icon does not exist.
   */

    public static final void
		changePendingIcon(String indicatorName,
											Bitmap newIcon,
											Bitmap newIconInChooser) {
				synchronized(sLock) {
						if(!isIndicatorIconValid(newIcon))
								throw new UIException("Bitmap size must be " + kIndicatorIconWidth +
																			"x" + kIndicatorIconHeight +
																			" or smaller.");
						if(!isIndicatorIconValid(newIconInChooser))
								throw new UIException("Bitmap size must be " + kIndicatorIconWidth +
																			"x" + kIndicatorIconHeight +
																			" or smaller.");
						Indicator i = (Indicator) sIndicators.get(indicatorName);
						if(i == null)
								throw new UIException("No such pending icon '" +
																			indicatorName + "'");
						i.mIcon = newIcon;
						i.mIconInChooser = newIconInChooser;
						notifyIndicatorListeners();
				}
    }
	
		/**
		 * One new event per listener, sent while sLock is held.
		 */
		private static final void notifyIndicatorListeners() {
				synchronized(sLock) {
						int i = 0;
						int k = sListeners.size();
						while(i<k) {
								Listener l = (Listener) sListeners.elementAt(i++);
								Event e = new Event(l, -33767);
								e.sendToTarget();
						}
				}
		}

    /**
     * Callers must hold sLock. Hashtable order is unspecified, so icon order need not follow
     * registration order.
     */
    private static final Enumeration getIndicatorEnumeration() {
				return sIndicators.elements();
    }

    private static final int visibleIndicatorCount() {
				synchronized(sLock) {
						int count = 0;
						Enumeration e = getIndicatorEnumeration();
						while(e.hasMoreElements()) {
								Indicator i = (Indicator) e.nextElement();
								if(i.mVisible) count++;
						}
						return count;
				}
    }
					  
    static final Bitmap[] getVisibleIcons(boolean inChooser) {
				synchronized(sLock) {
						// The count and the fill happen under one lock, so the array is filled
						// exactly. Returns null rather than an empty array when nothing is
						// visible.
						int count = visibleIndicatorCount();
						if(count == 0) return null;
						Bitmap bitmap[] = new Bitmap[count];
						int k = 0;
						Enumeration e = getIndicatorEnumeration();
						Indicator i;
						while(e.hasMoreElements()) {
								i = (Indicator) e.nextElement();
								if(i.mVisible)
										bitmap[k++] = ((inChooser) ? i.mIconInChooser: i.mIcon);
						}
						return bitmap;
				}
    }

    static final int getCycleIndex() {
				synchronized(sLock) {
						return sCurrentStackedIndex;
				}
    }

    private static Cycler sCycler = new Cycler();
    private static int sCurrentStackedIndex = 0;
    private static Point sLargestBitmapSize = new Point();
    private static Vector sListeners = new Vector();
    private static Hashtable sIndicators = new Hashtable();
    /**
     * sCycler is initialized first because it is declared above, so sLock is never null.
     */
    private static Object sLock = sCycler;	// use the cycler just because
		
    private PendingIconManager() {
    }
}
