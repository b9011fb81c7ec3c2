// Stand-in for the game engine (native code, not rebuilt): the native methods of AsyncFontLoader,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.AsyncFontLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(value = AsyncFontLoader.class, isInAndroidSdk = false)
public class ShadowAsyncFontLoader extends ShadowPausedAsyncTask {
    @Implementation
    protected static int nativeCheckFontCreating() {
        return Engine.i("nativeCheckFontCreating");
    }

    @Implementation
    protected static void nativeSetFontCreatStart() {
        Engine.v("nativeSetFontCreatStart");
    }

    @Implementation
    protected static void nativeSetRootSytemFontCreating() {
        Engine.v("nativeSetRootSytemFontCreating");
    }

    @Implementation
    protected static void nativeSetALLSytemFontCreating() {
        Engine.v("nativeSetALLSytemFontCreating");
    }
}
