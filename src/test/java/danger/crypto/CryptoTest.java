/*
 * Runs the digest, HMAC, cipher, big-integer and random-byte wrappers against fixed expected
 * outputs, after a class-level setup installs a JDK-backed factory. Small helpers turn ASCII text
 * and hex into bytes, turn bytes back into hex and build filled buffers, so each check compares
 * hex strings. Some tests also pin down object reuse: a digest starts over after digest(), and an
 * HMAC starts a new MAC after init.
 */
package danger.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Digests, HMAC, ciphers, big integers and random bytes through the crypto wrappers, over the
 * factory the boot installs, checked against published test vectors: RFC 1321 (MD5), FIPS 180-1
 * (SHA-1), RFC 2202 (HMAC), NIST SP 800-38A (AES-CBC).
 */
public class CryptoTest
{
	@BeforeClass
	public static void installFactory()
	{
		// Runs once before any test in the class, so Cipher.getInstance and the other wrappers
		// below all work over this factory.
		CryptoFactory.installFactory(new JdkCryptoFactory());
	}

	private static byte[] ascii(String s)
	{
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static String hex(byte[] bytes)
	{
		return HexFormat.of().formatHex(bytes);
	}

	private static byte[] unhex(String hex)
	{
		return HexFormat.of().parseHex(hex);
	}

	/**
	 * Builds length copies of the low 8 bits of value; for example, filled(80, 0xaa) gives 80
	 * bytes of 0xaa.
	 */
	private static byte[] filled(int length, int value)
	{
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, (byte) value);
		return bytes;
	}

	/**
	 * One-shot MAC over a fresh HMAC: init with the key, update, then digest, returned as
	 * lowercase hex.
	 */
	private static String mac(Hash hash, byte[] key, String data)
	{
		HMAC hmac = new HMAC(hash);
		hmac.init(key);
		hmac.update(ascii(data));
		return hex(hmac.digest());
	}

	// ---- digests

	@Test
	public void md5MatchesRfc1321()
	{
		String[][] vectors = {
			{ "", "d41d8cd98f00b204e9800998ecf8427e" },
			{ "abc", "900150983cd24fb0d6963f7d28e17f72" },
			{ "message digest", "f96b697d7cb7938d525a2f31aaf161d0" },
			{ "12345678901234567890123456789012345678901234567890123456789012345678901234567890",
				"57edf4a22be3c955ac49da2e2107b67a" },
		};
		for (int i = 0; i < vectors.length; i++)
		{
			MD5 md5 = new MD5();
			md5.update(ascii(vectors[i][0]));
			assertEquals(vectors[i][0], vectors[i][1], hex(md5.digest()));
		}
	}

	@Test
	public void sha1MatchesFips180InPiecesAndStartsOverAfterDigest()
	{
		SHA sha = new SHA();
		sha.update(ascii("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(sha.digest()));

		// digest() leaves the hash empty: HMAC's outer pass and a second MAC rely on it
		sha.update(ascii("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
		assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", hex(sha.digest()));

		// one million 'a', fed as ranges of a larger buffer
		byte[] buffer = filled(1200, 'a');
		// Each call hashes bytes 100..1099 of the 1200-byte buffer, so 1000 calls give exactly
		// 1,000,000 'a' and show that offset and length are honoured.
		for (int i = 0; i < 1000; i++)
			sha.update(buffer, 100, 1000);
		assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", hex(sha.digest()));
	}

	// ---- HMAC (RFC 2202 test cases 1, 2 and 6)

	@Test
	public void hmacMatchesRfc2202AndReinitStartsANewMac()
	{
		HMAC hmac = new HMAC(new MD5());
		hmac.init(filled(16, 0x0b));
		hmac.update(ascii("Hi There"));
		assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hex(hmac.digest()));
		// the same object makes the next MAC after a fresh init
		hmac.init(ascii("Jefe"));
		hmac.update(ascii("what do ya want "));
		hmac.update(ascii("for nothing?"));
		assertEquals("750c783e6ab0b503eaa86e310a5db738", hex(hmac.digest()));

		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", mac(new SHA(), filled(20, 0x0b), "Hi There"));
		assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
			mac(new SHA(), ascii("Jefe"), "what do ya want for nothing?"));
	}

	@Test
	public void hmacHashesKeysLongerThanABlockWithItsOwnHash()
	{
		String data = "Test Using Larger Than Block-Size Key - Hash Key First";
		// An 80-byte key is longer than the 64-byte block of both MD5 and SHA-1, so it is hashed
		// with the same algorithm before use.
		assertEquals("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd", mac(new MD5(), filled(80, 0xaa), data));
		assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", mac(new SHA(), filled(80, 0xaa), data));
	}

	// ---- cipher

	@Test
	public void cipherEncryptsSp80038aCbcVectorAndDecryptsIt()
	{
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		assertNotNull(aes);
		assertEquals(16, aes.getBlockSize());
		// Key first, then IV. With NoPadding, the 32-byte input must be a whole number of 16-byte
		// blocks, here two.
		aes.init(unhex("2b7e151628aed2a6abf7158809cf4f3c"), unhex("000102030405060708090a0b0c0d0e0f"));
		byte[] clear = unhex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");
		byte[] sealed = aes.encrypt(clear);
		assertEquals("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2", hex(sealed));
		// The same initialised object must decrypt back to the input, so decrypt has to begin from
		// the IV given to init.
		assertEquals(hex(clear), hex(aes.decrypt(sealed)));
	}

	@Test
	public void unknownCipherNameGivesNull()
	{
		// An unknown algorithm name yields null rather than an exception.
		assertNull(Cipher.getInstance("NoSuchCipher/CBC/NoPadding"));
	}

	// ---- big integers

	@Test
	public void bigIntegerSelfTestPasses()
	{
		assertTrue(BigInteger.selfTest());
	}

	@Test
	public void bigIntegerDoesTextbookRsa()
	{
		// p = 61, q = 53: n = 3233, phi = 3120, e = 17
		BigInteger n = new BigInteger(61).multiply(new BigInteger(53));
		BigInteger e = new BigInteger(17);
		// d is the inverse of 17 modulo phi: 17 × 2753 = 46801 = 15 × 3120 + 1.
		BigInteger d = e.modInverse(new BigInteger("3120", 10));
		assertEquals(2753, d.toInteger());
		BigInteger sealed = new BigInteger(new byte[] { 65 }).modPow(e, n);
		assertEquals("ae6", sealed.toString(16));
		// Decrypting 65^17 mod 3233 with d must give back the message 65.
		assertEquals(65, sealed.modPow(d, n).toInteger());
	}

	// ---- random bytes

	@Test
	public void secureRandomFillsOnlyTheRangeAndDiffersEachCall()
	{
		SecureRandom random = new SecureRandom();
		byte[] a = filled(48, 0x5a);
		byte[] b = filled(48, 0x5a);
		// Fills 32 bytes from offset 8, which is indices 8..39; the loop checks that indices 0..7
		// and 40..47 keep 0x5a.
		random.getBytes(a, 8, 32);
		random.getBytes(b, 8, 32);
		for (int i = 0; i < 8; i++)
		{
			assertEquals(0x5a, a[i]);
			assertEquals(0x5a, a[40 + i]);
		}
		assertFalse(Arrays.equals(a, b));
		assertFalse(Arrays.equals(Arrays.copyOfRange(a, 8, 40), filled(32, 0x5a)));
	}
}
