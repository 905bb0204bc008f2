package com.draratro.evc.app.launcher.util;

public class StringUtil {

	/**
	 * Truncates a string so that the length is within the specified length.
	 * Non-one-byte character is calculated as two one-byte characters.
	 *
	 * @param src		Source string.
	 * @param length	Maximum length in one-byte characters.
	 *
	 * @return Truncated string
	 */
	public static String truncate(final String src, final int length) {
		String result = src;
		int totalLength = 0;
		int truncatedLength = 0;

		/* Checks the number of chars */
		for (int i = 0; i < src.length(); i++) {
			// Chars up to 0xff count as 1 unit; every other char, including each half of a
			// surrogate pair, counts as 2. For example, "ab日本" with length 5 counts 1, 2, 4, 6, so
			// the cut falls at index 3 and gives "ab日".
			if (src.charAt(i) <= 0xff) {
				totalLength += 1;
			} else {
				totalLength += 2;
			}

			/* Detects exceeding the length */
			if (length < totalLength) {
				// The cut is made before the char that overflowed, so the result never exceeds
				// length units. A length of 0 or less gives "".
				truncatedLength = i;
				result = src.substring(0, truncatedLength);
				break;
			}
		}
		return result;
	}

	/**
	 * Checks the string is null or empty.
	 *
	 * @param target
	 *            Checks the string is null or empty.
	 * @return Returns true if the string is null or empty.
	 */
	public static boolean isNullOrEmpty(final String target) {
		if (target == null || target.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a space character after each char in the string.
	 *
	 * @param str Source string.
	 *
	 * @return String that space character is added.
	 */
	public static String addSpaces(final String str){
		String result = new String();

		for(int i=0; i < str.length(); i++){
			// A space follows every char, including the last: "ab" becomes "a b ". An empty string
			// gives "".
			result += str.charAt(i) + " " ;
		}
		return result;
	}
}
