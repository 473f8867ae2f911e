package com.tormemex.alarmpuzzle;

import java.util.Random;

/**
 * Makes the captcha text the user has to type back.
 */
public class RandomString {

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * One shared generator serves every call.
	 */
	private static final Random random = new Random();

	/**
	 * Returns length characters, each a letter or a digit picked at random.
	 */
	public static String randomString(int length) {
		// A negative length throws here; 0 gives an empty string.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each of the 62 characters is equally likely.
			sb.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return sb.toString();
	}
}
