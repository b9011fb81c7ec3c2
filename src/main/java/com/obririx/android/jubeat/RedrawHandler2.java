/*
 * Runs a separate thread that requests a render, then waits in 1 ms sleeps until delayTime
 * milliseconds have passed on the elapsedRealtime clock, repeating while the volatile active flag
 * is true. stop clears the flag and joins the thread.
 */
package com.obririx.android.jubeat;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class RedrawHandler2 implements Runnable {
	private MyGLSurfaceView view;
	private long delayTime;

	private volatile boolean active;
	private Thread updateThread;
	private int frameRate;

	public RedrawHandler2(int fr, MyGLSurfaceView v) {
		view = v;
		frameRate = fr;
	}

	public void start() {
		// nanoTimeからmillisTimeに変換
		delayTime = (long)Math.floor((double) TimeUnit.MILLISECONDS.toNanos(1L) / frameRate)
				/ 1000L;

		active = true;
		updateThread = new Thread(this);
		updateThread.start();
	}

	public void run() {
		while (active) {
			long start_time = SystemClock.elapsedRealtime();
			view.requestRender();

			while (active) {
				long now_time = SystemClock.elapsedRealtime();

				// At 60 fps delayTime is 16, so render requests are at least 16 ms apart. Checking
				// active inside the wait lets stop end it within about 1 ms.
				if (now_time - start_time >= delayTime) {
					break;
				}

				SystemClock.sleep(1L);
			}
		}
	}

	public void stop() {
		active = false;
		if (updateThread != null) {
			boolean retry = true;
			while (retry) {
				retry = false;
				try {
					updateThread.join();
				} catch (Exception e) {
				}
			}
		}
		updateThread = null;
	}
}
