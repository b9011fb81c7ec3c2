/*
 * Declares native hooks for seek offsets and device data, alongside three offset fields that start
 * at -1 and two display flags. The check method takes the activity, mode, screen width and two
 * timestamps, and its body is empty.
 */
package com.obririx.android.jubeat;

public class JubeatTestMethod
{
	private final static String TAG = JubeatTestMethod.class.getSimpleName();
	
	private boolean isshow = false;
	private boolean isClose = false;
	
	private float s_offset = -1;
	private float d_offset = -1;
	private float a_offset = -1;
	
	public JubeatTestMethod() {
	}
	
	public void check(
			final JubeatActivity jubeat,
			final int mode,
			final int screen_width,
			final long last_under,
			final long last_upper) {
	}
	
	private static native void SetUnchainOffset();
	private static native boolean IsShowSettingOffset();
	private static native float GetSeekOffset();
    private static native int GetDeviceData(int no);
    private static native float GetAdjustSeekOffset();
    private static native float GetDefaultSeekOffset();
}
