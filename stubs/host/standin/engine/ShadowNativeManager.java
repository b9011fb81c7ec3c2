// Stand-in for the game engine (native code, not rebuilt): the native methods of NativeManager,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.NativeManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeManager.class, isInAndroidSdk = false)
public class ShadowNativeManager {
    @Implementation
    protected static void nativeSetJBTData(int no, char[] data, int length) {
        Engine.v("nativeSetJBTData", no, data, length);
    }

    @Implementation
    protected static String nativeGetJBTData(int no) {
        return Engine.s("nativeGetJBTData", no);
    }

    @Implementation
    protected static String nativeGetCheckCode(int no, int code) {
        return Engine.s("nativeGetCheckCode", no, code);
    }

    @Implementation
    protected static String nativeGetErrorCheck() {
        return Engine.s("nativeGetErrorCheck");
    }
}
