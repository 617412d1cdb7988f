/*
 * Builds text of a set length from random picks out of a given character set.
 */
package com.ralrarix.app.util;

import java.util.Random;

public class RandomStringUtils {
	private static final Random RANDOM = new Random();

	/** count characters picked at random from chars. */
	public static String random(int count, String chars) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			// An empty chars makes nextInt throw IllegalArgumentException.
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
