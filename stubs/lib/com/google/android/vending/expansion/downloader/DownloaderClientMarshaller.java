// Stand-in for the expansion-file downloader library (not served): the client side.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return null;
            }

            @Override
            public void connect(Context c) {
            }

            @Override
            public void disconnect(Context c) {
            }
        };
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return NO_DOWNLOAD_REQUIRED;
    }
}
