// Stand-in for the expansion-file downloader library (not served): the client side. The stub
// binds to the app's download service and hands the client the states and progress the service
// sends; startDownloadServiceIfRequired starts that service unless the files are all there.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.Map;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONDOWNLOADPROGRESS = 11;
    static final String PARAM_NEW_STATE = "newState";
    static final String PARAM_OVERALL_TOTAL = "overallTotal";
    static final String PARAM_OVERALL_PROGRESS = "overallProgress";

    public static IStub CreateStub(final IDownloaderClient itf, final Class<?> downloaderService) {
        return new IStub() {
            private boolean mBound;
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle b = msg.getData();
                    switch (msg.what) {
                        case MSG_ONDOWNLOADSTATE_CHANGED:
                            itf.onDownloadStateChanged(b.getInt(PARAM_NEW_STATE));
                            break;
                        case MSG_ONDOWNLOADPROGRESS:
                            itf.onDownloadProgress(new DownloadProgressInfo(
                                    b.getLong(PARAM_OVERALL_TOTAL), b.getLong(PARAM_OVERALL_PROGRESS)));
                            break;
                    }
                }
            });
            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // A device connects only to a running service, which always has a binder.
                    if (service != null) {
                        itf.onServiceConnected(new Messenger(service));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, downloaderService), mConnection,
                        Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }

    /**
     * Until the service has once learnt the app's files (their names and sizes) from the server,
     * the answer is LVL_CHECK_REQUIRED; afterwards DOWNLOAD_REQUIRED when one of them is missing
     * or of another size (it is then deleted), else NO_DOWNLOAD_REQUIRED. Unless no download is
     * required, the service is started.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        int status = NO_DOWNLOAD_REQUIRED;
        Map<String, Long> files = DownloaderService.knownFiles(context, versionCode);
        if (files.isEmpty()) {
            status = LVL_CHECK_REQUIRED;
        } else {
            for (Map.Entry<String, Long> f : files.entrySet()) {
                if (!Helpers.doesFileExist(context, f.getKey(), f.getValue(), true)) {
                    status = DOWNLOAD_REQUIRED;
                    break;
                }
            }
        }
        if (status != NO_DOWNLOAD_REQUIRED) {
            Intent fileIntent = new Intent(context, serviceClass);
            fileIntent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
            context.startService(fileIntent);
        }
        return status;
    }
}
