/*
 * Handles radio failure events for the system app. Each failure builds a report from call status,
 * OS and radio versions, cell location, signal strength and the tails of two logs. The report is
 * then either sent at once as a crash log or, when the show_radio_resets setting is above zero,
 * shown in an alert whose report button carries it back as an event that mails it. Every handled
 * failure is also passed to the ResetLog app, and network errors are first forwarded to Genie. The
 * same class serves as both event listener and report object.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.io.Service;
import danger.io.ServiceObjects.CrashLog;
import danger.ui.StandardAlertWindow;
import danger.util.format.StringFormat;

class RadioBugReport extends Listener implements SystemStrings, ResourceIDs
{
	/**
	 * Goes only into the mailed body, ahead of the error title and log; crash logs leave it out.
	 */
	private static final String kMailPrefix = "Before sending this email, please summarize what you were doing preceding this error below:\n\n\n";
	
	public static final int kEvent_ATDriverTimeOut = 2400;
	/**
	 * These two event types come back from the alert buttons with the report object as their
	 * argument, and both end in sendMail.
	 */
	public static final int kEvent_NetErrorReport = 2550;
	public static final int kEvent_ATTimeoutErrorReport = 2560;
	/**
	 * Alerts appear only for a value above zero; an absent key reads -1, so by default reports go
	 * out silently as crash logs.
	 */
	static final String kShowRadioResetKey = "show_radio_resets";
	
	private String mTitle;
	private String mLog;
	
	/**
	 * Runs once from the constructor and fixes mLog. Each log tail is read into an 8192-byte
	 * buffer, and the returned count bounds the text, so a failed read leaves that section empty;
	 * if only the second read fails, the first section is kept.
	 */
	private final void buildReport(String connectionInfo, String timeoutInfo)
	{
		StringBuffer sb = new StringBuffer();

		String callStatus;
		if (Hardware.getPhoneInterface().isOffHookOrRinging())
			callStatus = Strings.get(kRsrc_PhoneInUseLabel);				
		else
			callStatus = Strings.get(kRsrc_Inactive);
		
		// Get Logs
		byte[] writeBuffer = new byte[8192];
		byte[] radioWriteBuffer = new byte[8192];
		int nBytesToWrite = 0;
		int nRadioBytesToWrite = 0;
		try
		{
			Log log = new Log(0);
			nBytesToWrite = log.tail(writeBuffer, writeBuffer.length);	
			log = new Log(121479);
			nRadioBytesToWrite = log.tail(radioWriteBuffer, radioWriteBuffer.length);
		}
		catch (Throwable t)
		{
			// The report goes out with whatever could be read.
		}
		
		ComponentVersion compOS = Registrar.findComponentVersionByName("OS");
		String compVersion = "";
		// Stays empty when no OS component is registered.
		if (compOS != null)
			compVersion = compOS.description() +
				      " (build #" + compOS.mBuildNumber + ")";

		sb.append(Strings.get(kRsrc_Timestamp) + Hardware.getDate() + "\n");		
		sb.append(Strings.get(kRsrc_PhoneStatus) + callStatus + '\n');				

		sb.append(Strings.get(kRsrc_OSVersion) + compVersion + "\n");
		sb.append(Strings.get(kRsrc_RadioVersion) + Hardware.getPhoneInterface().getRadioVersion() + "\n");

		sb.append(Strings.get(kRsrc_Network) + connectionInfo + "\n");
		sb.append(Strings.get(kRsrc_SignalStrength) + Hardware.getPhoneInterface().debugGetSignalStrength() + '\n');

		// Only AT timeout reports carry channel details; network error reports pass null here.
		if (timeoutInfo != null)
			sb.append(Strings.get(kRsrc_ATChannelStatus) + '\n' + timeoutInfo + '\n');

		sb.append(Strings.get(kRsrc_Syslog));
		// The bytes become text using the platform default charset.
		sb.append(new String(writeBuffer, 0, nBytesToWrite));
		sb.append("\n");

		sb.append(Strings.get(kRsrc_Netlog));
		sb.append(new String(radioWriteBuffer, 0, nRadioBytesToWrite));
		sb.append("\n");
		
		mLog =  sb.toString();
	}
	
	public void sendCrashLog()
	{
		Service.send(new CrashLog(100, Strings.get(kRsrc_Error) + mTitle + '\n' + mLog));
	}

	public void sendMail()
	{
		// Build mail message and send it to the mailer.
		IPCMessage msg = new IPCMessage();
		msg.addItem("action","send");
		msg.addItem("subject",getTitle());
		msg.addItem("to",new String[]{"radio@reports.example"});
		msg.addItem("body", kMailPrefix + Strings.get(kRsrc_Error) + mTitle + '\n' + mLog);
		
		// Fall back to Email if Genie-Mail didn't take the message.
		if (Registrar.sendMessage("Genie-Mail", msg, null) == 0)
			Registrar.sendMessage("Email", msg, null);
	}
	
	/**
	 * The second argument is sent as was-reset-forced. Network errors pass 0 only for code -7, and
	 * AT timeouts always pass 1.
	 */
	void tellResetLogApp(String crashInfo, int wasUnexpected)
	{
		IPCMessage message = new IPCMessage();
		message.addItem("event", "reset");
		message.addItem("event-name", crashInfo);
		message.addItem("was-reset-forced", wasUnexpected);
		Registrar.sendMessage("ResetLog", message, null);
	}
	
	public boolean receiveEvent(Event ev)
	{
		SysApp sysapp = SysApp.sSysApp;
		switch (ev.type)
		{
			case -60:
			{
				IPCMessage message = new IPCMessage();
				message.addItem("what", ev.what);
				Registrar.sendMessage("Genie", message, null);

				String netErrorString = getNetworkErrorString(ev.what);
				String connectionInfo;
				// Operator, LAC and CID are read under the cell lock so that all three come from
				// one update.
				synchronized(sysapp.mCellLock)
				{
					connectionInfo = "Operator " + sysapp.mCurOper + " LAC " + sysapp.mCurLac + " CID " + sysapp.mCurCid;						
				}
				
				if (Settings.getIntValue(RadioBugReport.kShowRadioResetKey, -1) > 0)
				{
					RadioBugReport report = new RadioBugReport(netErrorString, null, connectionInfo);
					StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1188, this);
					// The report rides in the event argument, so pressing the button reaches the
					// kEvent_NetErrorReport case, which mails this same report.
					alert.setEventForControlWithID(kID_ReportButton, new Event(RadioBugReport.kEvent_NetErrorReport,0,0,report));
					alert.setMessageFormatText(report.getTitle());
					alert.show();
				}
				else
					(new RadioBugReport(netErrorString, null, connectionInfo)).sendCrashLog();
				
				// For example, what = -7 yields 0 and what = -9 yields 1.
				int reason = ev.what == -7 ? 0 : 1;
				tellResetLogApp(netErrorString, reason);

				return true;
			}
			case RadioBugReport.kEvent_NetErrorReport:
			{
				RadioBugReport report = (RadioBugReport)ev.argument;
				report.sendMail();
				return true;
			}
			case RadioBugReport.kEvent_ATDriverTimeOut:
			{
				IPCMessage message = (IPCMessage)ev.argument;
				String state = message.findString("state");
			
				// Other states are ignored, but the event is still consumed.
				if (state != null && state.equals("timeout"))
				{
					String timeoutInfo = "";
					// With channel 2 this reads "Channel 2 (", then the channel-debug text, then
					// "): " and the command.
					timeoutInfo += "Channel " + message.findInt("channel") + " (" + message.findString("channel-debug") + ")" + ": " + message.findString("command");
	
					String connectionInfo;
					synchronized(sysapp.mCellLock)
					{
						connectionInfo = "Operator " + sysapp.mCurOper + " LAC " + sysapp.mCurLac + " CID " + sysapp.mCurCid;						
					}
									
					//first reset the radio
					Hardware.hackResetRadio();
				
					//give the radio time to reset
					try {Thread.sleep(7000);} catch (InterruptedException i){}
					
					// Built after the reset and the 7-second wait, so its logs, radio version and
					// signal strength are read after the reset.
					RadioBugReport report = new RadioBugReport(Strings.get(kRsrc_ATChannelTimeout), timeoutInfo, connectionInfo);
					if (Settings.getIntValue(RadioBugReport.kShowRadioResetKey, -1) > 0)
					{
						StandardAlertWindow alert = ResourceDatabase.getSysAlert(-1189, this);
						// Unlike the network error alert, the message shows the channel details
						// rather than the title.
						alert.setMessageFormatText(timeoutInfo);
						alert.setEventForControlWithID(kID_ATReportButton,new Event(RadioBugReport.kEvent_ATTimeoutErrorReport,0,0,report));				
						alert.show();
					}
					else
					{					
						report.sendCrashLog();
					}
					
					tellResetLogApp(timeoutInfo, 1);
				}
				return true;
			}
			case RadioBugReport.kEvent_ATTimeoutErrorReport:
			{
				RadioBugReport report = (RadioBugReport)ev.argument;
				report.sendMail();
				return true;
			}
		}
		return super.receiveEvent(ev);
	}
	
	public String getTitle() {return mTitle;}

	public RadioBugReport(String title, String timingInfo, String connectionInfo)
	{
		mTitle = title;
		buildReport(connectionInfo, timingInfo);
	}
	
	/**
	 * Codes -15 through -1 map to fixed strings. -7 prefers the hardware reset reason and falls
	 * back to the generic string when that reason is empty. Any other code, such as -20 or 3, is
	 * formatted into the unknown-code string as its decimal value.
	 */
	public static String getNetworkErrorString(int what)
	{
		switch(what)
		{
			case -15: return Strings.get(kRsrc_SIMInitTimeout);
			case -14: return Strings.get(kRsrc_SIMHardwareError);
			case -13: return Strings.get(kRsrc_RadioFirmwareFixed);
			case -12: return Strings.get(kRsrc_PdpActivateTimeout);
			case -11: return Strings.get(kRsrc_AtCommandTimeout);
			case -10: return Strings.get(kRsrc_Star99PoundError);
			case -9: return Strings.get(kRsrc_NetworkIpDead);
			case -8: return Strings.get(kRsrc_ChannelWriteTimeout);
			case -7: 
			{
				String reason = Hardware.getRadioResetReason();
				if (reason.length() == 0)
					return Strings.get(kRsrc_RadioReset);
				return reason;
			}
			case -6: return Strings.get(kRsrc_UartBreak);
			case -5: return Strings.get(kRsrc_UartFramingError);
			case -4: return Strings.get(kRsrc_UartOverrun);
			case -3: return Strings.get(kRsrc_RadioIgnoredLowPowerRequest);
			case -2: return Strings.get(kRsrc_RadioWontWake);
			case -1: return Strings.get(kRsrc_BadCmuxChecksum);
		}
		return StringFormat.fromRsrc(kRsrc_UnknownRadioErrorCode, String.valueOf(what));
	}
	
	/**
	 * Builds no report, so mTitle and mLog stay null.
	 */
	public RadioBugReport(){}
}
