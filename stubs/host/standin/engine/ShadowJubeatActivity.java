// Stand-in for the game engine (native code, not rebuilt): the native methods of JubeatActivity,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.JubeatActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = JubeatActivity.class, isInAndroidSdk = false)
public class ShadowJubeatActivity extends ShadowActivity {
    @Implementation
    protected static void ResetNoConnect() {
        Engine.v("ResetNoConnect");
    }

    @Implementation
    protected static String GetUpdateType() {
        return Engine.s("GetUpdateType");
    }

    @Implementation
    protected static String Geterrorcode() {
        return Engine.s("Geterrorcode");
    }

    @Implementation
    protected static void nativeSetRestoreEnd() {
        Engine.v("nativeSetRestoreEnd");
    }

    @Implementation
    protected static void nativeSetMarketEnd() {
        Engine.v("nativeSetMarketEnd");
    }

    @Implementation
    protected static void nativeTouchBackButton() {
        Engine.v("nativeTouchBackButton");
    }

    @Implementation
    protected static void nativeSetProgress(long totalProgress, long totalMax) {
        Engine.v("nativeSetProgress", totalProgress, totalMax);
    }

    @Implementation
    protected static void nativeSetPause(int isPause) {
        Engine.v("nativeSetPause", isPause);
    }

    @Implementation
    protected static void nativeInit() {
        Engine.v("nativeInit");
    }

    @Implementation
    protected static void nativePreInit() {
        Engine.v("nativePreInit");
    }

    @Implementation
    protected static int nativeSetCheckingDevice(int isStart) {
        return Engine.i("nativeSetCheckingDevice", isStart);
    }

    @Implementation
    protected static void nativeSetAccountHash(char[] hash, int len) {
        Engine.v("nativeSetAccountHash", hash, len);
    }

    @Implementation
    protected static int nativeIsGame() {
        return Engine.i("nativeIsGame");
    }

    @Implementation
    protected static void nativeSetFontCreatEnd() {
        Engine.v("nativeSetFontCreatEnd");
    }

    @Implementation
    protected static void nativeSetRadian(float radian0, float radian1) {
        Engine.v("nativeSetRadian", radian0, radian1);
    }

    @Implementation
    protected static void SetSeekOffsetFlg(int flg) {
        Engine.v("SetSeekOffsetFlg", flg);
    }

    @Implementation
    protected static void nativeSetMarketStart() {
        Engine.v("nativeSetMarketStart");
    }

    @Implementation
    protected static void nativeGameProcess(int flg) {
        Engine.v("nativeGameProcess", flg);
    }
}
