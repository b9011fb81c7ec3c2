package com.obririx.android.jubeat;

import android.os.Environment;

/**
 * External storage state.
 */
public class SDCard {
	public boolean IsMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
