// Stand-in for the game engine (native code, not rebuilt): the native methods of AsyncTexLoader,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.AsyncTexLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(value = AsyncTexLoader.class, isInAndroidSdk = false)
public class ShadowAsyncTexLoader extends ShadowPausedAsyncTask {
    @Implementation
    protected static void nativeLoadPNGRequest() {
        Engine.v("nativeLoadPNGRequest");
    }

    @Implementation
    protected static void nativeLoadTunePNG() {
        Engine.v("nativeLoadTunePNG");
    }

    @Implementation
    protected static void nativeLoadMarkerPNG() {
        Engine.v("nativeLoadMarkerPNG");
    }

    @Implementation
    protected static void nativeLoadIconPNG() {
        Engine.v("nativeLoadIconPNG");
    }
}
