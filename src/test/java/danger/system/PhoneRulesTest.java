package danger.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Rules the phone jobs rest on: PLMN codes as the SIM stores them (3GPP 24.008 BCD: MCC2|MCC1,
 * MNC3|MCC3, MNC2|MNC1, MNC3 = F for a 2-digit MNC), read for the forbidden-network prompt and
 * the operator name files.
 */
public class PhoneRulesTest
{
	@Test
	public void plmnCodesDecodeWithTwoAndThreeDigitNetworkCodes()
	{
		byte[] sim = {
			(byte)0x62, (byte)0xF2, (byte)0x10,		// 262-01
			(byte)0x13, (byte)0x00, (byte)0x62,		// 310-260
			(byte)0x42, (byte)0xF2, (byte)0x30,		// 242-03
			(byte)0xFF, (byte)0xFF, (byte)0xFF };	// empty slot
		assertEquals("26201", SystemPhone.L3NetworkCodeToString(sim, 0));
		assertEquals("310260", SystemPhone.L3NetworkCodeToString(sim, 3));
		assertEquals("24203", SystemPhone.L3NetworkCodeToString(sim, 6));
		assertNull(SystemPhone.L3NetworkCodeToString(sim, 9));
	}
}
