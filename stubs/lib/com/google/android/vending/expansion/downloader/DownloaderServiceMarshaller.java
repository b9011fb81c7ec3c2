// Stand-in for the expansion-file downloader library (not served): talks to the service. The
// proxy sends the service the client's messenger, to which it then reports states and progress.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_CLIENT_UPDATE = 1;
    static final String PARAM_MESSENGER = "messenger";

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                Bundle b = new Bundle();
                b.putParcelable(PARAM_MESSENGER, clientMessenger);
                m.setData(b);
                try {
                    msg.send(m);
                } catch (RemoteException e) {
                }
            }
        };
    }
}
