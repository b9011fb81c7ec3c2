/*
 * Drives rendering from a Handler: each message asks the view to render, then reschedules itself
 * after delayTime milliseconds, derived from the frame rate. start queues the first message, and
 * stop sets delayTime to 0 so the next message is not rescheduled. setFrameRate changes the
 * spacing of later messages without posting one.
 */
package com.obririx.android.jubeat;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

public class RedrawHandler extends Handler {

	MyGLSurfaceView view;
	private long startTime;
	private long delayTime;
	private long sleepTime;
	private long elapsedTime;
	private int frameRate;
	private int maxFps = 60;
	private int fpsCnt = 0;
	private static long ONE_SEC_TO_NANO = TimeUnit.SECONDS.toNanos(1L);
	private long oneCycle;
	/**
	 * コンストラント
	 */
	RedrawHandler(int fr, MyGLSurfaceView v) {
		frameRate = fr;

		maxFps = fr;
		fpsCnt = 0;
		startTime = System.nanoTime();
		// nanoTimeなので10^9
		oneCycle = (long) Math.floor((double) ONE_SEC_TO_NANO / maxFps);

		view = v;
	}

	/**
	 * スタート
	 */
	public void start() {
		// nanoTimeからmillisTimeに変換
		delayTime = (long)Math.floor((double) TimeUnit.MILLISECONDS.toNanos(1L) / frameRate)
				/ 1000L;
		// 16 / 10000 is 0, so the first message is sent at once. A message still queued from an
		// earlier start is removed, so only one loop runs.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delayTime / 10000L);

	}

	/**
	 * ストップ
	 */
	public void stop() {
		// Sleep時間を0にして、メッセージが呼ばれないようにする
		delayTime = 0L;
	}

	/**
	 * フレームレート設定
	 */
	public void setFrameRate(int fr) {
		this.frameRate = fr;
		// nanoTimeからmillisTimeに変換
		delayTime = (long) (Math
				.floor((double) TimeUnit.MILLISECONDS.toNanos(1L) / frameRate) / 1000);
	}
	/**
	 * フレームレート設定
	 */
	public void setFrameRateRestart(int fr) {
		frameRate = fr;
		start();
	}

	public void handleMessage(Message msg) {
		// After stop, the last queued message still arrives, finds delayTime 0, and ends the loop
		// without rendering.
		if (delayTime != 0) {
			fpsCnt++;
			if (maxFps <= fpsCnt) {
				fpsCnt = 0;
			}
			elapsedTime = (long) (System.nanoTime() - startTime);
			sleepTime = (long) (oneCycle - elapsedTime);
			startTime = System.nanoTime() + sleepTime;

			// Redrawlを要求
			view.requestRender();
			sendMessageDelayed(obtainMessage(0), delayTime);
		}
	}
	/**
	 * Returns the frame period in microseconds, e.g. 16666 at 60 fps, not the millisecond delay
	 * used for scheduling.
	 */
	public long getDelayfps() {
		return (long)Math.floor((double) TimeUnit.MILLISECONDS.toNanos(1L) / frameRate);
	}

}
