/*
 * Produces random numbers and random text from one shared SecureRandom. Text is either Base64 of
 * random bytes or characters picked from a given alphabet.
 */
package app.util3;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils
{
	public final static char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

	public static int randomInt()
	{
		return getRandom().nextInt();
	}

	public static long randomLong()
	{
		return getRandom().nextLong();
	}

	public static SecureRandom	secureRandom;

	/**
	 * Creates the generator on first call, seeded with 128 bytes from SecureRandom.getSeed, and
	 * returns that same instance on every later call.
	 */
	public static Random getRandom()
	{
		if (secureRandom == null)
		{
			secureRandom = new SecureRandom();
			secureRandom.setSeed(SecureRandom.getSeed(128));
		}
		return secureRandom;
	}

	public static String randomString(int length)
	{
		Random random = getRandom();
		// 3 random bytes encode to 4 characters
		int byteLen = (length / 4 + (length % 4 > 0 ? 1 : 0)) * 3;
		// For length 10: 10/4 is 2, plus 1 for the remainder, gives 9 bytes; these encode to 12
		// characters, cut to 10.
		byte[] b = new byte[byteLen];
		random.nextBytes(b);
		String encoded = Base64.encodeToString(b, Base64.NO_WRAP);
		if (encoded.length() > length)
		{
			return encoded.substring(0, length);
		}
		return encoded;
	}

	public static String randomStringFrom(int length, char[] alphabet)
	{
		// A null alphabet falls back to the Base64 characters of randomString.
		if (alphabet == null)
		{
			return randomString(length);
		}

		Random random = getRandom();

		char[] strs = new char[length];
		int chars = alphabet.length;
		for (int i = 0; i < length; i++)
		{
			strs[i] = alphabet[random.nextInt(chars)];
		}

		return String.copyValueOf(strs);
	}
}
