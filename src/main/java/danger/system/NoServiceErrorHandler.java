/*
 * Turns a no-service error code from NoServiceErrorTypes into a notice for the user, using only
 * static state. AlertHandleError picks a title and a message from string resources, usually
 * formatting an error-code string into the message. It shows the result as a system or a plain
 * StandardAlertWindow and returns it, except that the SIM codes are handed to Authentication.
 * priority2AlertHandleError has no title or return value. It shows a system alert for three codes
 * and, for the others, a marquee alert kept in one of two static slots (login or SIM). Each new
 * marquee alert first removes the one already in its slot. getErrorString maps a code to its short
 * name.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Listener;
import danger.app.ResourceIDs;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.util.format.StringFormat;

public class NoServiceErrorHandler extends Listener implements SystemStrings, NoServiceErrorTypes, ResourceIDs
{
	static MarqueeAlert	sLoginErrorMarqueeAlert = null; // the marquee alert last shown for a login error
	static MarqueeAlert	sSIMErrorMarqueeAlert = null; // the marquee alert last shown for a SIM error
	static final int	kMarqueeAlertRepeatCount = 1; // number of times to repeat marquee alert

	static void init()
	{
	}
	
	/**
	 * Passes no default title and asks for a system alert, so every case that looks at
	 * defaultTitle falls back to its own resource label.
	 */
	public static void AlertHandleError(int errCode)
	{
		AlertHandleError(errCode, null, true);
	}

	// pass in errCode, defaultTitle, and whether to use sys alert
	public static StandardAlertWindow AlertHandleError(int errCode, String defaultTitle, boolean useSysAlert)
	{
		// A code that no case matches leaves the message null and the title as given, and the
		// alert below is still built from them.
		String errAlert = null;
		String errAlertTitle = defaultTitle;
		StandardAlertWindow retAlert = null;

		switch (errCode)
		{
			case kBrokenRadio:
			{
				// Broken radio ignores defaultTitle and always uses the resource title;
				// kAccountDisabled below does the same.
				errAlertTitle = Strings.get(kRsrc_RadioNotFoundTitle);
				errAlert = StringFormat.fromRsrc(kRsrc_RadioNotFoundMessage, Strings.get(kRsrc_PartnerName), Strings.get(kRsrc_NetErrorCode7));
				break;
			}
			
			case kRadioOff:
			{
				// Most cases follow this pattern: a non-null caller title wins, otherwise the
				// case's own resource label is used.
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_RadioOffLabel);
					
				errAlert = StringFormat.fromRsrc(kRsrc_RadioOffMessage, Strings.get(kRsrc_NetErrorCode1));
				break;
			}

			case kNotReadySIMCard:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_SIMNotReadyLabel);
					
				errAlert = StringFormat.fromRsrc(kRsrc_SIMNotReadyMessage, Strings.get(kRsrc_SIMErrorCode8));
				break;
			}

			case kMissingSIMCard:
			case kInvalidSIMCard:
			case kNotDataEnabledSIMCard:
			case kLockedOutSIMCard:
			case kLockedSIMCard:
			{
				// All five SIM codes are delegated with the caller's title, and null is returned
				// at once. No window is built here and useSysAlert is not consulted.
				Authentication.sMe.showSIMError( defaultTitle );
				return null;
			}

			case kRadioUnregistered:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_RadioUnregisteredLabel);

				errAlert = StringFormat.fromRsrc(kRsrc_RadioUnregisteredMessage, Strings.get(kRsrc_NetErrorCode9));
				break;
			}
			
			case kRadioDataUnavailable:
			case kNetworkError:
			case kServiceNotAvailable:
			case kServerError:
			{
				String error;

				// The four network codes share one title and message and differ only in the code
				// string. kRadioDataUnavailable uses NetErrorCode3, kNetworkError uses
				// NetErrorCode13, and kServiceNotAvailable and kServerError both use
				// NetErrorCode4.
				if (errCode == kRadioDataUnavailable)
					error = Strings.get(kRsrc_NetErrorCode3);
				else if (errCode == kNetworkError)
					error = Strings.get(kRsrc_NetErrorCode13);
				else
					error = Strings.get(kRsrc_NetErrorCode4);
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_NetworkUnavailableLabel);
					
				errAlert = StringFormat.fromRsrc(kRsrc_NetworkUnavailableMessage, error);
				break;
			}
			
			case kNotLoggedIn:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_NeedLoginLabel);
					
				errAlert = StringFormat.fromRsrc(kRsrc_NeedLoginMessage, Strings.get(kRsrc_NetErrorCode5));
				break;
			}
			
			case kAccountDisabled:
			{
				errAlertTitle = Strings.get(kRsrc_AccountDisabledLabel);
				errAlert = StringFormat.fromRsrc(kRsrc_AccountDisabledMessage, Strings.get(kRsrc_NetErrorCode6));
				break;
			}
			
			case kRoamingRadioOff:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_RoamingLabel);
					
				errAlert = StringFormat.fromRsrc(kRsrc_RoamingRadioOffMessage, Strings.get(kRsrc_NetErrorCode11));
				break;
			}
			
			case kRoamingDataOff:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_RoamingLabel);
					
				errAlert = StringFormat.fromRsrc(kRsrc_RoamingDataOffMessage, Strings.get(kRsrc_NetErrorCode2));
				break;
			}

			case kVoiceCallActive_NoDataAllowed:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_PhoneInUseLabel);
	
				errAlert = StringFormat.fromRsrc(kRsrc_PhoneInUseMessage, Strings.get(kRsrc_NetErrorCode12));
				break;
			}

			case kInvalidAPN:
			{
				if (defaultTitle != null)
					errAlertTitle = defaultTitle;
				else
					errAlertTitle = Strings.get(kRsrc_InvalidAPNOrNonGPRS_SIMLabel);
					
				// Unlike the other cases, the invalid APN message is a plain resource string with
				// nothing formatted into it.
				errAlert = Strings.get(kRsrc_InvalidAPNOrNonGPRS_SIM);
				break;
			}
			
			default:
				break;
		}

		// The system path goes through DisplaySysAlert, which marks the window as a system dialog.
		// The other path uses the two-argument constructor and does not mark it.
		if (useSysAlert)
		{
			retAlert = DisplaySysAlert(errAlertTitle, errAlert);
		} else 
		{
			retAlert = new StandardAlertWindow (errAlertTitle, errAlert);
			retAlert.show();
		} 
		return retAlert;
	}
	
	/**
	 * Builds the window with the three-argument constructor, marks it as a system dialog, shows it
	 * and returns it so the caller can keep hold of it.
	 */
	static StandardAlertWindow DisplaySysAlert(String title, String msg)
	{
		StandardAlertWindow alert = new StandardAlertWindow (title, msg, false);

		alert.setSystemDialog(true);
		alert.show();
		return alert;
	}
	
	/**
	 * Same codes as AlertHandleError, but most of them become one-line marquee alerts with the
	 * error icon rather than windows. Only kBrokenRadio, kAccountDisabled and kInvalidAPN still
	 * open system alerts, always with their resource titles.
	 */
	public static void priority2AlertHandleError(int errCode)
	{
		String errAlert = null;
		String errAlertTitle = null;
		
		switch (errCode)
		{
			case kBrokenRadio:
			{
				errAlertTitle = Strings.get(kRsrc_RadioNotFoundTitle);
				// Formats the device name into the message, where AlertHandleError formats the
				// partner name for the same code.
				errAlert = StringFormat.fromRsrc(kRsrc_RadioNotFoundMessage, Strings.get(kRsrc_DeviceName), Strings.get(kRsrc_NetErrorCode7) );
				DisplaySysAlert(errAlertTitle,errAlert);
				break;
			}
			
			case kRadioOff:
			{
				// Removing first keeps the login slot at one alert. The previous alert is taken
				// out of NotificationManager before the new one is stored and posted. The login
				// slot is used by radio off, unregistered, the four network codes, not logged in,
				// both roaming codes and the voice-call code.
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_RadioOffMarqueeMessage);
				
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}

			case kNotReadySIMCard:
			{
				// The SIM slot works the same way for SIM not ready, missing, invalid, not data
				// enabled, locked out and locked. A SIM alert never removes a login alert, so one
				// of each can be posted at once.
				removeSIMErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_SIMNotReadyMarqueeMessage);
						
				sSIMErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
				break;
			}

			case kMissingSIMCard:
			{
				removeSIMErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_MissingSIMMarqueeMessage);
				sSIMErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
				break;
			}
			
			case kInvalidSIMCard:
			case kNotDataEnabledSIMCard:
			{
				// Here the message is formatted before the old alert is removed, which changes
				// nothing, since the message does not depend on the slot.
				errAlert = StringFormat.fromRsrc(kRsrc_InvalidSIMMarqueeMessage, Strings.get(kRsrc_PartnerName));
				removeSIMErrorMarqueeAlert();
				sSIMErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
				break;
			}
			
			case kLockedOutSIMCard:
			{
				removeSIMErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_LockedOutSIMMarqueeMessage);
				sSIMErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
				break;
			}

			case kLockedSIMCard:
			{
				removeSIMErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_LockedSIMMarqueeMessage);
				sSIMErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
				break;
			}

			case kRadioUnregistered:
			{
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_RadioUnregisteredMarqueeMessage);
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}
			
			case kRadioDataUnavailable:
			case kNetworkError:
			case kServerError:
			case kServiceNotAvailable:
			{
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_NetworkUnavailableMarqueeMessage);
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}
			
			case kNotLoggedIn:
			{
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_NotLoggedInMarqueeMessage);
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}
				
			case kAccountDisabled:
			{
				errAlertTitle = Strings.get(kRsrc_AccountDisabledLabel);
				errAlert = StringFormat.fromRsrc(kRsrc_AccountDisabledMessage, Strings.get(kRsrc_NetErrorCode6));
				DisplaySysAlert(errAlertTitle,errAlert);
				break;
			}
			
			case kRoamingRadioOff:
			{
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_RoamingMarqueeMessage);
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}
			
			case kRoamingDataOff:
			{
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_RoamingDataOffMarqueeMessage);
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}
			
			case kVoiceCallActive_NoDataAllowed:
			{
				removeLoginErrorMarqueeAlert();
				errAlert = Strings.get(kRsrc_OnPhoneCallMarqueeMessage);
				sLoginErrorMarqueeAlert = new MarqueeAlert(errAlert, Bitmaps.get(ID_ICON_ERROR_ALERT), kMarqueeAlertRepeatCount);
				NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
				break;
			}
			
			case kInvalidAPN:
			{
				errAlertTitle = Strings.get(kRsrc_InvalidAPNOrNonGPRS_SIMLabel);
				errAlert = Strings.get(kRsrc_InvalidAPNOrNonGPRS_SIM);
				DisplaySysAlert(errAlertTitle, errAlert);
				break;
			}

			// kNoError, kUnknownError and any other value show nothing and leave both slots
			// untouched.
			default:
				break;
		}		
	}
	
	/**
	 * Asks NotificationManager to remove the last SIM alert if one was ever stored. The field
	 * keeps its reference, so a later call passes the same alert again.
	 */
	public static void removeSIMErrorMarqueeAlert()
	{
		if (sSIMErrorMarqueeAlert != null)
			NotificationManager.marqueeAlertRemove(sSIMErrorMarqueeAlert);
	}
	
	/**
	 * Same as the SIM version, but for the login slot.
	 */
	public static void removeLoginErrorMarqueeAlert()
	{
		if (sLoginErrorMarqueeAlert != null)
			NotificationManager.marqueeAlertRemove(sLoginErrorMarqueeAlert);
	}
	
	// Returns the name of an error code, or "" if it has none
	public static String getErrorString(int errCode)
	{
		// Indexes kErrorNames directly, so 10 gives "no gprs". Any code outside 0 to 19, such as
		// kUnknownError at -999, throws an index exception, which the catch turns into "".
		try
		{
			return kErrorNames[errCode];			
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
}
