/*
 * Keeps an Android SpeechRecognizer listening continuously and hands each batch of recognized
 * phrases to a VoiceResultListener. The constructor creates the recognizer and starts listening at
 * once. Each result restarts it immediately and each error restarts it 200 ms later, until
 * destroy() clears the listening flag and releases the recognizer. Static fields hold timing
 * values and an active flag shared by all instances, and the static start and stop helpers send
 * action strings to BookingService.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.Locale;

public class TimerState {
	
	// Voice Recognition
	protected SpeechRecognizer recognizer;
	protected Context context;
	protected AudioManager audioManager;
	protected boolean listening;
	protected Intent recognizerIntent;
	private VoiceResultListener callback;
	private long errorCount;
	public static long timeoutMillis = 20000;
	public static long lastEventTime;
	/**
	 * These fields are static, so each constructor call resets them for every instance; onError
	 * reports elapsed whole minutes from startTime.
	 */
	public static long startTime;
	public static boolean serviceActive = false;  

	/**
	 * SpeechRecognizer must be created and used on the main thread, so construct this there.
	 */
	public TimerState(Context context, VoiceResultListener linster) {
		this.context = context;
		errorCount = 0L;
		startTime = System.currentTimeMillis();
		lastEventTime = System.currentTimeMillis();
		
		try {
			this.callback = linster;
	    } catch (ClassCastException e) {
	    	Log.e("SpeechRecognizerManager", e.toString());
	    }

		audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		recognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
		recognizer.setRecognitionListener(new VoiceRecognitionListener());

		startListening();
	}
	
	/**
	 * Guarded by the listening flag, so a call while already active does nothing. A fresh Intent
	 * asking for free-form recognition in the default locale's language code is built on every
	 * start.
	 */
	private void startListening() {
		if (!listening) {
			
			this.listening = true;

			// 녹음을 위한 Intent 설정
			recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault().getLanguage().trim());
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 

			// 음성검색 후 입력 완료 대기시간 100/1000초
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 100);
			recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage().trim());			
			
			recognizer.startListening(recognizerIntent);
		}
	}
	
	public boolean isListening() {
		return listening;
	}
	
	/**
	 * Acts only while listening: clearing the flag lets startListening pass its guard. After
	 * destroy() the flag is false, so delayed restarts queued by onError do nothing.
	 */
	public void restart() {
		if (listening) {
			listening = false;
			startListening();
		}
	}

	/**
	 * The flag is cleared before release so that pending restarts are ignored; because the
	 * recognizer is then nulled, a repeat call skips the release block.
	 */
	public void destroy() {
		this.listening = false;
		
        Log.d("SpeechRecognizerManager", "onDestroy");
        
		if (recognizer != null) {
			recognizer.stopListening();
			recognizer.cancel();
			recognizer.destroy();
			recognizer = null;
		}
	}
	
	protected class VoiceRecognitionListener implements RecognitionListener {
		
		public void onReadyForSpeech(Bundle params) {
		}

		public void onBeginningOfSpeech() {
		}

		public void onRmsChanged(float rmsdB) {
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
		}
	
		public synchronized void onError(int error) {			
			String strError[] = {
				"", "ERROR_NETWORK_TIMEOUT", "ERROR_NETWORK", "ERROR_AUDIO", "ERROR_SERVER"
				, "ERROR_CLIENT", "ERROR_SPEECH_TIMEOUT", "ERROR_NO_MATCH", "ERROR_RECOGNIZER_BUSY", "ERROR_INSUFFICIENT_PERMISSIONS"
			};

			lastEventTime = System.currentTimeMillis();
			
			// Logs only every tenth error: the count before increment is 0, 10 or 20, so the 1st,
			// 11th and 21st errors are logged, shown as 1, 11 and 21. Codes 1 to 9 index the name
			// table and any other code logs as abnormal. Elapsed time is in whole minutes, e.g.
			// 150000 ms shows 2.
			if(errorCount++ % 10 == 0) {
				if (0 < error && error < 10)
				{
					Log.d("voice_network_error", "[" + errorCount + "] " + strError[error] + " - " + (lastEventTime - startTime) / 60000L + AppUtil.getStringRes(R.string.minute));
				}
				else
					Log.d("voice_network_error", "[" + errorCount + "] abnormal - " + (lastEventTime - startTime) / 60000L + AppUtil.getStringRes(R.string.minute));
			}

			// The restart is delayed 200 ms through a Handler on the looper of the callback
			// thread.
			new Handler().postDelayed(new Runnable() {@Override public void run() { restart(); }}, 200);
		}

		/**
		 * Restarts even when the bundle or the callback is null, so an empty result does not end
		 * listening.
		 */
		public void onResults(Bundle results) {
			if (results != null && callback != null) {
				callback.onResults(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
			}

			restart();
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	}

	/**
	 * Both helpers set the shared flag first, then deliver their action string to BookingService
	 * through startService.
	 */
	public static void stopService(Context context) {
		TimerState.serviceActive = false;
				
		Intent i = new Intent(context, BookingService.class);
		i.setAction("ACTION_STOP_VOICE_SERVICE");
		context.startService(i);
	}

	public static void startService(Context context) {
		TimerState.serviceActive = true;
				
		Intent i = new Intent(context, BookingService.class);
		i.setAction("ACTION_START_VOICE_SERVICE");
		context.startService(i);
	}

}
