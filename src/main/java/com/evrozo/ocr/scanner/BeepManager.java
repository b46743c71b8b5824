/*
 * start checks the ringer and creates a ToneGenerator only when the ringer is normal. playBeep
 * plays a short tone on that generator, and close releases it. All three lock on the instance, so
 * they can't run over one another. Without a successful start, playBeep does nothing.
 */
package com.evrozo.ocr.scanner;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Beeps when a card is recognized, unless the ringer is silent or on vibrate.
 */
public final class BeepManager {
	/**
	 * Tone length in ms.
	 */
	private static final int BEEP_MS = 150;

	private final Activity activity;
	private ToneGenerator toneGenerator;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public synchronized void start() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// If there is no AudioManager, the ringer is treated as normal.
		boolean ringing = audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// An existing generator is reused, so calling start again does not create a second one.
		if (ringing && toneGenerator == null) {
			try {
				// Plays on the notification stream at that stream's full volume.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
			} catch (RuntimeException e) {
				// No tone on this device.
				Logger.warn("No beep: " + e);
			}
		}
	}

	public synchronized void playBeep() {
		if (toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
		}
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			// Setting the field to null makes later beeps silent and lets start create a new
			// generator.
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
