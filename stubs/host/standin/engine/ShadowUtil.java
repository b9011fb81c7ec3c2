// Stand-in for the game engine (native code, not rebuilt): the native methods of Util,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Util.class, isInAndroidSdk = false)
public class ShadowUtil {
    @Implementation
    protected static int nativeIsUniqueDevice(char[] model, int length) {
        return Engine.i("nativeIsUniqueDevice", model, length);
    }

    @Implementation
    protected static String GetUpdateType() {
        return Engine.s("GetUpdateType");
    }

    @Implementation
    protected static boolean nativeIsDoubleScreenMode() {
        return Engine.z("nativeIsDoubleScreenMode");
    }

    @Implementation
    protected static boolean nativeIsTabletDevice() {
        return Engine.z("nativeIsTabletDevice");
    }
}
