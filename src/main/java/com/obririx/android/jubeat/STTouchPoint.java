package com.obririx.android.jubeat;

/**
 * One touch as TouchData hands it on: where, which phase, and when it began. point is never null.
 */
public class STTouchPoint {
	public CGPoint point = new CGPoint();
	public int touchType;
	public long startTime;
}
