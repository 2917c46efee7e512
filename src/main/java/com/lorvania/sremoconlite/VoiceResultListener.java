/*
 * Receives each list of phrases recognized from speech.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;

public interface VoiceResultListener {
	public abstract void onResults(ArrayList results);
}
