// Stand-in for the game engine (native code, not rebuilt): the native methods of NewsController,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.NewsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NewsController.class, isInAndroidSdk = false)
public class ShadowNewsController {
    @Implementation
    protected static void nativeSetStoreNewFlgTime(char[] store_new_str, int store_new_len) {
        Engine.v("nativeSetStoreNewFlgTime", store_new_str, store_new_len);
    }

    @Implementation
    protected static int nativeGetNewsActionRequest() {
        return Engine.i("nativeGetNewsActionRequest");
    }

    @Implementation
    protected static void nativeMoveStore() {
        Engine.v("nativeMoveStore");
    }
}
