/*
 * Tests whether a query occurs as a contiguous run inside a string. A query character found in
 * jamoTable may stand for any syllable in 0xac00..0xd7a3 whose table entry equals it, while every
 * other pair must be identical. After a failed partial match the scan restarts one past where that
 * match began.
 */
package com.lorvania.sremoconlite;

public abstract class HangulMatcher {

	private static final char[] jamoTable = {
		0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,	0x3141, 0x3142,
		0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b,
		0x314c, 0x314d, 0x314e
	};
	private static char initialConsonantOf(char c) {
		return jamoTable[(c - 0xac00) / 588];
	}
	private static boolean isJamo(char c) {
		for(char j : jamoTable){
			if(c == j){
				return true;
			}
		}
		return false;
	}
	private static boolean isHangulSyllable(char c) {
		return (c >= 0xac00 && c <= 0xd7a3);
	}

	public static boolean matchesInitials(String original, String query){
		boolean ok = false;
		if(original == null || query == null){
			return ok;
		}
		if(query.length() > original.length()){
			return ok;
		}
		int j = 0;
		int i = 0;
		for(;;){
			char c1 = original.charAt(i);
			char c2 = query.charAt(j);
			boolean match = false;
			if(isHangulSyllable(c1) && isJamo(c2)){
				if(query.charAt(j) == initialConsonantOf(original.charAt(i))){
					i++;
					j++;
					match = true;
				}else if(j > 0){
					// Steps back to where the partial match began, and the i++ below resumes one
					// past it; e.g. "aab" against "ab" fails at i=1, j=1, resets i to 0 and
					// retries from 1.
					i -= j;
					j = 0;
				}
			}else {
				if(query.charAt(j) == original.charAt(i)){
					i++;
					j++;
					match = true;
				}else if(j > 0){
					i -= j;
					j = 0;
				}
			}
			if(!match){
				i++;
			}
			if (i >= original.length() || j >= query.length()) {
				break;
			}
		}
		if(j == query.length()){
			ok = true;
		}
		return ok;
	}

}
