/*
 * Builds random strings from SecureRandom: either a given number of characters drawn uniformly
 * from digits and ASCII letters, or a given number of random bytes passed through
 * StringUtils.bytesToString.
 */
package ru.pelraro.utils;

import java.security.SecureRandom;

import ru.pelraro.utils.streams.StringUtils;

public class RandomStringGenerator {
	public static String randomAlphanumeric(int count) {
		SecureRandom random = new SecureRandom();
		StringBuilder result = new StringBuilder(count);
		String baseString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		// Each of the count positions picks one index in 0..61, so count 0 yields an empty string.
		for (int i = 0; i < count; i++) {
			result.append(baseString.charAt(random.nextInt(baseString.length())));
		}
		return result.toString();
	}

	public static String randomBytesString(int bytes) {
		byte[] randomBytes = new byte[bytes];
		SecureRandom random = new SecureRandom();
		random.nextBytes(randomBytes);
		return StringUtils.bytesToString(randomBytes);
	}
}
