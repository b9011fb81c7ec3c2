/*
 * Checks how the activity and its view pass device input to Engine: touches, tilt from three
 * sensors, the back key, pause and resume, and the loss and return of the network. Each test
 * starts a Host, sends events, runs frames, and then reads Engine's call log. since() reads that
 * log only from a saved mark, so each assertion sees just the calls made after its step.
 * Engine.answer sets what the game's queries return; for example, theme 2 with game state 1 makes
 * the activity register its sensors.
 */
package com.obririx.android.jubeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.engine.Engine;

/** Input and device events: touch, tilt sensor, back key, pause and resume, network loss. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Set by each test; stop() pauses the activity and clears Engine's answers and log.
     */
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void touchesReachTheEngineOnTheNextFrameOnceEndedAndAreClearedOnPause() throws Exception {
        host = Host.start();
        // Log size before the touches, so only calls they cause are counted.
        int mark = Engine.log().size();
        touch(MotionEvent.ACTION_DOWN, 0, 100, 200);
        // The pointer index (1) sits in the action's upper bits; the event carries pointers 0 and
        // 1.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 200, 300, 400);
        host.frames(1);
        // Touches are sent on the frame, not when they are dispatched, with one call per pointer.
        assertEquals(List.of("nativeOnTouch(0, 100, 200)", "nativeOnTouch(1, 300, 400)"), since(mark, "nativeOnTouch"));

        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 200, 300, 400);
        touch(MotionEvent.ACTION_UP, 0, 40, 260);
        // Touch state, unlike nativeOnTouch, is logged at dispatch: six calls from the two down
        // events and the two up events.
        assertEquals(List.of("nativeSetTouchState(-1)", "nativeSetTouchState(0)", "nativeSetTouchState(-1)",
                "nativeSetTouchState(-1)", "nativeSetTouchState(-1)", "nativeSetTouchState(1)"), since(mark, "nativeSetTouchState"));
        // The flick is start minus end for pointer 0: (100 − 40, 200 − 260) = (60, −60).
        assertEquals(List.of("nativeSetFlickScroll(60.0, -60.0)"), since(mark, "nativeSetFlickScroll"));
        mark = Engine.log().size();
        host.frames(2);
        // Two frames yield only one call per pointer, so the ended pair is sent a single time.
        assertEquals(List.of("nativeOnTouch(0, 100, 200)", "nativeOnTouch(1, 300, 400)"), since(mark, "nativeOnTouch"));

        touch(MotionEvent.ACTION_DOWN, 0, 50, 60);
        // Pointer 0 goes down but never up before the pause.
        host.controller.pause();
        host.frames(1);
        mark = Engine.log().size();
        host.frames(1);
        // After the pause, frames send nothing for that unfinished touch.
        assertEquals(List.of(), since(mark, "nativeOnTouch"));
    }

    @Test
    public void tiltDuringPlayInTheme2ReachesTheEngineFiltered() throws Exception {
        SensorManager sm = addSensors();
        host = Host.start();
        Engine.answer("GetSelectThema", 2);
        // Game state 1 (play) in theme 2 is what the sensor registration checked below requires.
        Engine.answer("nativeGetGameState", 1);
        host.frames(1);
        assertEquals(3, registered(sm));

        // ax = −9.8 / 0.9 ≈ −10.89, so 0.9·ax = −9.8, and atan2(9.8, 9.8) = π/4.
        float ax = -9.8f / 0.9f;
        sense(sm, Sensor.TYPE_ACCELEROMETER, ax, 0, 9.8f);
        sense(sm, Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        int mark = Engine.log().size();
        host.frames(1);
        // Filtered gravity (0.9 of the reading, Z fixed at 9.8) rolls by pi/4; radian1 moves a quarter.
        float r1 = (float) (Math.PI / 16);
        assertRadian(0f, r1, mark);

        // The gyroscope is sent only after the first pair of readings, and radian0 is then
        // expected to be 4.5.
        sense(sm, Sensor.TYPE_GYROSCOPE, 0, 0, -5);
        mark = Engine.log().size();
        host.frames(1);
        // The second filtering step keeps 0.81 of the steady reading (the low pass is now 0.19).
        float roll = (float) Math.atan2(-0.81f * ax, 9.8f);
        assertRadian(4.5f, r1 + (roll - r1) / 4, mark);

        host.controller.pause();
        // Pausing unregisters all three sensor listeners.
        assertEquals(0, registered(sm));
    }

    @Test
    public void backKeyIsConsumedAndPausesPlayOrGoesBackOnceSupported() throws Exception {
        host = Host.start();
        host.frames(1);
        // Before support, the key is still consumed but reaches neither the back button nor pause
        // 2.
        assertTrue(back(KeyEvent.ACTION_DOWN));
        assertTrue(Engine.calls("nativeTouchBackButton").isEmpty());
        assertFalse(Engine.log().toString().contains("nativeSetPause(2)"));

        host.activity.setSupport(0);
        // In play, back pauses with nativeSetPause(2); the up event of the same press is consumed
        // without adding a second pause.
        Engine.answer("nativeIsGame", 1);
        assertTrue(back(KeyEvent.ACTION_DOWN));
        assertTrue(back(KeyEvent.ACTION_UP));
        Engine.answer("nativeIsGame", 0);
        // Outside play, a back press goes to nativeTouchBackButton instead.
        assertTrue(back(KeyEvent.ACTION_DOWN));
        assertEquals(1, Engine.calls("nativeTouchBackButton").size());
        // Mark 0 covers the whole run, so exactly one pause 2 was sent in total.
        List<String> pauses = since(0, "nativeSetPause");
        assertEquals(1, pauses.stream().filter("nativeSetPause(2)"::equals).count());
    }

    @Test
    public void pauseAndResumeReachEngineBluetoothSensorsAndGiftCheck() throws Exception {
        SensorManager sm = addSensors();
        host = Host.start();
        Engine.answer("GetSelectThema", 2);
        Engine.answer("nativeGetGameState", 1);
        host.frames(1);
        BluetoothManager bt = ReflectionHelpers.getField(host.activity, "mBluetoothManager");

        int mark = Engine.log().size();
        host.controller.pause();
        assertEquals(List.of("nativeSetPause(1)"), since(mark, "nativeSetPause"));
        // Bluetooth state is 0 after the pause and 1 after the resume.
        assertEquals(0, bt.getState());
        assertEquals(0, registered(sm));

        mark = Engine.log().size();
        host.controller.resume();
        assertEquals(List.of("nativeSetPause(0)"), since(mark, "nativeSetPause"));
        assertEquals(1, bt.getState());
        assertEquals(3, registered(sm));
        // Resuming in play (state 1) does not query the gift list.
        assertEquals(0, since(mark, "nativeGetGiftListOffset").size());

        // In the store (game state 5) a resume after a pause checks the gift list again.
        Engine.answer("nativeGetGameState", 5);
        host.frames(1);
        host.controller.pause();
        mark = Engine.log().size();
        host.controller.resume();
        assertEquals(1, since(mark, "nativeGetGiftListOffset").size());
    }

    @Test
    public void losingTheNetworkClosesTheInputDialogAndAfter300FramesResetsTheStore() throws Exception {
        host = Host.start();
        // With a connection, the first frame calls ResetNoConnect.
        Engine.answer("nativeStoreNetworkConnect", true);
        host.frames(1);
        assertEquals(1, Engine.calls("ResetNoConnect").size());
        host.activity.ShowInputAlertDialog();
        // Idling runs any main-thread work the call queued before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, each of the 300 frames calls SetNoConnectAhead once.
        host.frames(300);
        assertFalse(dialog.isShowing());
        assertEquals(300, Engine.calls("SetNoConnectAhead").size());
        assertTrue(Engine.calls("SetNoConnect").isEmpty());
        // Only frame 301 calls SetNoConnect, together with FailtoMusicIDList and
        // nativeResetDownloadDialog.
        host.frames(1);
        assertEquals(1, Engine.calls("SetNoConnect").size());
        assertEquals(1, Engine.calls("FailtoMusicIDList").size());
        assertEquals(1, Engine.calls("nativeResetDownloadDialog").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        host.frames(1);
        // Reconnecting calls ResetNoConnect again without another SetNoConnect.
        assertEquals(2, Engine.calls("ResetNoConnect").size());
        assertEquals(1, Engine.calls("SetNoConnect").size());
    }

    /** Sends the view a touch event with the given pointers (id, x, y for pointer 0, 1, ...). */
    private void touch(int action, int firstId, int... xy) {
        // Each pointer takes one (x, y) pair; an odd trailing value is dropped by the integer
        // division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time both come from Robolectric's clock, which frames move forward.
        long now = SystemClock.uptimeMillis();
        // Meta state, button state, device, edge flags, source and flags are all 0, and precision
        // is 1.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        host.view.dispatchTouchEvent(e);
        e.recycle();
    }

    private boolean back(int action) {
        // Returns whether the activity consumed the key.
        return host.activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    private static SensorManager addSensors() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
        return sm;
    }

    /** How many of the three sensors have a listener. */
    private static int registered(SensorManager sm) {
        int n = 0;
        // Counts listener and sensor pairs, so one listener on all three sensors gives 3.
        for (SensorEventListener l : shadowOf(sm).getListeners()) {
            for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
                if (shadowOf(sm).hasListener(l, sm.getDefaultSensor(type))) n++;
            }
        }
        return n;
    }

    private static void sense(SensorManager sm, int type, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(values).build());
    }

    private static void assertRadian(float radian0, float radian1, int mark) {
        List<Engine.Call> calls = Engine.calls("nativeSetRadian");
        Engine.Call last = calls.get(calls.size() - 1);
        // The last radian must have been logged after mark, that is, by the frame just run.
        assertTrue(Engine.log().indexOf(last) >= mark);
        assertEquals(radian0, (Float) last.arg(0), 1e-4f);
        assertEquals(radian1, (Float) last.arg(1), 1e-4f);
    }

    /** The calls named name logged from index mark on, as text. */
    private static List<String> since(int mark, String name) {
        List<String> out = new ArrayList<>();
        List<Engine.Call> log = Engine.log();
        // Scans from mark to the end of the log, keeping only calls with the given name, in log
        // order.
        for (int i = mark; i < log.size(); i++) {
            if (log.get(i).name.equals(name)) out.add(log.get(i).toString());
        }
        return out;
    }
}
