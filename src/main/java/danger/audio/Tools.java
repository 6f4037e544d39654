/*
 * Static helpers for the audio package: a vector lookup that accepts null, debug output printed
 * only when the AudioManager debug level is above 1, a phone off-hook-or-ringing check, and a
 * byte-sum checksum.
 */
package danger.audio;

import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.Vector;

/**Helper routines for the audio package*/
public class Tools
{
	public static boolean isStringInVector(Vector vectorString, String theString)
	{
		return (vectorString != null && theString != null)
			&& vectorString.contains(theString);
	}

	public static void debugPrint(String msg)
	{
		if(AudioManager.getDebugLevel() > 1)
		{
			DEBUG.p(msg);
		}
	}

	static boolean isPhoneActive()
	{
		return Hardware.getPhoneInterface().isOffHookOrRinging();
	}

	static int makeCRC(byte[] data)
	{
		// Adds the signed bytes, so {1, -1} sums to 0, and int overflow wraps. checkCRC compares
		// its argument against this same sum.
		int crc = 0;
		for(int i = 0; i < data.length; i++)
		{
			crc += data[i];
		}
		return crc;
	}

	static boolean checkCRC(byte[] data, int crc)
	{
		int calculatedCrc = makeCRC(data);
		boolean isOkay = (crc == calculatedCrc);
		if(!isOkay)
		{
			DEBUG.p("AUDIO::Tools.CheckCRC failed " + calculatedCrc + "!=" + crc);
		}
		return isOkay;
	}
}
