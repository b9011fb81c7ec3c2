package com.obririx.android.jubeat;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file, or two, off the UI thread: an HTTP GET of each URL into its file. The
 * result is true only when every file arrived whole, and it is never null. Each file is written
 * beside its target first and moved into place only once all of them arrived, so a failed or
 * cancelled download leaves no file behind and keeps any older one (the view reads an existing
 * file as downloaded). The target folder must exist; callers make it. All tasks share AsyncTask's
 * one executor, so each connection has connect and read timeouts.
 */
public class AsyncFileLoader extends AsyncTask<Void, Void, Boolean> {
	private static final int TIMEOUT_CONNECT = 15000;
	private static final int TIMEOUT_READ = 30000;

	private final String[] urls;
	private final File[] outs;

	/** Guards the forced flag between the worker thread and cancelForced. */
	private final Object syncHttp = new Object();
	private boolean forced;

	/** mode is the caller's kind of download; every kind is fetched the same way. */
	public AsyncFileLoader(String url, File out, int mode) {
		urls = new String[] { url };
		outs = new File[] { out };
	}

	/** Both files are fetched in one task, which succeeds only when both arrive. */
	public AsyncFileLoader(String url1, File out1, String url2, File out2, int mode) {
		urls = new String[] { url1, url2 };
		outs = new File[] { out1, out2 };
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File[] parts = new File[outs.length];
		boolean ok = true;

		for (int i = 0; ok && i < outs.length; i++) {
			if (outs[i] == null) {
				ok = false;
			} else {
				parts[i] = new File(outs[i].getPath() + ".part");
				ok = fetch(urls[i], parts[i]);
			}
		}

		// The files are moved into place under the lock, so a forced cancel either comes before
		// and leaves nothing, or after, once every file is complete.
		synchronized (syncHttp) {
			if (ok && !forced && !isCancelled()) {
				for (int i = 0; ok && i < outs.length; i++) {
					ok = parts[i].renameTo(outs[i]);
				}
			} else {
				ok = false;
			}
		}

		if (!ok) {
			for (File part : parts) {
				if (part != null) part.delete();
			}
		}
		return ok;
	}

	/** Fetches urlString into part; false on any failure, with part then possibly half written. */
	private boolean fetch(String urlString, File part) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			if (urlString == null) return false;
			URL url = new URL(urlString);
			if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) return false;

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_CONNECT);
			connection.setReadTimeout(TIMEOUT_READ);
			connection.setUseCaches(false);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			long expected = connection.getContentLengthLong();

			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isForced()) return false;
				out.write(buf, 0, n);
				total += n;
			}
			out.close();
			out = null;

			// A body cut short of its announced length has not arrived.
			return expected < 0 || total == expected;
		} catch (IOException | RuntimeException e) {
			// A bad URL or port, a refused or dropped connection: the caller only gets false.
			return false;
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
			if (connection != null) connection.disconnect();
		}
	}

	private boolean isForced() {
		synchronized (syncHttp) {
			return forced || isCancelled();
		}
	}

	/**
	 * Cancels the task without waiting on its connection (closing a stream that another thread
	 * is reading can block until that read ends). The worker stops at its next read, at the
	 * latest after the read timeout, and removes what it wrote.
	 */
	public boolean cancelForced() {
		synchronized (syncHttp) {
			forced = true;
		}
		return cancel(true);
	}
}
