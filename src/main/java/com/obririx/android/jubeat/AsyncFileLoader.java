package com.obririx.android.jubeat;

import android.os.AsyncTask;

import java.io.File;

/** SKELETON: written for real under issue 3. */
public class AsyncFileLoader extends AsyncTask<Void, Void, Boolean> {
	public AsyncFileLoader(String url, File out, int mode) {
	}

	public AsyncFileLoader(String url1, File out1, String url2, File out2, int mode) {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return false;
	}

	public void cancelForced() {
	}
}
