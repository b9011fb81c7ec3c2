/*
 * Checks, through Host, what the activity does with the main and patch expansion files (version
 * 40) once setSupport(0) is called. If both files already exist, no download starts. If they are
 * missing, the downloader service is started and fetches both from the store server's obb/ folder
 * while the view reports progress. Engine records each native call and returns the values set with
 * Engine.answer. Each test starts its own Host, and stop() undoes the run afterwards.
 */
package com.obririx.android.jubeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import standin.engine.Engine;

/** Expansion (OBB) files after a passed device check: present, or downloaded through the downloader. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
    private Host host;

    @After
    public void stop() {
        // Only the download test sets the downloader URL, so it is cleared here before a later
        // test in the same JVM can read it.
        System.clearProperty(DownloaderService.URL_SETTING);
        host.stop();
    }

    @Test
    public void presentFilesStartNoDownloadAndTheViewGoesOn() throws Exception {
        host = Host.start();
        // true is the main file and false the patch file, both for version 40, named and placed as
        // the downloader helpers compute them.
        for (boolean main : new boolean[] {true, false}) {
            File f = new File(Helpers.generateSaveFileName(host.activity,
                    Helpers.getExpansionAPKFileName(host.activity, main, 40)));
            f.getParentFile().mkdirs();
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                // setLength gives the file a fixed length without writing any content.
                raf.setLength(85458034L);
            }
        }
        host.frames(1);
        // Set before setSupport(0), so any nativeCheckInitFile call made after support is granted
        // gets 1.
        Engine.answer("nativeCheckInitFile", 1);
        host.activity.setSupport(0);
        host.frames(2);

        // No service start carries the EPI extra, yet the view loads four OBB images and still
        // reaches checkInitFile.
        assertNull(downloadStarted());
        assertEquals(4, Engine.calls("nativeLoadOBBPNG").size());
        assertFalse(Engine.calls("checkInitFile").isEmpty());
    }

    @Test
    public void missingFilesAreDownloadedWithProgressUntilTheViewLeavesTheDownloadScreen() throws Exception {
        host = Host.start();
        byte[] mainObb = new byte[3000];
        byte[] patchObb = new byte[2000];
        mainObb[0] = 1;
        patchObb[0] = 2;
        host.store.put("obb/main.40.com.obririx.android.jubeat.obb", mainObb);
        host.store.put("obb/patch.40.com.obririx.android.jubeat.obb", patchObb);
        // The downloader fetches from the store's obb/ path, where the two files were put under
        // their version 40 names.
        System.setProperty(DownloaderService.URL_SETTING, host.store.url() + "obb/");
        host.frames(1);
        host.activity.setSupport(0);
        Intent started = downloadStarted();
        // The started intent targets the app's own DownloaderService subclass.
        assertEquals(jubeatDownloaderService.class.getName(), started.getComponent().getClassName());
        host.frames(2);
        assertEquals(4, Engine.calls("nativeLoadOBBPNG").size());
        // While the download runs, the view loads the same four images but has not yet reached
        // checkInitFile.
        assertTrue(Engine.calls("checkInitFile").isEmpty());

        // The device runs the started service; the stub's bind on the next resume reaches it.
        DownloaderService service = Robolectric.buildService(jubeatDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        // Any bindService for this component now receives the started service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), jubeatDownloaderService.class), service.onBind(started));
        // The resume is what makes the activity's stub bind to the service.
        host.controller.pause().resume();
        // Few frames, so that the pending device check (refused here) cannot end and overrule setSupport(0).
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs whatever the service posted as it stopped.
        shadowOf(Looper.getMainLooper()).idle();
        host.frames(1);

        List<Engine.Call> progress = Engine.calls("nativeSetProgress");
        assertFalse(progress.isEmpty());
        // 5000 is the total of both files, 3000 + 2000 bytes, so the last report shows a finished
        // download.
        assertEquals("nativeSetProgress(5000, 5000)", progress.get(progress.size() - 1).toString());
        assertFalse(Engine.calls("checkInitFile").isEmpty());
        // The first bytes (1 for main, 2 for patch) differ, so these checks would fail if the two
        // files were saved under each other's names.
        assertArrayEquals(mainObb, Files.readAllBytes(new File(Helpers.generateSaveFileName(host.activity,
                "main.40.com.obririx.android.jubeat.obb")).toPath()));
        assertArrayEquals(patchObb, Files.readAllBytes(new File(Helpers.generateSaveFileName(host.activity,
                "patch.40.com.obririx.android.jubeat.obb")).toPath()));
    }

    /** The service start that carries the activity's PendingIntent (binds are recorded too). */
    private static Intent downloadStarted() {
        // Started services also include binds, so the EPI PendingIntent extra is what picks out
        // the download start.
        for (Intent i : shadowOf(app()).getAllStartedServices()) {
            if (i.getParcelableExtra("EPI", PendingIntent.class) != null) return i;
        }
        return null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
