package com.obririx.android.jubeat;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service, started through DownloaderClientMarshaller.
 */
public class jubeatDownloaderService extends DownloaderService {
}
