// Stand-in for the expansion-file downloader library (not served): the download service base.
// In place of Google Play's licence answer and download servers it asks one server (the system
// property URL_SETTING, a base URL ending in "/") for the app's main and patch files, named as
// Helpers names them for the app's version code, and downloads both into Helpers' expansion
// folder. It remembers the names and sizes it learnt (as the library's database does) and
// reports states and overall progress to the client whose messenger it was given.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs a download on one worker thread, which onStartCommand starts when none is alive, and then
 * stops the service with that start's id. The download opens both files at the URL_SETTING base
 * URL and records their names and Content-Length sizes under the version code before any bytes
 * arrive. It then streams each file into a .tmp file and renames it once its length matches. Under
 * mLock, states and progress go to the messenger that last sent MSG_REQUEST_CLIENT_UPDATE, and a
 * newly registered client is sent the latest of each.
 */
public abstract class DownloaderService extends Service {
    /** The system property holding the base URL the expansion files are downloaded from. */
    public static final String URL_SETTING = "expansion.downloader.url";

    static final String EXTRA_PENDING_INTENT = "EPI";
    private static final String DB = "com.google.android.vending.expansion.downloader";
    private static final String DB_VERSION_CODE = "versionCode";
    private static final int TIMEOUT_MS = 15000;

    private final Object mLock = new Object();
    private Messenger mClient;
    private int mState = -1;
    private DownloadProgressInfo mProgress;
    private Thread mWorker;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                synchronized (mLock) {
                    mClient = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
                    if (mProgress != null) sendProgress();
                    if (mState != -1) sendState();
                }
            }
        }
    });

    /** The files learnt for versionCode, name to size; empty when none were learnt for it. */
    static Map<String, Long> knownFiles(Context c, int versionCode) {
        SharedPreferences db = c.getSharedPreferences(DB, Context.MODE_PRIVATE);
        Map<String, Long> files = new LinkedHashMap<>();
        if (db.getInt(DB_VERSION_CODE, -1) == versionCode) {
            for (Map.Entry<String, ?> e : db.getAll().entrySet()) {
                if (!e.getKey().equals(DB_VERSION_CODE)) files.put(e.getKey(), (Long) e.getValue());
            }
        }
        return files;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    /**
     * In the library, the service uses the pending intent passed by startDownloadServiceIfRequired
     * for its download notification. This stub never reads EXTRA_PENDING_INTENT and posts no
     * notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        synchronized (mLock) {
            if (mWorker == null || !mWorker.isAlive()) {
                mWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download();
                        stopSelf(startId);
                    }
                }, "DownloaderService");
                mWorker.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void download() {
        String base = System.getProperty(URL_SETTING);
        File dir = new File(Helpers.getSaveFilePath(this));
        HttpURLConnection[] conns = new HttpURLConnection[2];
        File tmp = null;
        try {
            if (base == null) throw new IOException(URL_SETTING + " is not set");
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String[] names = {Helpers.getExpansionAPKFileName(this, true, versionCode),
                    Helpers.getExpansionAPKFileName(this, false, versionCode)};
            long[] sizes = new long[2];
            long total = 0;
            for (int i = 0; i < 2; i++) {
                conns[i] = (HttpURLConnection) new URL(base + names[i]).openConnection();
                conns[i].setConnectTimeout(TIMEOUT_MS);
                conns[i].setReadTimeout(TIMEOUT_MS);
                if (conns[i].getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(names[i] + ": HTTP " + conns[i].getResponseCode());
                }
                sizes[i] = conns[i].getContentLengthLong();
                total += sizes[i];
            }
            SharedPreferences.Editor db = getSharedPreferences(DB, Context.MODE_PRIVATE).edit().clear();
            db.putInt(DB_VERSION_CODE, versionCode);
            for (int i = 0; i < 2; i++) db.putLong(names[i], sizes[i]);
            db.commit();

            setState(IDownloaderClient.STATE_DOWNLOADING);
            long done = 0;
            setProgress(total, done);
            dir.mkdirs();
            byte[] buf = new byte[64 * 1024];
            for (int i = 0; i < 2; i++) {
                tmp = new File(dir, names[i] + ".tmp");
                try (InputStream in = conns[i].getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        setProgress(total, done);
                    }
                }
                File dest = new File(dir, names[i]);
                if (tmp.length() != sizes[i] || (dest.exists() && !dest.delete()) || !tmp.renameTo(dest)) {
                    throw new IOException(names[i] + ": incomplete");
                }
                tmp = null;
            }
            setState(IDownloaderClient.STATE_COMPLETED);
        } catch (IOException | NameNotFoundException e) {
            if (tmp != null) tmp.delete();
            setState(IDownloaderClient.STATE_FAILED);
        } finally {
            for (HttpURLConnection c : conns) {
                if (c != null) c.disconnect();
            }
        }
    }

    private void setState(int state) {
        synchronized (mLock) {
            mState = state;
            sendState();
        }
    }

    private void setProgress(long total, long progress) {
        synchronized (mLock) {
            mProgress = new DownloadProgressInfo(total, progress);
            sendProgress();
        }
    }

    private void sendState() {
        Bundle b = new Bundle();
        b.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, b);
    }

    private void sendProgress() {
        Bundle b = new Bundle();
        b.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, mProgress.mOverallTotal);
        b.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, mProgress.mOverallProgress);
        send(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, b);
    }

    private void send(int what, Bundle data) {
        if (mClient == null) return;
        Message m = Message.obtain(null, what);
        m.setData(data);
        try {
            mClient.send(m);
        } catch (RemoteException e) {
            mClient = null;
        }
    }
}
