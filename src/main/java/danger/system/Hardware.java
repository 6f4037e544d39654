package danger.system;

import danger.app.Alarm;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.internal.Date;
import danger.io.ATInterface;
import danger.io.Service;
import danger.ui.EventManager;
import danger.ui.Rect;
import danger.util.DEBUG;

/**
 * The Hardware interface provides access to various system functions:
 * <ol>
 * <li> Control of device hardware devices, such as the screen backlight and 
 * LED.
 * <li> Power management, including sleep, suspend and reset capabilities.
 * <li> System preferences, including contrast.
 * <li> ProxySockets proxy information.
 * <li> GSM access.
 *
 */
public
class Hardware {

	//------------------------------------------------------------------
	// Device state
	//------------------------------------------------------------------

	/**
	* Controls the backlight for the display panel, which is used to illuminate 
	*   the screen.
	*
	* @param state Set to true to turn on backlight or false to turn it off.
	*/
	public static void setBacklight(boolean state) {
		impl.setBacklight(state);
	}

	/**
	* Returns the current state of the backlight for the display panel. This 
	*   returns true if the backlight is on or false if it's off.
	* 
	* @return Boolean representing on (true) or off (false).
	*/
	public static boolean isBacklightOn()
	{
		return impl.isBacklightOn();
	}

	//------------------------------------------------------------------
	// LED
	//------------------------------------------------------------------

	/**
	* Sets the LEDs on the device using an HSV (Hue, Saturation, Value) 
	*   color space. 
	*
	* @param hue The hue color.
	* @param saturation The color's saturation.
	* @param brightness The color's brightness.
	*/
	public static void setLEDHSV(int hue, int saturation, int brightness) {
		impl.setLEDHSV(hue, saturation, brightness);
	}

	/**
	* Sets the LEDs on the device using RGB (Red, Green, Blue) color space.
	*
	* @param r The red color.
	* @param g The green color.
	* @param b The blue color.
	*/
	public static void setLEDRGB(int r, int g, int b) {
		impl.setLEDRGB(r, g, b);
	}

	//------------------------------------------------------------------
	// Date and time
	//------------------------------------------------------------------
	/**
	* Returns the date/time stored by the device, in seconds.
	*
	* @return The date/time, in seconds.
	*/
	public static int getDate() {
		return impl.getDate();
	}

	/**
	* Sets the device date/time in seconds and sends a time changed event.
	*
	* @param date The date/time, in seconds.
	*/
	public static void setDate(int date) {
		impl.setDate(date);
		// The event is sent after the date is stored, so listeners that read the date see the new
		// value.
		EventManager.sendTimeChangedEvent();
	}

	/**
	* Sets the time zone offset for date/time operations.
	*/
	public static void setTimeZoneOffset(int tzOffset)
	{
		impl.setTimeZoneOffset( tzOffset );
	}

	/**
	* Returns the elapsed system time, in seconds.
	*
	* @return The elapsed device time, in seconds.
	*/
	public static int getSystemTime() {
		return impl.getSystemTime();
	}

	/**
	* Returns the absolute device time, in seconds.
	*
	* @return The absolute device time, in seconds.
	*/
	public static int getAbsoluteTime() {
		return impl.getAbsoluteTime();
	}

	//------------------------------------------------------------------
	// Sensors
	//------------------------------------------------------------------
	public static boolean isHingeOpen() {
		return impl.isHingeOpen();
	}

	//------------------------------------------------------------------
	// Battery
	//------------------------------------------------------------------
	/**
	* Returns the level of the device's battery, as a percentage of the 
	*   device's maximum level.
	*
	* @return Percentage of the device's full charge level.
	*/
	public static int getBatteryLevel()	{ return impl.getBatteryLevel(); }
	public static int getBatteryState() { return impl.getBatteryState(); }
	/**
	* Returns the mode of the boot process.
	*
	* @return The mode of the boot process.
	*/
	public static String getBootMode() { return impl.getBootMode(); }
	public static int getBootCount() { return impl.getBootCount(); }

	//------------------------------------------------------------------
	// Power Management
	//------------------------------------------------------------------
	/**
	* Resets the device immediately. All applications will be terminated.
	*
	*/
	public static void reboot() {
		// Shutdown order matters: apps quit before services shut down, and the hardware reset
		// comes last.
		setBacklight(false);
		Registrar.quitApps();
		Service.shutdown(true);
		impl.reboot();
	}

	/**
	* Resets the sleep timer.
	*/
	public static void resetSleepTimeout() { impl.resetSleepTimeout(); }
	/**
	* Resets the deep sleep timer.
	*   
	* @param us Time interval, in seconds.
	*/
	public static void resetDeepSleepTimeout(int us) {
		impl.resetDeepSleepTimeout(us);
	}

	/** 
	 * enterSleepMode - put the device to sleep.  returns true right away if some
	 * alarm or expbackoff time is supposed to wake us up right now.
	 */
	public static boolean enterSleepMode() 
	{
		// Sleeps until the earlier of the next alarm and the exponential backoff wakeup, as
		// seconds from now. A negative time means none is scheduled, and -1 is passed when neither
		// exists. For example, with abstime 1000, alarm 1060 and expback 1030, the sleep lasts 30
		// seconds.
		int abstime = getAbsoluteTime();
		//convert times to secs from now
		int wakeup = -1;
		int alarm = Alarm.getNextAlarmTime();
		int expback = Service.getExpBackoffWakeupTime();

		if (alarm >= 0 || expback >= 0) {
			// On a tie, the backoff branch below is taken, because this test requires alarm <
			// expback.
			if (alarm >= 0 && (expback < 0 || alarm < expback)) {
				wakeup = alarm - abstime;
				// The alarm is already due; don't go to sleep.
				if (wakeup <= 0) {
					return true;
				}
			} else if (expback >= 0 && (alarm < 0 || expback <= alarm)) {
				wakeup = expback - abstime;
				// Trigger retries immediately if we missed an exponential backoff wakeup.
				if (wakeup <= 0) {
					// Returns true without sleeping once the missed retries have been started.
					Service.wakeupFromExpBackoff(false);
					return true;
				}
			}
		}

		// The return value comes from the implementation; the early returns above always return
		// true.
		return impl.enterSleepMode(wakeup);
	}

	/**
	* Places the device into key guard mode.
	*
	* @param cardOnly Whether only the card slot is guarded.
	*/
	public static void enterKeyGuardMode(boolean cardOnly)
	{
		impl.enterKeyGuardMode(cardOnly);
	}

	public static void wakeupFromSleep()
	{
		impl.wakeupFromSleep();
	}

	/**
	* Powers down the device immediately.
	*
	*/
	public static void powerOff()
	{
		// The shutdown time is recorded before services stop.
		setBacklight(false);
		Settings.setLastShutdownTime(new Date());
		Service.shutdown(true);
		impl.powerOff();
	}
	public static void disconnectBattery() {impl.disconnectBattery();}

	//------------------------------------------------------------------
	// Light Sensor
	//------------------------------------------------------------------
	public static int getLightLevel() {return 0;}
	public static void useLightMeter(boolean state) { ; }

	//------------------------------------------------------------------
	// Preferences
	//------------------------------------------------------------------
	/**
	* Returns the current value of the device's screen brightness (contrast).
	*
	* @return Brightness (contrast) value.
	*/
	public static int getContrast()							{ return impl.getContrast(); }

	/**
	* Sets the screen contrast for the display panel.
	*
	* @param cont Contrast value.
	*/
	public static void setContrast(int cont)				{ impl.setContrast(cont); }

	/**
	* Returns the minimum screen contrast value for the display panel.
	* 
	* @return Current value.
	* @see setContrast
	*/
	public static int getContrastMin()						{ return impl.getContrastMin(); }

	/**
	* Returns the maximum screen contrast value for the display panel.
	*
	* @return Current value.
	* @see setContrast
	*/
	public static int getContrastMax()						{ return impl.getContrastMax(); }

	/**
	* Returns the unique device ID (DID), which makes it possible to 
	*   differentiate between devices.
	*
	* @return Device ID.
	*/
	public static String getDeviceID()						{ return impl.getDeviceID(); }

	/**
	* Determines the type of device ID returned by the <i>getDeviceID()</i> 
	*   method.
	*
	* @return Type of device ID returned.
	*/
	public static String getDeviceIDType()					{ return impl.getDeviceIDType(); }

	/**
	* Signals that the system has booted successfully.
	*/
	public static void bootSuccess() {
		impl.bootSuccess();
	}

	//------------------------------------------------------------------
	// Reboot
	//------------------------------------------------------------------
	/**
	* Returns the state of the last boot.
	*/
	public static int lastBootState() { return impl.lastBootState(); }

	//------------------------------------------------------------------
	// Proxies
	//------------------------------------------------------------------
	public static boolean useProxySockets() { return impl.useProxySockets(); }
	
	//------------------------------------------------------------------
	// Radio (GSM / CDMA)
	//------------------------------------------------------------------
	/**
	* Returns a pointer to the device's Phone interface.
	*
	* @return Pointer to the device's Phone interface.
	*/
	public static Phone getPhoneInterface() {
		return impl.getPhoneInterface(); 
	}
	
	/**
	 *  Returns true if the device currently has a SIM card inserted, false
	 *  otherwise.
	 *
	 *  @return True if SIM card inserted.
	 */
	public static boolean isSIMPresent() {
		return impl.isSIMPresent();
	}
	/**
	* Enables or disables the radio (phone) device. The radio can't be 
	*   disabled while a phone call is active.
	*
	* @param state Turns the radio on/off by setting it to true or false, 
	*   respectively.
	*/
	public static void enableRadio(boolean state) {
		// Turning the radio off during a call or while ringing only logs a message. The caller
		// gets no error, and the cached PIN is left as it was.
		if ((!state) && getPhoneInterface().isOffHookOrRinging()) {
			DEBUG.p("EnableRadio(false): ERROR: can't disable radio when phone "
					+"call is active!");
		}
		else {
			// The cached PIN is cleared on every radio state change that actually goes through.
			Authentication.resetCachedPIN();
			impl.enableRadio(state);
		}
	}

	/**
	* Returns the device's Radio state, either off or available.
	*
	* @return True means available.
	*/
	public static boolean isRadioEnabled() { return impl.isRadioEnabled(); }

	/**
	* Enables or disables the radio data capabilities. Calls are still available.
	*
	* @param state Turns the radio data capabilities on/off by setting it to true or 
	* false, respectively.
	*/
	public static void enableRadioData(boolean state) {
		impl.enableRadioData(state);
	}

	/**
	* Returns the state of the device's radio data capabilities.
	* @return True means available.
	*/
	public static boolean isRadioDataEnabled() {
		return impl.isRadioDataEnabled();
	}
	public static void notifyRadioAttach(boolean attaching) {
	    impl.notifyRadioAttach(attaching);
	}

	//------------------------------------------------------------------
	// Keyboard
	//------------------------------------------------------------------
	/**
	* Range of the key repeat rate.
	*
	* @see setKeyRepeatRate */
	public static final int kKeyRepeatRateMin = 2;
	/**
	 * The key repeat rate and delay ranges are not enforced by the setters here. Values are passed
	 * to impl as given.
	 */
	public static final int kKeyRepeatRateMax = 30;
	/**
	* Setting a keypad input update frequency. Due to system load and 
	*   performance, this number is approximate rather than an absolute setting.
	*
	* @param cpsec Characters per second.
	*/
	public static void setKeyRepeatRate(int cpsec)	{ impl.setKeyRepeatRate(cpsec); }

	/**
	* Returns the keypad input update frequency. Due to  system load and 
	*   performance, this number is approximate rather than an absolute setting.
	*/
	public static int getKeyRepeatRate()			{ return impl.getKeyRepeatRate(); }

	/**
	* Range of the key repeat delay, the time a key has to be held down 
	*   before it begins to repeat.
	* @see setKeyRepeatDelay */
	public static final int kKeyRepeatDelayMin = 1;
	public static final int kKeyRepeatDelayMax = 4;
	/**
	* Sets the delay before keypad repeat starts.
	*
	* @param sec Key repeat delay.
	*/
	public static void setKeyRepeatDelay(int sec)	{ impl.setKeyRepeatDelay(sec); }

	/**
	* Returns the delay before keypad repeat starts.
	*
	* @return Key repeat delay.
	*/
	public static int getKeyRepeatDelay()			{ return impl.getKeyRepeatDelay(); }

	/**
	* Cancel hiptop1-style meta-handling so that KEYACTION_DOWN events will be 
	*   emitted for meta keys.
	*/
	public static void cancelKeyboardActiveMeta() {
		impl.cancelKeyboardActiveMeta();
	}

	//------------------------------------------------------------------
	// Wheel
	//------------------------------------------------------------------
	/**
	* Value, in milliseconds, that represents the time it takes to accelerate 
	*   (or decelerate) the frequency of mouseWheel input.
	*
	* @param msec Milliseconds.
	*/
	public static void setWheelAcceleration(int msec) {
		impl.setWheelAcceleration(msec);
	}

	/**
	* Gets the value, in milliseconds, that represents the time it takes to
	* accelerate (or decelerate) the frequency of mouseWheel input.
	*
	*/
	public static int getWheelAcceleration()			{ return impl.getWheelAcceleration(); }

	// Add a message to the network logs.
	public static void writeNetLog(int logID, String stringMessage) {
		impl.writeNetLog( logID, stringMessage );
	}

	/* Print debugging information about all active TCP connections
	 */
	public static void dumpTCPStates() {
	    impl.dumpTCPStates();
	}

	//------------------------------------------------------------------
	// AT / Modem
	//------------------------------------------------------------------
	public final static int
		AT_CHANNEL_UNSOLICITED = 0x01,
		AT_CHANNEL_COMMAND1    = 0x03,
		AT_CHANNEL_COMMAND2    = 0x04,
		AT_CHANNEL_COMMAND3    = 0x05;

	/**
	 * Whatever impl throws for the channel propagates unchanged.
	 */
	public static ATInterface getATInterface( int atChannel ) throws Exception {
		return impl.getATInterface( atChannel );
	}

	public static void beginVoiceActivity() {
		impl.beginVoiceActivity();
	}

	public static void endVoiceActivity() {
		impl.endVoiceActivity();
	}

	//------------------------------------------------------------------
	// Audio / Microphone Jack
	//------------------------------------------------------------------
	public final static int
		MICJACK_NONE = 0,
		MICJACK_HEADSET = 1,
		MICJACK_CAMERA = 2;
	public static int getMicjackStatus() {
		return impl.getMicjackStatus();
	} 
	public static void pollMicjack(boolean on) {
		impl.pollMicjack(on);
	}

	//------------------------------------------------------------------
	// USB
	//------------------------------------------------------------------
	public static boolean isUSBOnline() {
		return impl.isUSBOnline();
	}

	/**
	 * Is this an opportune moment to take an upgrade?
	 * @return boolean
	 */
	public static boolean isSafeToUpgrade() {
		return impl.isSafeToUpgrade();
	}

	//------------------------------------------------------------------
	// Miscellaneous
	//------------------------------------------------------------------
	static boolean AlreadySetRestartOnX = false;
	public static void enableRestartOnX(boolean state) {
		// Only the first call reaches impl. Later calls are ignored even if they ask for a
		// different state, and the flag is never cleared.
		if(!AlreadySetRestartOnX) {
			AlreadySetRestartOnX = true;
			impl.enableRestartOnX(state);
		}
	}
	public static void enableKansas(boolean state) { impl.enableKansas(state); }
	public static native void enableGenieDebugging();

	/** getFlashSize() returns the size of the ROM/flash in bytes */
	public static int getFlashSize() {
		return impl.getFlashSize ();
	}
	/** getRAMSize() returns the size of the free ram available to the sys
	 * partition in bytes */
	public static int getRAMSize() {
		return impl.getRAMSize();
	}

	/** getRadioResetReason() returns a string indicating why the last radio 
	 * reset occurred. */
	public static String getRadioResetReason() {
		return impl.getRadioResetReason();
	}

	/**
	* Enables or disables tracing for the named component.
	*/
	public static void debugEnableTracing( String componentName, boolean on )
	{
		impl.debugEnableTracing( componentName, on );
	}

	/**
	* Loads the file with the given path name ID into outData.
	*/
	public static int loadFile(int inPathNameID, byte[] outData) {
		return impl.loadFile(inPathNameID, outData);
	}
	/**
	* Loads the file with the given path name ID into outData.
	*/	
	public static int loadFile(int inPathNameID, char[] outData) {
		return impl.loadFile(inPathNameID, outData);
	}
	
	/**
	* Loads the file with the given path name ID into outData.
	*/
	public static int loadFile(int inPathNameID, int[] outData) {
		return impl.loadFile(inPathNameID, outData);
	}

	/*
	 * Find out if a file exists.
	 */
	public static int findFile( int id ) {
		return impl.findFile( id );
	}

	public static int getScreenColorSpace() {
		return impl.getScreenColorSpace();
	}

	/**
	* Indicates whether to use reduced screen depth.
	*
	* @param value True value indicates should use reduced screen depth
	*/
	public static boolean useReducedScreenDepth(boolean value) {
		return impl.useReducedScreenDepth(value);
	}

	/**
	* Pings a network host.
	* 
	* @param host Destination host.
	*/
	public static int ping( String host ) {
		return impl.ping(host);
	}

	public static void traceroute(String host) {
		impl.traceroute(host);
	}
	public static void hackResetRadio() {
		impl.hackResetRadio();
	}
	public static void notifyCrossedLacBoundary() {
		impl.notifyCrossedLacBoundary();
	}
	public static void startBusy() {
		impl.startBusy();
	}
	public static void stopBusy() {
		impl.stopBusy();
	}
	public static native void markEventLog(int eventType);
	
	//------------------------------------------------------------------
	// Squashing
	//------------------------------------------------------------------
	// don't call this directly; the public overloads supply the keep mask.
	private static final int installSquash(byte[][] squash, int[] keepMask, Rect bbox) {
		return impl.installSquash(squash, keepMask, bbox);
	}
	/**
	 * installSquash - load a procedural squash into a gfx bundle
	 * 
	 * @param squash a squashed gfx bundle
	 * @return 0 on success or an error code.
	 */
	public static int installSquash(byte[] squash, Rect bbox) {
		// A single squash gets a two-int keep mask; the array form below allocates two ints per
		// squash.
		int[] keepMask = new int[2];
		return impl.installSquash(new byte[][]{ squash }, keepMask, bbox); 
	}
	/**
	 * installSquash - load multiple procedural squashes into a gfx bundle, one by one.
	 * 
	 * @param squash an array of squashed gfx bundles
	 * @return 0 on success or an error code.
	 */
	public static int installSquash(byte[][] squash, Rect bbox) {
		// squash must be non-null, because its length sizes the keep mask.
		int[] keepMask = new int[squash.length * 2];
		return Hardware.installSquash(squash, keepMask, bbox);
	}
	public static int removeBundleFromFlash(Bundle b) {
		return impl.removeBundleFromFlash(b);
	}
	
	/**
	 * Add a new fontstamp system font.
	 */
	public static void installFont(String rsrcName, byte[] blob) {
		// The resource name is converted with the platform default charset.
		impl.installFont(rsrcName.getBytes(), blob);
	}
	
	/**
	 * Every method above calls through impl, so calling any of them before installImpl throws
	 * NullPointerException.
	 */
	private static HardwareImpl impl;
	
	public static void installImpl(HardwareImpl myImpl) {
		// The first installed implementation wins; later calls are ignored silently.
		if (impl == null)
			impl = myImpl;
	}

	public static void vibrate(int duration) {
		AudioManager.vibrate(duration);
	}

}
