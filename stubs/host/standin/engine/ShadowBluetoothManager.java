// Stand-in for the game engine (native code, not rebuilt): the native methods of BluetoothManager,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.BluetoothManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BluetoothManager.class, isInAndroidSdk = false)
public class ShadowBluetoothManager {
    @Implementation
    protected static void nativeSetConnectEnd() {
        Engine.v("nativeSetConnectEnd");
    }
}
