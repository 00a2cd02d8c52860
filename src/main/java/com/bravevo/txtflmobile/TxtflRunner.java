package com.bravevo.txtflmobile;

import java.util.concurrent.CountDownLatch;

/**
 * Plays one turn off the UI thread: the engine processes the selection that GameScreen.onMessage
 * set on the current state, then the screen shows the new state. It is kept by the retained
 * GoogleGameFragment2, so a recreated screen registers itself again through setListener.
 */
public class TxtflRunner implements Runnable {

	private GameScreen listener = null;
	private CountDownLatch latch = null;
	private volatile boolean finished = true;

	public void setListener(GameScreen listener) {
		this.listener = listener;
	}

	public void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}

	/**
	 * False while a turn runs.
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void run() {
		finished = false;
		try {
			TxtflMobileApplication.getGame().processInput();
			listener.advanceState();
		} catch (Exception e) {
			e.printStackTrace();
			listener.reportError(e);
			// Ends the wait loop and frees input, as advanceState would have.
			listener.setWaitDone(true);
		} finally {
			finished = true;
			if (latch != null) latch.countDown();
		}
	}
}
