// Stand-in for the game engine (native code, not rebuilt): the native methods of ResourcesManager,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.ResourcesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ResourcesManager.class, isInAndroidSdk = false)
public class ShadowResourcesManager {
    @Implementation
    protected static void nativeSetFontTexture(int type, char[] text, int length, int size, int argb, int[] pixels, int width, int height) {
        Engine.v("nativeSetFontTexture", type, text, length, size, argb, pixels, width, height);
    }

    @Implementation
    protected static void nativeAddBatchFont(int batch, char[] text, int length, int size, int argb, int[] pixels, int width, int height) {
        Engine.v("nativeAddBatchFont", batch, text, length, size, argb, pixels, width, height);
    }

    @Implementation
    protected static void nativeSetResPNG(byte[] png, int length) {
        Engine.v("nativeSetResPNG", png, length);
    }

    @Implementation
    protected static void nativeSetKeyData(byte[] key, int length) {
        Engine.v("nativeSetKeyData", key, length);
    }

    @Implementation
    protected static void nativeSetDownloadFile(int category, byte[] png, int length) {
        Engine.v("nativeSetDownloadFile", category, png, length);
    }

    @Implementation
    protected static void nativeSetDownloadFail(int category) {
        Engine.v("nativeSetDownloadFail", category);
    }
}
