/*
 * Routes incoming system events through one static dispatcher. processEvent wraps
 * processEventByType, which first rewrites some events in place (maybeMorphEvent). Each event is
 * then handled directly, broadcast to a registered listener vector, or sent to the active window's
 * listener through dispatchEvent, which calls beforeDispatchNotifications first. Key and button
 * events pass through handleKeyHeld and handleSystemShortcuts, which share static one-shot drop
 * flags so that the button-up belonging to a shortcut is swallowed later. A jump request is
 * tracked under a lock with a timer: handlePlainJump records the requesting window, and
 * checkJumpEventCompletion jumps to the chooser unless jumpEventCompleted cleared that window
 * first.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.system.Clock;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.ScreenControlsWindow;
import danger.system.SoundControlsWindow;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

public final class EventManager {
  // ------
  
  /**
    Master event dispatcher for internal UI events
    
    @param  e the event to process
  */
  public static final boolean processEvent(Event e) {
    // Any exception from the handlers is logged with its stack trace and turned into a false
    // result, so it never reaches the caller.
    try {
      return processEventByType(e);
    } catch (Exception kAll) {
      DEBUG.p("EventManager.DispatchEvent(): caught "+kAll+" while processing "+e.type);
      kAll.printStackTrace();
    }
    
    // Reached only after an exception, giving the same result as an unknown event type.
    return false;
  } // processEvent

  // ------

  private static final boolean processEventByType(Event e) {
    boolean needMiscTasks, postDispatchUserActivity;

    // Only some events reset the key guard timeout or turn on the backlight
    needMiscTasks = postDispatchUserActivity = false;
    
    // Massage the event 
    maybeMorphEvent(e);

    switch (e.type) {
    // system-wide events
    case -40:
      // The time, volume and preference events go only to their registered listeners, never to the
      // active window, and set neither post-dispatch flag.
      dispatchTimeChangedEvent();
      break;
    case -57:
      dispatchVolumeChangedEvent();
      break;
    case -68:
      dispatchPreferencesChangedEvent();
      break;
    case -18:
      dispatchBatteryEvent(e);
      break;
    case -51:    
      dispatchCameraEvent(e);
      // A what of -1 resets the key guard timeout but does not turn on the backlight; other values
      // do neither.
      if (e.what == -1) needMiscTasks = true;
      break;
    case -43:
      dispatchEvent(e);
      if (e.what == -1) needMiscTasks = postDispatchUserActivity = true;
      break;
    case -61:
      SysApp.onPowerOnEvent();
      dispatchEvent(e);
      needMiscTasks = true;
      break;
    case -15:
    case -14:
      // Type -14 passes true and -15 passes false as the power switch state, together with the
      // event timestamp.
      SysApp.updatePowerSwitchState(e.type==-14, e.timestamp);
      dispatchEvent(e);
      needMiscTasks = true;
      break;
    case -20:
    case -19: {
      // e.argument must be a BaseMenu with an owner window; anything else throws, and processEvent
      // then reports false. Only -19 makes the menu the application's active menu before the
      // window sees the event.
      BaseMenu menu = (BaseMenu) e.argument;
      Application a = menu.getOwnerWindow().getApplication();
      if (e.type == -19) a.setActiveMenu(menu);
      dispatchEvent(e);
      break;
    }
    case -60:
      SysApp.reportNetworkError(e);
      break;
    case -65:
      SysApp.eventRadioReset();
      break;
    case -62:
      try {
        NetworkStatus ns = NetworkStatus.instance();
        // Any NullPointerException while notifying NetworkStatus is ignored, so the event is still
        // reported as handled; e.data is carried into the new event.
        ns.sendEvent(new Event(ns, 500, 0, e.data));
      } catch(NullPointerException kAll) {}
      break;
    case -54:
      try {
        NetworkStatus ns = NetworkStatus.instance();
        ns.sendEvent(new Event(ns, 1300));
      } catch(NullPointerException kAll) {}
      // Runs even when the NetworkStatus notification failed.
      SysApp.resetNetworkActivityTimeout();
      break;
    case -59:
      Registrar.getSysAppBundle().sendEvent(e);
      break;
    case -52:
      ScreenWindow.activeVoiceCallCountChanged(e.what);
      dispatchEvent(e);
      break;
    case -50:
      // Forward a copy to the phone listener, if there is one
      try {
        Listener phoneListener = Hardware.getPhoneInterface().getPhoneListener();
        // The phone listener gets its own copy, so the original can still go to the active window;
        // any failure here is ignored.
        if (phoneListener != null) phoneListener.sendEvent(new Event(e));
      } catch(Exception kAll) {}
      dispatchEvent(e);
      if (e.what == -1) needMiscTasks = true;
      break;    
    case -21:
      AudioManager.eventAudio(e);
      break; 
    case -17:
      try {
        // A failed clock update is only logged; the event is still dispatched.
        Clock.update();
      } catch (NullPointerException kAll) {
        DEBUG.p("EventManager: Caught exception trying to update the clock.");
      }
      dispatchEvent(e);
      break;
    case -36:
      dispatchEvent(e);
      // Runs after dispatch: if the window that asked for a jump is still active and its timer has
      // expired, this falls back to the chooser.
      checkJumpEventCompletion();
      break;

    // Key events go through handleKeyHeld first and then fall through
    // to the button cases.
    case -49:
    case -9:
    case -8:
      // No break on purpose: after the held-key check these types continue into the button cases
      // below.
      handleKeyHeld(e);
    case -16:
    case -12:
    case -11:
    case -10:
      // handleSystemShortcuts returns true when it consumed or dropped the event, and the active
      // window then never sees it. Either way, the event counts as user activity for the key guard
      // and the backlight.
      if (!handleSystemShortcuts(e)) dispatchEvent(e);
      needMiscTasks = postDispatchUserActivity = true;
      break;
    case -48:
      dispatchEvent(e);
      // Only what 1 resets the key guard timeout.
      if (e.what == 1) needMiscTasks = true;
      break;
    case -13:
      // Records the meta key first, because maybeMorphEvent reads it back on later -8 events.
      EditText.setActiveMetaKey(e.what);
      dispatchEvent(e);
      needMiscTasks = postDispatchUserActivity = true;
      break;
    default: // don't handle unknown events
        // Unknown types skip the post-dispatch tasks below.
        return false;
    }
    
    try {
      // The key guard timeout is reset only outside key guard mode. A NullPointerException from
      // SysApp is ignored, so a handled event still returns true.
      if (!SysApp.inKeyGuardMode() && needMiscTasks) {
        SysApp.resetKeyGuardTimeout();
      }
      
      if (postDispatchUserActivity) {
        SysApp.autoActivateBacklight();
      }
    } catch(NullPointerException kAll) {}
    
    return true;
  } // processEventByType

  // ------
  
  private static final void dispatchEvent(Listener l, Listener l2, Event e) {
    // A null target is logged and the event is dropped without any notification.
    if (l == null) {
      e.debugPrint("EventManager.DispatchEvent() null application:", null);
      return;
    }

    // l2 is recorded on the event before notifications and delivery; the broadcast helpers pass
    // null here.
    e.setListener(l2);
    beforeDispatchNotifications(e);
    l.sendEvent(e);
  } // dispatchEvent

  // ------

  static final void dispatchEvent(Event e) {
    // With no active window, the event is silently dropped.
    Window win = WindowManager.getActiveWindow();
    if (win == null) return;
    dispatchEvent(win.getListener(), win, e);
  } // dispatchEvent

  // ------

  private static final void beforeDispatchNotifications(Event e) {
    int offset;

    // Calls NotificationManager.notify with an id chosen from the event's type and what before
    // delivery; types not listed here produce no notification.
    switch (e.type) {
      case -9:
      case -49:
        // Type -49 uses the id one above the -9 id. For example, what 13 gives 1879048220 for -9
        // and 1879048221 for -49.
        offset = 0;
        if (e.type == -49) {
          offset = 1;
        }
        switch (e.what) {
          case 8:
            NotificationManager.notify(1879048218 + offset);
            break;
          case 13:
            NotificationManager.notify(1879048220 + offset);
            break;
          case 32:
            NotificationManager.notify(1879048222 + offset);
            break;
          default:
            NotificationManager.notify(1879048216 + offset);
        } // switch on character
        
        break;
      case -48:
        // Only a change in what notifies, so repeated -48 events with the same what stay quiet.
        // sLastUSBWhat starts at -1, so the first 0 or 1 always notifies.
        if (sLastUSBWhat != e.what) {
          sLastUSBWhat = e.what;
          switch(sLastUSBWhat) {
            case 0:
              NotificationManager.notify(1879048259);
              break;
            case 1:
              NotificationManager.notify(1879048258);
              break;
          }
        }
        break;
      case -43:
        if (e.what == -1) NotificationManager.notify(1879048262);
        else if (e.what == -2) NotificationManager.notify(1879048263);
        break;
      case -13:
        switch (e.what) {
          case -5:
          case -4:
            NotificationManager.notify(1879048193);
            break;
        }
        break;
      case -11:
        // deltaMS is measured from the previous -11 event. This first switch notifies only when
        // what differs from the last one or more than 800 has passed. For example, what -3 at 1000
        // and again at 1500 gives a delta of 500 and no second notification.
        int deltaMS = e.timestamp - sLastBeforeEventTimestamp;
        sLastBeforeEventTimestamp = e.timestamp;
        if (e.what != sLastBeforeEvent || deltaMS > 800) {
          sLastBeforeEvent = e.what;
          switch (e.what) {
            case -9:     
              NotificationManager.notify(1879048214); 
              break;
            case -4:     
              // After a -12 event has set sLastActionMenu, the next qualifying -4 skips its
              // notification once and clears the flag.
              if (!sLastActionMenu) NotificationManager.notify(1879048213);
              else sLastActionMenu = false;
              break;
            case -3:     
              NotificationManager.notify(1879048215); 
              break;
          }
        }
        // This second switch runs for every -11 event, whatever the repeat filter decided.
        switch (e.what) {
          case -12:     
            sLastActionMenu = true;
            NotificationManager.notify(1879048233);   
            break;
          case -8:
          case -7:
          case -6:
          case -5:
            NotificationManager.notify(1879048216);        
            break;            
          case -2:
            NotificationManager.notify(1879048212);    
            break;            
          case -1:
            NotificationManager.notify(1879048204);    
            break;
        }                  
        break;
      case -10:
        switch (e.what) {
          case -11:
            NotificationManager.notify(1879048232);
            break;
          case -1:
            NotificationManager.notify(1879048203);
            break;
        }    
        break;
    } // switch (e.type)
  } // beforeDispatchNotifications

  // ------
  
  private static final void maybeMorphEvent(Event e) {
    // Every morph sets sDropNextActionButtonUp, so the following -10 event with what -4 is
    // swallowed by needToDropEvent. With meta key -5 or -3 active, what is replaced by data.
    if (e.type == -8 && e.modifierIsActive(16)) {
      e.type = -16;
      int mode = EditText.getActiveMetaKey();
      if (mode == -5 || mode == -3) {
          e.what = e.data;
      }
      sDropNextActionButtonUp = true;
    } else 
    if (e.type == -10 && e.modifierIsActive(16)) {
      // What -7 becomes type -16 with what and data 4, and what -5 becomes 3; any other what
      // leaves the event unchanged.
      int newWhat = 0;
      int newType = -16;
      boolean morph = true;
      switch (e.what) {
        case -7:         newWhat = 4;      break;
        case -5:         newWhat = 3;      break;
        default:         morph = false;
      }
      if (morph) {
        e.type = newType;
        e.what = newWhat;
        e.data = newWhat;
        sDropNextActionButtonUp = true;
      }
    }
    // Runs after the checks above, so an event already morphed to -16 no longer matches. What -1
    // becomes -11 for type -10 and -12 for type -11.
    if (e.type == -10 && e.what==-1 && e.modifierIsActive(16)) {
        e.what = -11;
        sDropNextActionButtonUp = true;
    } else if (e.type == -11 && e.what==-1 && e.modifierIsActive(16)) {
        e.what = -12;
        sDropNextActionButtonUp = true;
    } else if (e.type == -11 && e.modifierIsActive(16)) {
        // What -6 turns the -11 event into a -10 with what -11, while what -8 keeps type -11 and
        // becomes what -12.
        if (e.what==-6) { 
          e.type = -10;
          e.what = -11;
          sDropNextActionButtonUp = true;
        }
        else if (e.what==-8) { 
            e.what = -12;
            sDropNextActionButtonUp = true;
        }
    }
  } // maybeMorphEvent

  // ------

  private static int sLastBeforeEvent = 0;
  private static int sLastBeforeEventTimestamp = 0;
  private static boolean sLastActionMenu = false;
  private static int sLastUSBWhat = -1;
  
  private static final boolean needToDropEvent(Event e) {
    // Types -9 and -49 are dropped whenever modifier 16 or 32 is active.
    if ((e.type == -9 || e.type == -49) &&
        (e.modifierIsActive(16) || e.modifierIsActive(32))) {
      return true;
    }

    // Each drop flag is one-shot: it swallows only the next matching -10 event and then clears
    // itself.
    if (e.type == -10 && e.what == -9 && sDropNextJumpButtonUp) {
      sDropNextJumpButtonUp = false;
      return true;
    }

    if (e.type == -10 && e.what == -3 && sDropNextBackButtonUp) {
      sDropNextBackButtonUp = false;
      return true;
    }

    if (e.type == -10 && e.what == -4 && sDropNextActionButtonUp) {
      sDropNextActionButtonUp = false;
      return true;
    }

    // Any other -10 event with modifier 16 is dropped only for what -6 or -8.
    if (e.type == -10 && e.modifierIsActive(16)) {
      return (e.what == -6 || e.what == -8);
    }

    // A -10 or -11 with what -1 is dropped only when modifier 8 is active.
    if (e.what == -1 && (e.type == -10 || e.type == -11)) {
      return e.modifierIsActive(8);
    }

    return false;
  } // needToDropEvent

  // ------
  
  private static boolean sDropNextBackButtonUp = false;
  /**
   * Set by shortcuts, morphs and key guard handling, and cleared only by needToDropEvent when it
   * swallows the matching event.
   */
  private static boolean sDropNextJumpButtonUp = false;
  private static boolean sDropNextActionButtonUp = false;

  // ------

  private static boolean sNotifyKeyGuardKeyUp = false;

  // ------

  private static final boolean handleSystemShortcuts(Event e) {
    // Drop certain events without further processing
    if (needToDropEvent(e)) {
      // Returning true tells processEventByType not to dispatch the event.
      return true;
    }

    // Get some merely descriptive aliases.
    boolean optionKey = e.modifierIsActive(16);
    boolean commandKey = e.modifierIsActive(32);
    boolean repeatKey = e.modifierIsActive(8);
    boolean ctrlKey = e.modifierIsActive(1);
    boolean jumpKey = (e.what==-9);
    boolean backKey = (e.what==-3);    
    boolean buttonUp = (e.type==-10);
    boolean buttonDown = (e.type==-11);

    // Handle the in-process shortcuts
    if (commandKey && e.type==-8) {
      // Every branch of this block returns true. All of them except the blocked-chooser path set
      // sDropNextJumpButtonUp, so the later -10 event with what -9 is swallowed.
      if ((char)e.what == ' ') {  // command-space - jump to chooser
        sDropNextJumpButtonUp = true;
        SysApp.jumpToChooser();
        return true;
      } else if (ctrlKey) {
        char	c = (char)e.what;
        if(c == 'N') {
          sDropNextJumpButtonUp = true;
           SysApp.displayNetStatDialog();
           return true;
        }
        
        if ((char)e.what == 'D') {  // launch DebugApp
          sDropNextJumpButtonUp = true;
          Bundle b = Bundle.findByClassName("apps.debugapp.DebugApp");
          // A missing bundle is only logged; the key is still consumed.
          if (b == null) DEBUG.p("### EventMgr: DebugApp not found.");
          else Registrar.bringToForeground(b);
          return true;
        }
        
        if (e.what == 'W') {
          sDropNextJumpButtonUp = true;
          WindowManager.dumpWindowInfo(true);
          return true;
        } else if (e.what == 'E') {
          sDropNextJumpButtonUp = true;
          WindowManager.dumpWindowInfo(false);
          return true;
        }
      }
      if (!SysApp.chooserIsBlocked()){
        // The hot key lookup uses e.data rather than e.what.
        HotKeyManager.handleJumpShortcut((char)e.data);
        sDropNextJumpButtonUp = true;
      } else NotificationManager.notify(1879048194);
      return true;
    }

    // Update the key state of the key guard. If the key guard asked
    // for it, drop the matching later event without passing it to
    // the active application.
    
    if (buttonDown && backKey && !optionKey && !commandKey) {
      // When set, the flag makes the next plain back -10 event update the key guard state and then
      // return true without dispatch.
      if (SysApp.updateKeyGuardKeyState(true, e.timestamp)) sNotifyKeyGuardKeyUp = true;
    } else if (buttonUp && backKey && !optionKey && !commandKey) {
      SysApp.updateKeyGuardKeyState(false, e.timestamp);
      if (sNotifyKeyGuardKeyUp) {
        sNotifyKeyGuardKeyUp = false;
        return true;
      }
    }

    // Show the screen controls
    if (buttonDown && commandKey && repeatKey && !SysApp.inKeyGuardMode()) {
      // Acts only if the screen controls are not already shown; otherwise the event continues to
      // the checks below.
      if (!ScreenControlsWindow.isActive())
      {  
        SysApp.displayScreenControls();
        sDropNextBackButtonUp = true;
        sDropNextJumpButtonUp = true;
        return true;
      }
    }

    // Plain jump; otherwise show or raise the sound controls
    if (jumpKey && buttonUp) {
      // Returns false so that the -10 jump event still reaches the active window after the jump
      // timer starts.
      handlePlainJump(e);
      return false;
    } else if (buttonDown && optionKey && repeatKey && !SysApp.inKeyGuardMode()) {
      SysApp.updateKeyGuardKeyState(false, e.timestamp);
      if (!SoundControlsWindow.isActive())
      {
        SysApp.displaySoundControls();
        sDropNextBackButtonUp = true;
        sDropNextActionButtonUp = true;
        return true;
      } else SysApp.bringSoundControlsToFront();
    }

    // Toggle the backlight while the sound controls are up
    if (buttonUp && backKey && optionKey && backKey && SoundControlsWindow.isActive()) {
      SysApp.updateKeyGuardKeyState(false, e.timestamp);
      SysApp.toggleBacklight();
      return true;
    }

    // While in key guard mode, drop the following button-up events
    if (buttonDown && SysApp.inKeyGuardMode()) {
      // Only sets drop flags; the current event itself still returns false and is dispatched.
      if (e.what == -4 && e.modifierIsActive(8)) {
        sDropNextActionButtonUp = true;
        sDropNextBackButtonUp = true;
      } else if (e.what == -3 && e.modifierIsActive(16)) {
        sDropNextActionButtonUp = true;
        sDropNextBackButtonUp = true;
      }
    }
    return false;
  } // handleSystemShortcuts

  // ------

  private static final void handleKeyHeld(Event e) {
    // Type -9 stores the character and starts the timer, and -8 clears it. A -49 arriving after
    // the timer expires sends one -24 copy to the active window and clears the character, so it
    // fires at most once per -9. A character of 0 counts as none.
    switch(e.type) {
      case -9:
        sLastKeyDown = (char)e.what;
        sKeyHeldTimer.setTimeout(kKeyHeldInterval);
        break;
      case -8:
        sLastKeyDown = 0;
        break;
      case -49:
        if (sKeyHeldTimer.hasExpired() && sLastKeyDown != 0) {
          sLastKeyDown = 0;
          // A copy is used, so the original -49 continues unchanged into the button cases.
          Event keyHeld = new Event(e);
          keyHeld.type = -24;
          dispatchEvent(keyHeld);
        }
        break;
    }
  } // handleKeyHeld

  // ------

  private static SystemTimer sKeyHeldTimer = new SystemTimer();
  private static char sLastKeyDown = 0;
  private static final int kKeyHeldInterval = 1000;
  
  // ------
  
  private static final void handlePlainJump(Event e) {
    SoundControlsWindow.close();

    // The timer restarts only when the active window differs from the recorded one, so repeated
    // jumps from the same window keep the first deadline.
    synchronized (sJumpRequestorLock) {
      Window w = WindowManager.getActiveWindow();
      if (w != sJumpRequestorWindow) {
        sJumpRequestorWindow = w;
        sPaintJumpTimer.setTimeout(kJumpResponseInterval);
      }
    }
  } // handlePlainJump

  private static final void checkJumpEventCompletion() {
    synchronized(sJumpRequestorLock) {
      // All three conditions are needed: a pending requester, an expired timer, and the same
      // window still active. Pending (-10, -9) and (-11, -9) events of its application are
      // cancelled first, ignoring a NullPointerException.
      if (sJumpRequestorWindow != null && sPaintJumpTimer.hasExpired() && sJumpRequestorWindow == WindowManager.getActiveWindow()) {
        try {
          Application a = sJumpRequestorWindow.getApplication();
          a.cancelEvents(-10, -9);
          a.cancelEvents(-11, -9);
        } catch(NullPointerException kAll) {}
        // Cleared before the jump so that a later -36 event does not repeat it.
        sJumpRequestorWindow = null;
        SysApp.jumpToChooser();
      }
    }
  } // checkJumpEventCompletion

  /**
   * Clears the pending request so that checkJumpEventCompletion does not fall back to the chooser.
   */
  public static final void jumpEventCompleted() {
    synchronized(sJumpRequestorLock) {
      sJumpRequestorWindow = null;
    }
  } // jumpEventCompleted

  // ------
  
  private static SystemTimer sPaintJumpTimer = new SystemTimer();
  private static Window sJumpRequestorWindow = null;
  /**
   * Guards sJumpRequestorWindow and the timer restart shared by handlePlainJump,
   * checkJumpEventCompletion and jumpEventCompleted.
   */
  private static Object sJumpRequestorLock = new Object();
  
  private static final int kJumpResponseInterval = 3000;

  // ------

  public static final void registerForTimeChangedEvent(Listener l) {
    // addElement keeps duplicates, so a listener registered twice receives each broadcast twice.
    mTimeChangedListeners.addElement(l);
  } // registerForTimeChangedEvent
  
  // ------

  public static final void unregisterForTimeChangedEvent(Listener l) {
    VectorUtils.eqRemoveElement(mTimeChangedListeners, l);
  } // unregisterForTimeChangedEvent

  private static Vector mTimeChangedListeners = new Vector();

  // ------
  
  private static final void dispatchTimeChangedEvent() {
    Vector v = mTimeChangedListeners;
    int i,c;
    
    for (i=0, c=v.size(); i<c; i++) {
      // Each listener gets a fresh event, so no two listeners share one object.
      dispatchEvent((Listener)v.elementAt(i), null, new Event(-40));
    }
  } // dispatchTimeChangedEvent
  
  // ------

  public static final void sendTimeChangedEvent() {
    // Goes through processEvent so the broadcast shares its exception handling and return value.
    processEvent(new Event(-40));
  } // sendTimeChangedEvent

  // ------

  public static final void registerForVolumeChangedEvent(Listener l) {
    mVolumeChangedListeners.addElement(l);
  } // registerForVolumeChangedEvent
  
  // ------

  public static final void unregisterForVolumeChangedEvent(Listener l) {
    VectorUtils.eqRemoveElement(mVolumeChangedListeners, l);
  } // unregisterForVolumeChangedEvent

  private static Vector mVolumeChangedListeners = new Vector();

  // ------
  
  private static final void dispatchVolumeChangedEvent() {
    Vector v = mVolumeChangedListeners;
    int i,c;
    
    for (i=0, c=v.size(); i<c; i++) {
      dispatchEvent((Listener)v.elementAt(i), null, new Event(-57));
    }
  } // dispatchVolumeChangedEvent
  
  // ------

  public static final void sendVolumeChangedEvent() {
    processEvent(new Event(-57));
  } // sendVolumeChangedEvent

  // ------

  public static final void registerForPreferencesChangedEvent(Listener l) {
    mPreferencesChangedListeners.addElement(l);
  } // registerForPreferencesChangedEvent
  
  // ------

  public static final void unregisterForPreferencesChangedEvent(Listener l) {
    VectorUtils.eqRemoveElement(mPreferencesChangedListeners, l);
  } // unregisterForPreferencesChangedEvent

  private static Vector mPreferencesChangedListeners = new Vector();

  // ------
  
  private static final void dispatchPreferencesChangedEvent() {
    Vector v = mPreferencesChangedListeners;
    int i,c;
    
    for (i=0, c=v.size(); i<c; i++) {
      dispatchEvent((Listener)v.elementAt(i), null, new Event(-68));
    }
  } // dispatchPreferencesChangedEvent
  
  // ------

  public static final void sendPreferencesChangedEvent() {
    processEvent(new Event(-68));
  } // sendPreferencesChangedEvent

  // ------

  // Battery events

  public static final void registerForBatteryEvents(Listener l) {
    mBatteryListeners.addElement(l);
  } // registerForBatteryEvents
  
  // ------

  public static final void unregisterForBatteryEvents(Listener l) {
    VectorUtils.eqRemoveElement(mBatteryListeners, l);
  } // unregisterForBatteryEvents

  private static Vector mBatteryListeners = new Vector();

  // ------
  
  private static final void dispatchBatteryEvent(Event e) {
    Vector v = mBatteryListeners;
    int i,c;
    Listener l;
    
    // Listeners need their own copies
    // of the event to process
    for (i=0, c=v.size(); i<c; i++) {
      l = (Listener)v.elementAt(i);
      // The copy carries only the listener, type and what, so any other fields of e are not passed
      // on.
      l.sendEvent(new Event(l,e.type,e.what));
    }
  } // dispatchBatteryEvent
  
  //------
  
  // Camera events
  
  public static final void registerForCameraEvents(Listener l){
    mCameraListeners.addElement(l);
  } // registerForCameraEvents
  
  //------
  
  public static final void unregisterForCameraEvents(Listener l){
    VectorUtils.eqRemoveElement(mCameraListeners, l);
  } // unregisterForCameraEvents
  
  private static Vector mCameraListeners = new Vector();
  
  private static final void dispatchCameraEvent(Event e) {
    Vector v = mCameraListeners;
    int i,c;
    Listener l;
    
    // Listeners need their own copies
    // of the event to process
    for (i=0, c=v.size(); i<c; i++) {
      l = (Listener)v.elementAt(i);
      // The same copying as for battery events: only the listener, type and what reach each camera
      // listener.
      l.sendEvent(new Event(l,e.type,e.what));
    }
  } // dispatchCameraEvent
  
} // EventManager
