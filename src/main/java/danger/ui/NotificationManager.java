/*
 * Runs a single shared instance that collects alert dialogs into four lists and plays notification
 * sounds. It also repeats a reminder ring while alerts are pending, forwards marquee alerts to the
 * title bar, and relays pending icons and phone call duration. initialize must run first, because
 * the static entry points reach the instance through sInstance. Posting or removing an alert
 * changes a list and wakes a background loop by calling notify on mNotifyLock. That loop, under
 * the same lock, shows only the highest-priority dialog, in the order phone call, alarm, generic
 * alert, then digest. The pending ring is a bitmask of kFlag values, and while any bit is set a
 * repeating Alarm calls receiveEvent to ring and re-arm.
 */
package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.sleep.Sleep;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

/**
       Subsystem and system manager for asynchronous events.
    <ul>
      <li>Phone calls</li>
      <li>Alarms</li>
      <li>Alerts</li>
      <li>Status messages/Marquee Alerts</li>
    </ul>
*/
public class NotificationManager extends Listener
{
    /**
     * Wait in milliseconds used by run when the title bar asks for no timeout while a marquee
     * alert is showing, so the loop keeps polling.
     */
    static final int kDefaultWaitTime = 500;
    /**
     * Monitor that run waits on. Code that changes the alert lists or the active notifier calls
     * notify on it so the loop re-evaluates at once.
     */
    static Object mNotifyLock = new Object();
    private static final boolean _DEBUG = false;
    private static NotificationManager sInstance;

    private static TitleBarNotifier sDefaultNotifier;
    private static TitleBarNotifier sActiveNotifier;

    /**
     * Only the first call creates the instance and starts the loop thread. Later calls do nothing.
     */
    public static void initialize()
    {
        if (sInstance == null) {
            sInstance = new NotificationManager();
            NotificationThread thread = new NotificationThread();
            thread.start();
        }
    }

    private static Event             sPreviewCallBackEvent = null;
    private Vector                   mSystemAlertList;

    /**
     * The pending-message Alarm is built with this object as its listener. Only the one event type
     * checked here is handled, by ringing and re-arming. Any other event is reported as unhandled.
     */
    public boolean receiveEvent(Event theEvent)
    {
        if (theEvent.type == 0xFFFFFFDE) {
            pendingMessageRing();
            return true;
        }
        return false;
    }

    public NotificationManager()
    {
        mSystemAlertList = new Vector();
        mSystemAlarmList = new Vector();
        mAlertDigestList = new Vector();
        mSystemPhoneAlerts = new Vector();

        // The reminder alarm starts inactive with no pending flags. It is armed only by
        // internalStartPendingRing.
        m_pendingMessageAlarm = new Alarm(1, this);
        m_pendingMessageAlarmActive = false;
        m_pendingFlags = 0;

        return;
    }

    /**
     * A ring type of 0 in preferences means no sound. The alarm is re-armed regardless, with
     * PENDINGRINGSECONDS or 600 when unset, so reminders keep recurring until
     * internalStopPendingRing deactivates it.
     */
    private final void pendingMessageRing()
    {
        int ringType = Preferences.getIntValue("PENDINGRING", 0);
        if (ringType != 0) {
            notify(new RingToneObject(ringType));
        }

        int loopTime = Preferences.getIntValue("PENDINGRINGSECONDS", 600);
        m_pendingMessageAlarm.resetWake(loopTime);
        return;
    }

    private Alarm                    m_pendingMessageAlarm;
    private boolean                  m_pendingMessageAlarmActive;
    private int                      m_pendingFlags;

    /**
     * Does nothing before initialize, as does stopPendingRing.
     */
    static void startPendingRing(int pendingFlags)
    {
        if (sInstance != null) {
            sInstance.internalStartPendingRing(pendingFlags);
        }
        return;
    }

    static void stopPendingRing(int pendingFlags)
    {
        if (sInstance != null) {
            sInstance.internalStopPendingRing(pendingFlags);
        }
        return;
    }

    /**
     * Flags accumulate by OR, and the alarm is armed only on the change from inactive, so a
     * running cycle is not restarted. Starting with flags 0, start(2) gives 2 and arms the alarm.
     * Then start(4) gives 6 and leaves the alarm alone.
     */
    private final void internalStartPendingRing(int pendingFlags)
    {
        m_pendingFlags |= pendingFlags;

        int loopTime = Preferences.getIntValue("PENDINGRINGSECONDS", 600);

        if (m_pendingMessageAlarmActive == false) {
            m_pendingMessageAlarmActive = true;
            m_pendingMessageAlarm.resetWake(loopTime);
        }
        return;
    }

    /**
     * Deactivates only when every bit is cleared. With flags 6, stop(2) leaves 4 and the alarm
     * keeps running. Then stop(4) leaves 0 and deactivates it.
     */
    private final void internalStopPendingRing(int pendingFlags)
    {
        m_pendingFlags &= ~pendingFlags;

        if (m_pendingFlags == 0) {
            if (m_pendingMessageAlarmActive == true) {
                m_pendingMessageAlarmActive = false;
                m_pendingMessageAlarm.deactivate();
            }
        }
        return;
    }

    public static void notify(RingToneObject object)
        {  NotificationManager.notify(object.mID, object.mFilter, false); }

    public static void notify(RingToneObject object, boolean loop)
        {  NotificationManager.notify(object.mID, object.mFilter, loop); }

    /**
     * The overloads fill in a filter of 7, no looping and a priority filter of -1 unless the
     * caller supplies them.
     */
    public static void notify(int notifyId)
        { NotificationManager.notify(notifyId, 7, false); }

    public static void notify(int notifyId, int priorityFilter)
        { NotificationManager.notify(notifyId, 7, false, priorityFilter); }

    public static void notify(int notifyId, int filter, boolean loop)
        { notify(notifyId, filter, loop, -1); }

    /**
         @param notifyId the metatone notification id
         @param filter   the filters to use (defaults to 7); bit 8 suppresses the sound
         @param loop     passed to <code>Meta.setLoop</code> for the sound
         @param priorityFilter the priority filters passed to <code>Meta.play</code>
    */
    private static final void notify(int notifyId, int filter, boolean loop, int priorityFilter)
    {
        // The sound is skipped when the bit with value 8 is set in filter, and also before
        // initialize has created the instance. Looping is set before play so that it applies to
        // this playback.
        if ((filter & 8) == 0) {
            if (sInstance != null) {
                Meta.setLoop(notifyId, loop);
                Meta.play(notifyId, -1, priorityFilter);
            }
        }
    }

    public static void stopNotify(RingToneObject object)
        {  NotificationManager.stopNotify(object.mID); }

    public static void stopNotify(int mid)
    {
        Meta.stop(mid);
    }

    public static void playNotifySound()
        { NotificationManager.notify(0x70000001); }

    public static void playErrorSound()
        { NotificationManager.notify(0x70000002); }

    /**
         Post a MarqueeAlert for display in the title bar.

         @param a the MarqueeAlert to post
    */
    public static void marqueeAlertNotify(MarqueeAlert a)
    {
        try {
            TitleBar.getInstance().addMarqueeAlert(a);

            synchronized (mNotifyLock) {
                mNotifyLock.notify();
            }

            if (SysApp.inKeyGuardMode() == true) {
                if (Sleep.isDeepSleepEnabled() == true) {
                    // shorten the deep sleep timeout while in keyguard mode
                    Sleep.resetDeepSleepTimeout(10);
                }
            }
        } catch (Exception ignore) {
        }
        return;
    }

    /**
         Remove a MarqueeAlert from display in the title bar.

         @param a the MarqueeAlert to remove
    */
    public static void marqueeAlertRemove(MarqueeAlert a)
    {
        TitleBar.getInstance().removeMarqueeAlert(a);
        return;
    }

    /**
     * This and the other posting methods use sInstance directly, so initialize must have run.
     * Generic alerts and missed calls also start the reminder ring. The ring's flag is cleared in
     * internalRemoveAlert once the matching list is empty.
     */
    public static void systemAlertNotify(DialogWindow parent)
    {
        sInstance.postAlert(parent, kType_Generic);
        sInstance.internalStartPendingRing(kFlag_PendingSystemAlert);
        return;
    }

    public static void incomingPhoneCallNotify(DialogWindow parent)
    {
        sInstance.postAlert(parent, kType_Phone);
        return;
    }

    public static void missedPhoneCallNotify(DialogWindow parent)
    {
        sInstance.postAlert(parent, kType_MissedPhone);
        sInstance.internalStartPendingRing(kFlag_PendingMissedCallAlert);
        return;
    }

    public static void systemAlarmNotify(DialogWindow parent)
    {
        sInstance.postAlert(parent, kType_Alarm);
        return;
    }

    public static void removeSystemAlert(DialogWindow parent)
    {
        sInstance.internalRemoveAlert(parent);
        return;
    }

    /**
     * A dialog that was never posted is ignored. Otherwise its stored info is refreshed and the
     * keyguard screen is redrawn from it.
     */
    public static void updateSleepModeInfo(DialogWindow parent)
    {
        AlertDialogInfo info = AlertDialogInfo.infoForAlert(parent);
        if (info == null) {
            return;
        }
        info.updateInfo(parent);

        sInstance.updateKeyGuardScreenAlert();

        return;
    }

    static void onDialogWindowHide(DialogWindow parent)
    {
        AlertDialogInfo info = AlertDialogInfo.infoForAlert(parent);
        if (info != null) {
            info.onDialogWindowHide();
        }
        sInstance.internalRemoveAlert(parent);
        return;
    }

    /**
     * Only the generic and digest lists feed the keyguard screen, in that order, taking the
     * earliest entry. Phone calls and alarms are not consulted.
     */
    private final AlertDialogInfo getSleepModeAlertInfo()
    {
        synchronized (mSystemAlertList) {
            if (mSystemAlertList.size() > 0) {
                // get the current displayed alert
                return (AlertDialogInfo)mSystemAlertList.elementAt(0);
            }
        }

        synchronized (mAlertDigestList) {
            if (mAlertDigestList.size() > 0) {
               return (AlertDialogInfo)mAlertDigestList.elementAt(0);
            }
        }
        return null;
    }

    private final void updateKeyGuardScreenAlert()
    {
        AlertDialogInfo info = getSleepModeAlertInfo();

        if (info != null)
            SysApp.updateKeyGuardScreenAlert(info.mIcon, info.mTitle, info.mSleepMessage);
        else
            SysApp.removeKeyGuardScreenAlert();

        return;
    }

    /**
     * An unknown type throws before anything is registered. The list is then picked, and the steps
     * run in order: make the window a system window, wake the hardware, unlock for calls and
     * alarms, turn on the backlight, then register and wake the loop.
     */
    private final void postAlert(DialogWindow parent, int type)
    {
        Vector alertList;

        switch (type) {
            default: throw new UIException("NotificationManager: invalid type");
            case kType_Generic : alertList = mSystemAlertList;   break;
            case kType_Phone   : alertList = mSystemPhoneAlerts; break;
            case kType_Alarm   : alertList = mSystemAlarmList;   break;
            case kType_MissedPhone: alertList = mAlertDigestList; break;
        }

        AlertDialogInfo info = new AlertDialogInfo(parent);

        try {
          WindowManager.makeSystem(parent);

        if (Config.SIMULATOR() && SysApp.inKeyGuardMode()) {
            // wake up the simulator when an alert arrives in keyguard mode
            Hardware.wakeupFromSleep();
        }

        // Bring up the unlock screen for phone calls and alarms.
        if ((type == kType_Phone) || (type == kType_Alarm)) {
            if (SysApp.inKeyGuardMode()) {
                SysApp.keyGuardMode_UnguardAndShowPrivacyLockScreen();
            }
        }

        if (Config.SIMULATOR() == false) {
            SysApp.activateBacklight();
        }

        // Locks mNotifyLock and then the list, the same order run uses.
        synchronized (mNotifyLock) {
            synchronized (alertList) {
                alertList.addElement(info);
            }
            mNotifyLock.notify();
        }

        updateKeyGuardScreenAlert();

        } catch (RuntimeException e) {
            // undo the registration and rethrow
            info.discardInfo();
            synchronized (alertList) {
                VectorUtils.eqRemoveElement(alertList, info);
            }
            throw e;
        }
        return;
    }

    /**
     * A dialog with no stored info is ignored. The info is removed from the first list that holds
     * it, because || stops at the first success. The loop is then woken and the keyguard screen
     * refreshed before the dialog is hidden.
     */
    private final void internalRemoveAlert(DialogWindow parent)
    {
        AlertDialogInfo info = AlertDialogInfo.infoForAlert(parent);
        if (info == null) {
            return;
        }
        info.discardInfo();

        boolean unregistered = removeCheckPresence(mSystemPhoneAlerts, info)
                || removeCheckPresence(mSystemAlertList, info)
                || removeCheckPresence(mSystemAlarmList, info)
                || removeCheckPresence(mAlertDigestList, info);

        // Wake the notification thread.
        synchronized (mNotifyLock) {
            mNotifyLock.notify();
        }

        updateKeyGuardScreenAlert();

        info.hideDialog();

        // The reminder stops only when its list is empty. Removing one of two system alerts leaves
        // one, so the ring continues.
        synchronized (mAlertDigestList) {
            if (mAlertDigestList.size() == 0) {
                sInstance.internalStopPendingRing(kFlag_PendingMissedCallAlert);
            }
        }

        synchronized (mSystemAlertList) {
            if (mSystemAlertList.size() == 0) {
                sInstance.internalStopPendingRing(kFlag_PendingSystemAlert);
            }
        }
        return;
    }

    /*
       Notification thread loop: shows the highest priority alert
       (phone call, alarm, system alert, digest) and hides the rest.
    */

    protected static void run()
    {
        while (true) {
            try {
                boolean phoneCallPresent;
                boolean systemAlarmPresent;
                boolean systemAlertPresent;
                synchronized (mNotifyLock) {
                    phoneCallPresent = false;
                    synchronized (sInstance.mSystemPhoneAlerts) {
                        int count = sInstance.mSystemPhoneAlerts.size();
                        int i;

                        // After this loop i is count - 1, so the element shown below is the
                        // newest. With 3 entries, entries 0 and 1 are hidden and entry 2 is shown.
                        // The phone list itself is never trimmed here.
                        for (i = 0; i < count - 1; i++) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mSystemPhoneAlerts.elementAt(i);
                            info.hideDialog();
                        }

                        if (count > 0) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mSystemPhoneAlerts.elementAt(i);
                            info.showDialog();
                            phoneCallPresent = true;
                        }
                    }

                    systemAlarmPresent = false;
                    synchronized (sInstance.mSystemAlarmList) {
                        int count = sInstance.mSystemAlarmList.size();
                        int i;

                        // Older alarms are hidden and copied to the digest, and the list is then
                        // cut down to the newest alarm. That alarm is shown only when no phone
                        // call is on screen.
                        for (i = 0; i < count - 1; i++) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mSystemAlarmList.elementAt(i);
                            info.hideDialog();

                            // move it into the digest
                            synchronized (sInstance.mAlertDigestList) {
                                sInstance.mAlertDigestList.addElement(info);
                            }
                        }

                        if (count > 0) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mSystemAlarmList.elementAt(i);
                            if (phoneCallPresent == false) {
                                info.showDialog();
                                systemAlarmPresent = true;
                            }
                            else {
                                info.hideDialog();
                            }

                            if (count > 1) {
                                sInstance.mSystemAlarmList.removeAllElements();  // clean up
                                sInstance.mSystemAlarmList.addElement(info);
                            }
                        }
                    }

                    systemAlertPresent = false;
                    synchronized (sInstance.mSystemAlertList) {
                        int count = sInstance.mSystemAlertList.size();
                        int i;

                        for (i = 0; i < count - 1; i++) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mSystemAlertList.elementAt(i);
                            info.hideDialog();
                        }

                        // Only the newest generic alert can show, and only with no phone call, no
                        // alarm and no keyguard.
                        if (count > 0) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mSystemAlertList.elementAt(i);
                            if ((phoneCallPresent == false) && (systemAlarmPresent == false) &&
                                                            (SysApp.inKeyGuardMode() == false)) {
                                info.showDialog();
                                systemAlertPresent = true;
                            }
                            else {
                                info.hideDialog();
                            }
                        }
                    }

                    synchronized (sInstance.mAlertDigestList) {
                        int count = sInstance.mAlertDigestList.size();
                        int i;
                        // Every digest entry is shown together, but only when nothing of higher
                        // priority is up and the keyguard is off.
                        for (i = 0; i < count; i++) {
                            AlertDialogInfo info = (AlertDialogInfo) sInstance.mAlertDigestList.elementAt(i);
                            if ((phoneCallPresent == false) && (systemAlarmPresent == false) &&
                                                            (systemAlertPresent == false) &&
                                                            (SysApp.inKeyGuardMode() == false)) {
                                info.showDialog();
                            } else {
                                info.hideDialog();
                            }
                        }
                    }

                    int sleepTime = TitleBar.getInstance().idle();
                    // A result of 0 means no timeout, so wait(0) blocks until a notify call unless
                    // a marquee alert forces the 500 ms poll.
                    if (sleepTime == 0) {
                        if (isMarqueeAlertDisplaying() == true) {
                            sleepTime = kDefaultWaitTime;
                        }
                    }
                    try {
                        mNotifyLock.wait(sleepTime);
                    } catch (InterruptedException ignore) {
                    }
                }
            } catch (Exception e) {
                DEBUG.p("NotifMgr:run: caught " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The phone list has the highest priority. run trims the alarm list to its newest entry. The
     * digest holds missed calls and the alarms displaced by newer ones.
     */
    private Vector                   mSystemAlarmList;
    private Vector                   mAlertDigestList;
    private Vector                   mSystemPhoneAlerts;

    private static final int         kType_Generic = 1;
    private static final int         kType_Phone   = 2;
    private static final int         kType_Alarm   = 3;
    private static final int         kType_MissedPhone = 4;

    /**
     * Distinct bits, so they can be combined in the pending-ring mask.
     */
    public static final int          kFlag_PendingMessage = 1;
    public static final int          kFlag_PendingMissedCallAlert = 2;
    public static final int          kFlag_PendingSystemAlert = 4;

    public static boolean isMarqueeAlertDisplaying()
    {
        if (sActiveNotifier != null && sActiveNotifier.showingMarqueeAlert()) {
            return true;
        }
        return false;
    }

    public static TitleBarNotifier getActiveNotifier()
        { return sActiveNotifier; }

    /**
     * The first notifier ever set becomes the default. Alerts held by the previous active notifier
     * are handed to the new one, and the previous one is then cleared. The notification thread is
     * woken to show or hide the alerts for the keyguard, which sets and restores the notifier.
     */
    public static void setActiveNotifier(TitleBarNotifier notifier)
    {
        synchronized (mNotifyLock) {
            if (sDefaultNotifier == null) {
                sDefaultNotifier = notifier;
            }

            // Passing in the notifier that is already active skips the transfer. It only reassigns
            // and wakes the loop.
            if (sActiveNotifier != null && sActiveNotifier != notifier) {
                int count = sActiveNotifier.alertCount();
                for (int i = 0; i < count; i++) {
                    notifier.add(sActiveNotifier.remove(0));
                }
                sActiveNotifier.clearAll();
            }

            sActiveNotifier = notifier;
            mNotifyLock.notify();
        }
        return;
    }

    /**
     * Reactivates the first notifier ever passed to setActiveNotifier.
     */
    public static void restoreDefaultNotifier()
    {
        setActiveNotifier(sDefaultNotifier);
    }

    /**
     * Removes the index reported by VectorUtils.eqIndexOf under the vector's own lock, and returns
     * whether the object was found.
     */
    private static final boolean removeCheckPresence(Vector vector, Object object)
    {
        synchronized (vector) {
            int index = VectorUtils.eqIndexOf(vector, object);
            if (index < 0) {
                return false;
            } else {
                vector.removeElementAt(index);
                return true;
            }
        }
    }

    static void debugSystemAlert(String string)
    {
        return;
    }

    static final Bitmap kGenericNotificationIcon = Bitmaps.get(0xFFFFE35E);

    // --------------------------------
    // Pending Icon Manager
    // --------------------------------

    public static void registerPendingIconListener(Listener listener)
    {
        PendingIconManager.registerListener(listener);
    }

    public static void registerPendingIcon(String identifier, Bitmap icon, Bitmap iconOnly)
    {
        PendingIconManager.registerIcon(identifier, icon, iconOnly);
    }

    public static void setPendingIconVisible(String identifier, boolean visible)
    {
        PendingIconManager.setIconVisible(identifier, visible);
    }

    public static Bitmap[] getVisiblePendingIcons(boolean fullIcon)
    {
        return PendingIconManager.getVisibleIcons(fullIcon);
    }

    public static int getPendingIconCycleIndex()
    {
        return PendingIconManager.getCycleIndex();
    }

    // --------------------------------
    // Phone Call Duration
    // --------------------------------

    private static Vector sPhoneCallListeners = new Vector();
    private static Object sPhoneCallLock = new Object();
    /**
     * Null until phoneCallDurationChanged is first called, so getPhoneCallDuration returns null
     * before that.
     */
    private static String sPhoneCallDuration = null;

    static void registerPhoneCallDurationListener(Listener listener)
    {
        synchronized (sPhoneCallLock) {
            sPhoneCallListeners.addElement(listener);
        }
        return;
    }

    /**
     * The value is stored and listeners are notified under one lock. Java monitors are reentrant,
     * so the nested lock in notifyPhoneCallDurationListeners does not block.
     */
    public static void phoneCallDurationChanged(String duration)
    {
        synchronized (sPhoneCallLock) {
            sPhoneCallDuration = duration;
            notifyPhoneCallDurationListeners();
        }
        return;
    }

    public static String getPhoneCallDuration()
    {
        synchronized (sPhoneCallLock) {
            return sPhoneCallDuration;
        }
    }

    private static final void notifyPhoneCallDurationListeners()
    {
        synchronized (sPhoneCallLock) {
            int i = 0;
            int count = sPhoneCallListeners.size();

            // Each listener gets its own event with the same fixed type, sent while the lock is
            // still held.
            for (i = 0; i < count; i++) {
                Listener listener = (Listener) sPhoneCallListeners.elementAt(i);
                Event event = new Event(listener, -33767);
                event.sendToTarget();
            }
        }
        return;
    }
}
