/*
 * Converts a phonebook record between raw bytes and an alpha tag plus dialing number. The last 14
 * bytes hold the number fields and the bytes before them hold the tag. The byte-array constructor
 * decodes this layout and keeps the record size, which getAsEFRecord reuses to rebuild a record of
 * the same length.
 */
package danger.system;

public class GSMADNRecord
{
	/**
	 * Needs a non-empty mDialingNumber and an mRecordSize of at least 14 plus the tag length; the
	 * tag fills the bytes before xnumoffset.
	 */
	public byte[] getAsEFRecord() throws Exception
	{
		byte[]	data = new byte[mRecordSize];
		int	xnumoffset = mRecordSize - kMandatoryLength;
		if (mRecordSize < (kMandatoryLength + mAlphaTag.length()))
		{
			throw new Exception("encoding error");
		}
		try
		{
			ATDriver.stringToEFString(data, 0, xnumoffset, mAlphaTag);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			throw new Exception("encoding error");
		}
		
		// Encode dialing string
		if (mDialingNumber.charAt(0) == '+')
			mTOA = (byte)0x91;
		else if (mTOA == (byte)0x91)
			mTOA = (byte)0x81;
		data[xnumoffset + kTONOffset] = mTOA;
		// The length counts the type byte plus the BCD bytes: "+1234" drops the '+', packs four
		// digits into two bytes, and stores 3.
		data[xnumoffset + kBCDLenOffset] = (byte)(1 + encodePhoneNumber(data, xnumoffset + kBCDOffset, xnumoffset + kBCDEndOffset, mDialingNumber));
		// Forced to 0xff, which is the only Ext1 value the constructor accepts.
		mExt1 = (byte)0xff;
		mCCP = (byte)0xff;
		data[xnumoffset + kCCPOffset] = mCCP;
		data[xnumoffset + kExt1Offset] = mExt1;
		return data;
	}

	private static final byte digitToBCD(char number)
	{
		if (number >= '0' && number <= '9')
			return (byte)(number - '0');
		
		// Accept "pause" character
		if(number == ',')
			return (byte)0xc;
		
		// Accept '*' and '#' characters
		if(number == '*')
			return (byte)0xa;
		if (number == '#')
			return (byte)0xb;
		
		return (byte)0xff;
	}
	
	/**
	 * Pads [beginOffset, endOffset) with 0xff, then packs digits two per byte, low nibble first;
	 * unmapped characters give -1 and are skipped, and too many digits throw.
	 */
	static int encodePhoneNumber(byte[] outBuffer, int beginOffset, int endOffset, String encodedPhoneNumber) throws Exception
	{
		byte digit;
		
		for (int i=beginOffset; i < endOffset; i++)
			outBuffer[i] = (byte)0xff;
		
		int	digitIndex = beginOffset << 1;
		int digitLimit = endOffset << 1;
		int length = encodedPhoneNumber.length();
		
		for (int i=0; i < length; i++)
		{
			digit = digitToBCD(encodedPhoneNumber.charAt(i));
			if (digit >= 0)
			{
				if (digitIndex == digitLimit)
					throw new Exception("encoding error");
				if ((digitIndex & 0x01) == 0x00)
				{
					outBuffer[digitIndex >> 1] &= 0xf0;
					outBuffer[digitIndex >> 1] |= digit & 0x0f;
				}
				else
				{
					outBuffer[digitIndex >> 1] &= 0x0f;
					outBuffer[digitIndex >> 1] |= (digit & 0x0f) << 4;
				}
				digitIndex++;
			}
		}
		// For "123" at offset 2, nibbles 4 to 6 are written and digitIndex 7 rounds up to byte 4,
		// so 2 is returned; the high nibble of byte 3 stays 0xf.
		digitIndex = (digitIndex + 1) >> 1;	// Round up to a byte boundary
		return digitIndex - beginOffset;
	}
	
	public GSMADNRecord(byte[] data) throws Exception
	{
		try
		{
			if (data.length < kMandatoryLength)
			{
				throw new Exception("record format error");
			}

			int	xnumoffset = data.length - kMandatoryLength;
			mExt1  = data[xnumoffset+kExt1Offset];
			if (mExt1 != (byte)0xff)
			{
				throw new Exception("record format error");
			}
			mAlphaTag = ATDriver.EFStringToString(data, 0, xnumoffset);
			
			// Decode dialing string
			mTOA = data[xnumoffset+kTONOffset];
			mDialingNumber = ATDriver.EFPhoneNumberToString(data, xnumoffset+kBCDOffset, xnumoffset+kBCDEndOffset, mTOA);
			mCCP   = data[xnumoffset+kCCPOffset];
			mExt1  = data[xnumoffset+kExt1Offset];
			mRecordSize = data.length;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			throw new Exception("record format error");
		}
		return;
	}
	
	public GSMADNRecord()
	{
	}
	
	String mAlphaTag;
	String mDialingNumber;

	private static final int kBCDLenOffset    =  0;
	private static final int kTONOffset       =  1;
	private static final int kBCDOffset       =  2;
	/**
	 * Exclusive end, so the ten BCD bytes hold at most 20 digits.
	 */
	private static final int kBCDEndOffset    = 12;
	private static final int kCCPOffset       = 12;
	private static final int kExt1Offset      = 13;
	private static final int kMandatoryLength = 14;
	
	// State of the current record
	int mRecordSize;
	byte mTOA;
	byte mCCP;
	byte mExt1;
}
