// Stand-in for the game engine (native code, not rebuilt): the native methods of BluetoothController,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.BluetoothController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BluetoothController.class, isInAndroidSdk = false)
public class ShadowBluetoothController {
    @Implementation
    protected static void nativeSetBluetoothData(int id, int value) {
        Engine.v("nativeSetBluetoothData", id, value);
    }

    @Implementation
    protected static void nativeSetProgress(float value) {
        Engine.v("nativeSetProgress", value);
    }

    @Implementation
    protected static int nativeGetBluetoothData(int id) {
        return Engine.i("nativeGetBluetoothData", id);
    }

    @Implementation
    protected static void nativeClearBluetoothData() {
        Engine.v("nativeClearBluetoothData");
    }

    @Implementation
    protected static void nativeSetMusicSelectModeSet() {
        Engine.v("nativeSetMusicSelectModeSet");
    }

    @Implementation
    protected static int nativeCheckBluetoothConnectEnd() {
        return Engine.i("nativeCheckBluetoothConnectEnd");
    }

    @Implementation
    protected static void nativeClearBluetoothTexture() {
        Engine.v("nativeClearBluetoothTexture");
    }
}
