package com.obririx.android.jubeat;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.engine.Engine;
import standin.store.StoreServer;

/**
 * The host's part of a run: a device as the game expects it (ANDROID_ID set, external storage
 * mounted, one Google account), the store server stand-in behind Util's API setting, the
 * launched JubeatActivity, and the GL thread's calls into its view. It never destroys the
 * activity: onDestroy ends the process.
 *
 * The activity's redraw thread (RedrawHandler2) only paces render requests to the GL thread, which
 * this class stands in for; under Robolectric its 1 ms SystemClock sleeps move the fake clock
 * instead of waiting, so it would spin and race the clock ahead. It is stopped at the start, and
 * each frame moves the clock by one frame of its 30 per second instead.
 */
public final class Host {
    public static final String ACCOUNT = "player@example.com";
    public static final Duration FRAME = Duration.ofMillis(1000 / 30);

    public final StoreServer store;
    public final ActivityController<JubeatActivity> controller;
    public final JubeatActivity activity;
    public final MyGLSurfaceView view;

    private Host(StoreServer store, ActivityController<JubeatActivity> controller) {
        this.store = store;
        this.controller = controller;
        this.activity = controller.get();
        this.view = ReflectionHelpers.getField(activity, "view");
    }

    /** Prepares the device and the store server, then launches the activity and sizes the view. */
    public static Host start() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
        StoreServer store = new StoreServer(Files.createTempDirectory("store").toFile());
        System.setProperty(Util.API_URL_SETTING, store.url());
        Host host = new Host(store, Robolectric.buildActivity(JubeatActivity.class).setup());
        ((RedrawHandler2) ReflectionHelpers.getField(host.activity, "mRedrawHandler")).stop();
        host.view.onSurfaceChanged(null, host.view.getWidth() > 0 ? host.view.getWidth() : 480,
                host.view.getHeight() > 0 ? host.view.getHeight() : 800);
        return host;
    }

    /** Runs n frames as the GL thread does, then lets one frame's time pass on the main thread. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }

    /**
     * Ends a run as a device does when the game is left: the activity pauses (its Bluetooth
     * listener, which spins while Bluetooth is off, stops) and the store server closes. The
     * background tasks that the run queued end next (a font batch takes a while to draw), so
     * that none of their calls reaches the next run. Then the engine stand-in forgets its answers
     * and its log.
     */
    public void stop() {
        if (activity.isResumed()) controller.pause();
        store.close();
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        try {
            idle.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Engine.reset();
    }

    /** The app's data folder, where downloads land. */
    public File files() {
        return activity.getFilesDir();
    }
}
