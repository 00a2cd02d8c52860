/*
 * Loops one raw audio resource with no gap by chaining MediaPlayer instances. Each current player
 * is linked through setNextMediaPlayer to a newly created player for the same resource. When the
 * current one completes, the shared listener releases it, promotes next to current and queues
 * another. start and pause act on whichever player is current, and release frees both.
 */
package com.bravevo.txtflmobile;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicPlayer {

	public static final String TAG = "t";

	private Context context = null;
	private int resId = -1;
	private int loopCount = 0;
	private MediaPlayer current = null;
	private MediaPlayer next = null;
	
	/**
	 * By the time this runs, Android has already handed playback to next. The finished player can
	 * therefore be released, and next must become current before queueNext links a successor to
	 * it.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.release();
			current = next;
			queueNext();
		}
	};
	
	public MusicPlayer(Context playerContext, int resourceId) {
		context = playerContext;
		resId = resourceId;
		current = MediaPlayer.create(context, resId);
		current.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.start();
			}
		});
		queueNext();
	}
	
	/**
	 * current must already be set, because the new player is attached to it. loopCount rises by
	 * one per queued player, so the constructor's call counts as 1.
	 */
	private void queueNext() {
		next = MediaPlayer.create(context, resId);
		current.setNextMediaPlayer(next);
		current.setOnCompletionListener(completionListener);
		MobileUtils.ignore(TAG, "Sound looping " + ++loopCount);
	}
	
	public void start() {
		try {
			current.start();
		} catch (IllegalStateException ex) {
			MobileUtils.ignore(TAG, "attempting to pause sound but not playing");
		}
	}
	
	public void pause() {
		try {
			current.pause();
		} catch (IllegalStateException ex) {
			MobileUtils.ignore(TAG, "attempting to pause sound but not playing");
		}
	}
	
	public void release() {
		current.release();
		next.release();
	}
}
