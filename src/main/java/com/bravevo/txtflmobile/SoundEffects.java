/*
 * Loads three clips into a SoundPool of at most ten streams and plays them by index: 0 cheer, 1
 * short cheer, 2 whistle. A play can be delayed through a Handler. API 21 and later build the pool
 * with game sonification attributes; older versions use the plain constructor. release frees the
 * pool.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

public class SoundEffects {
	
	private SoundPool pool = null;
	private int[] soundIds = null;
	private Handler handler = null;
	
	public SoundEffects(Context context) {
		if (Build.VERSION.SDK_INT >= 21) {
			AudioAttributes attr = new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_GAME)
											.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
											.build();
			pool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attr).build();
		} else {
			pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
		}
		soundIds = new int[10];
		soundIds[0] = pool.load(context, R.raw.cheer, 1);
		soundIds[1] = pool.load(context, R.raw.cheer_short, 1);
		soundIds[2] = pool.load(context, R.raw.whistle, 1);
		// The Handler binds to the constructing thread's Looper, so delayed plays run on that
		// thread, which must have a Looper.
		handler = new Handler();
	}
	
	public void playDelayed(final int soundIndex, int delay) {
		// A delay of zero or less plays at once on the calling thread.
		if (delay > 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					play(soundIndex);
				}
			} , delay);
		} else {
			play(soundIndex);
		}
	}
	
	private void play(int soundIndex) {
		// Plays at full volume on both channels, priority 1, with no loop and normal rate.
		pool.play(soundIds[soundIndex], 1, 1, 1, 0, 1f);
	}
	
	public void release() {
		pool.release();
	}
}
