// Stand-in for the device VM's native ciphers: hands on to javax.crypto.Cipher.
package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The name is a javax.crypto transformation ("AES/CBC/PKCS5Padding", "DES", ...); the key
 * algorithm is its first part. A null IV initialises without parameters. encrypt and decrypt
 * return null when the JDK refuses the key, IV or data (e.g. bad padding).
 */
class JdkCipherImpl extends CipherImpl
{
	private javax.crypto.Cipher mCipher;
	private String mKeyAlgorithm;
	private byte[] mKey;
	private byte[] mIV;

	public boolean getInstance(String name)
	{
		try
		{
			mCipher = javax.crypto.Cipher.getInstance(name);
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
		int slash = name.indexOf('/');
		mKeyAlgorithm = (slash < 0) ? name : name.substring(0, slash);
		return true;
	}

	public int getBlockSize()
	{
		return mCipher.getBlockSize();
	}

	public void init(byte[] key, byte[] IVC)
	{
		mKey = key;
		mIV = IVC;
	}

	public byte[] encrypt(byte[] cleartext)
	{
		return run(javax.crypto.Cipher.ENCRYPT_MODE, cleartext);
	}

	public byte[] decrypt(byte[] ciphertext)
	{
		return run(javax.crypto.Cipher.DECRYPT_MODE, ciphertext);
	}

	private byte[] run(int mode, byte[] data)
	{
		try
		{
			SecretKeySpec key = new SecretKeySpec(mKey, mKeyAlgorithm);
			if (mIV != null)
				mCipher.init(mode, key, new IvParameterSpec(mIV));
			else
				mCipher.init(mode, key);
			return mCipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			return null;
		}
	}
}
