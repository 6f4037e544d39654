/*
 * Abstract device back end behind the static Hardware methods, which forward to the single
 * instance given to Hardware.installImpl; later installs are ignored. Subclasses supply the
 * abstract operations, while methods with bodies are defaults that do nothing or report a fixed
 * result until overridden.
 */
package danger.system;

import danger.app.Bundle;
import danger.io.ATInterface;
import danger.ui.Rect;
import danger.util.DEBUG;

public abstract class HardwareImpl {
	abstract void setBacklight(boolean state);
	abstract boolean isBacklightOn();
	abstract void setLEDHSV(int hue, int saturation, int brightness);
	abstract void setLEDRGB(int red, int green, int blue);
	abstract int getDate();
	abstract void setDate(int date);
	abstract void setTimeZoneOffset(int tzOffset);
	abstract int getSystemTime();
	abstract int getAbsoluteTime();
	abstract boolean isHingeOpen();
	abstract int getBatteryLevel();
	abstract int getBatteryState();
	abstract String getBootMode();
	abstract int getBootCount();
	abstract void reboot();
	abstract void resetSleepTimeout();
	abstract void resetDeepSleepTimeout(int us);
	/**
	 * Hardware.enterSleepMode passes -1 when no alarm or backoff wakeup is pending, otherwise a
	 * positive count of seconds until the earlier of the two.
	 */
	abstract boolean enterSleepMode(int wakeUpInSeconds);
	abstract void enterKeyGuardMode(boolean cardSlotOnly);
	abstract void wakeupFromSleep();
	abstract void powerOff();
	abstract void disconnectBattery();
	abstract int getLightLevel();
	abstract void useLightMeter(boolean state);
	abstract int getContrast();
	abstract void setContrast(int cont);
	abstract int getContrastMin();
	abstract int getContrastMax();
	abstract String getDeviceID();
	abstract String getDeviceIDType();
	abstract void bootSuccess();
	abstract int lastBootState();
	abstract boolean useProxySockets();
	abstract Phone getPhoneInterface();
	abstract boolean isSIMPresent();	
	/**
	 * Hardware.enableRadio resets the cached PIN first, and never calls this to turn the radio off
	 * while the phone is off hook or ringing.
	 */
	abstract void enableRadio(boolean state);
	abstract boolean isRadioEnabled();
	abstract void enableRadioData(boolean state);
	abstract boolean isRadioDataEnabled();
	abstract void notifyRadioAttach(boolean attaching);
	abstract void setKeyRepeatRate(int cpsec);
	abstract int getKeyRepeatRate();
	abstract void setKeyRepeatDelay(int sec);
	abstract int getKeyRepeatDelay();
	void cancelKeyboardActiveMeta() { }
	abstract void setWheelAcceleration(int msec);
	abstract int getWheelAcceleration();
	/**
	 * The default ignores logID and just prints the message.
	 */
	void writeNetLog(int logID, String stringMessage) { DEBUG.p(stringMessage); }
	void dumpTCPStates() { }
	abstract ATInterface getATInterface( int atChannel ) throws Exception;
	void beginVoiceActivity() { }
	void endVoiceActivity() { }
	int getMicjackStatus() { return Hardware.MICJACK_NONE; } 
	void pollMicjack(boolean on) { }
	boolean isUSBOnline() { return false; }
	/**
	 * Defaults to true, so upgrades are permitted unless a subclass overrides it.
	 */
	boolean isSafeToUpgrade() { return true; }
	/**
	 * Hardware.enableRestartOnX forwards only its first call here.
	 */
	abstract void enableRestartOnX(boolean state);
	abstract void enableKansas(boolean state);
	abstract int getFlashSize ();
	abstract int getRAMSize();
	abstract String getRadioResetReason();
	abstract void debugEnableTracing(String componentName, boolean on);
	abstract int ping(String host);
	abstract void traceroute(String host);
	abstract void hackResetRadio();
	abstract void notifyCrossedLacBoundary();
	abstract int loadFile(int inPathNameID, byte[] outData);
	abstract int loadFile(int inPathNameID, char[] outData);
	abstract int loadFile(int inPathNameID, int[] outData);
	abstract int findFile( int id );
	abstract int getScreenColorSpace();
	abstract boolean useReducedScreenDepth(boolean value);
	/**
	 * Returns -1 by default; Hardware passes a zeroed keep mask with two entries per squash.
	 */
	int installSquash(byte[][] squash, int[] keepMask, Rect bbox) { return -1; }
	void startBusy() { }
	void stopBusy() { }
	/**
	 * Receives the resource name already converted by String.getBytes with the default charset.
	 */
	abstract void installFont(byte[] rsrcName, byte[] blob);
	int removeBundleFromFlash(Bundle b) { return -1; }
}
