/*
 * Shows a slider window that sets the phone call volume of the speaker currently in use. Showing
 * it turns on mic jack polling and loads the active speaker's stored volume into the slider, and
 * hiding it turns polling off again. Each value the user picks is written straight to the hardware
 * for the speaker held in mSpeaker. Keys and widget events that the slider leaves unhandled hide
 * the window and are re-sent as copies to the current app's front window.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.system.Hardware;
import danger.system.Strings;

public class PhoneVolumeSliderWindow extends SliderWindow implements SystemStrings {

	/**
	 * Speaker id whose volume the slider shows and changes; set by updateSpeaker and read by
	 * setValue.
	 */
	private int mSpeaker;
	/**
	 * Tracks whether polling was last turned on, so pollMicjack only calls Hardware when the state
	 * changes.
	 */
	private boolean mPollingMicjack;

	public static void showSystemPhoneVolumeSliderWindow() {
		SliderWindow w = new PhoneVolumeSliderWindow();
		WindowManager.makeSystem(w);
		w.centerOnScreen();
		w.show();
	}
	
	public PhoneVolumeSliderWindow() {
		super(Strings.get(kRsrc_PhoneCallVolume), 1, 1, 8);
	}

	public PhoneVolumeSliderWindow(Slider s) {
		super(s);
	}

	/**
	 * Calls super.setValue rather than this class's setValue, so loading a speaker's stored volume
	 * does not write it back to the hardware.
	 */
	private final void updateSpeaker(int speaker) {
		mSpeaker = speaker;
		super.setValue(Hardware.getPhoneInterface().getSpeakerVolume(mSpeaker));
	}
	
	/**
	 * Both show paths start polling and reload the active speaker's volume before the window
	 * appears, so the slider opens at the current hardware level.
	 */
	public void show( ) {
		pollMicjack(true);
		updateSpeaker(Hardware.getPhoneInterface().getActiveSpeaker());
		super.show();
	}
	
	public void showAt(Point p) {
		pollMicjack(true);
		updateSpeaker(Hardware.getPhoneInterface().getActiveSpeaker());
		super.showAt(p);
	}
	
	public void hide() {
		// Hiding here also stops polling, so the forward path in hideAndPostEventToWindowBelow
		// turns polling off as well.
		super.hide();
		pollMicjack(false);
	}
	
	/**
	 * Updates the slider first, then the hardware volume for mSpeaker.
	 */
	public void setValue(int volume) {
		super.setValue(volume);
		Hardware.getPhoneInterface().setSpeakerVolume(mSpeaker, volume);
	}
	
	public boolean receiveEvent(Event e) {
		switch (e.type) {
			case -50:
				// Audio routing changed: pick the matching speaker.
				updateSpeaker(-2 == e.what ? 0 : 1);
				// e.what of -2 selects speaker 0 and any other value selects speaker 1; returning
				// true keeps the superclass from also seeing the event.
				return true;
			default:
				return super.receiveEvent(e);
		}
	}

    public boolean eventPeriodicPulse(int count) {
		// Hands the pulse to the active app window and returns that window's answer.
		return Screen.getActiveAppWindow().eventPeriodicPulse(count);
    }

	//--------------------------------------------------------------------------------------------|

	public boolean eventWidgetUp(int which, Event event) {
		// Used only when the superclass did not handle the event: the listed codes are dropped,
		// and any other code hides the window and is forwarded. Both paths report the event as
		// unhandled.
		if (!super.eventWidgetUp(which, event)) {	
			// Don't send these to anyone who's hiding
			switch (which) {
				case -9:
				case -8:
				case -7:
				case -6:
				case -5:
				case -4:
					return false;
				default:
					// Post the events to the window below.
					hideAndPostEventToWindowBelow(event);
					return false;
			}
		}

		return true;
	}

	//--------------------------------------------------------------------------------------------|
	
	public boolean eventWidgetDown(int which, Event event) {
		// Same scheme as eventWidgetUp, but with a different set of codes that are dropped instead
		// of forwarded.
		if (!super.eventWidgetDown(which, event))	{
			// Don't send these to anyone who's hiding:
			switch (which){
				case -9:
				case -4:
				case -3:
				case -2:
					return false;
				default:
					// Post the events to the window below.
					hideAndPostEventToWindowBelow(event);
					return false;  // event not handled
			}
		}
		
		return true;
	}
	
	//--------------------------------------------------------------------------------------------|
	
	public boolean eventKeyDown(char character, Event event) {
		// The superclass result is ignored. Every key except return hides the window and is
		// forwarded, and the key is reported as handled either way.
		super.eventKeyDown(character, event);
		if (character != '\r') {
			hideAndPostEventToWindowBelow(event);
		}
		return true;
	}


	public boolean eventKeyUp(char character, Event event) {
		super.eventKeyUp(character, event);
		
		if (character != '\r') {
			hideAndPostEventToWindowBelow(event);
		}
		
		return true;
	}
	
	//--------------------------------------------------------------------------------------------|
	
	void hideAndPostEventToWindowBelow(Event event) {
		try  {	
			// The app is fetched before hiding, and the front window is read after hiding, so the
			// copy goes to whichever window is on top once this one is gone. A
			// NullPointerException at any step quietly drops the forward, possibly after the
			// window has already hidden.
			Application app = Application.getCurrentApp();
			hide();
			Window active = app.getFrontWindow();
			Event newEvent = new Event(event);  // Make a copy
			newEvent.setListener(active);
			app.sendEvent(newEvent);
		} catch (NullPointerException ex) {
		}
	}
	
	//--------------------------------------------------------------------------------------------|

	private final void pollMicjack(boolean doit) {
		if (doit != mPollingMicjack) {
			Hardware.pollMicjack(doit);
			mPollingMicjack = doit;
		}
	}
	
	//--------------------------------------------------------------------------------------------|
}
