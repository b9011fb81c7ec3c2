// Stand-in for the game engine (native code, not rebuilt): the native methods of JubeatSignatureCheck,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.JubeatSignatureCheck;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = JubeatSignatureCheck.class, isInAndroidSdk = false)
public class ShadowJubeatSignatureCheck {
    @Implementation
    protected static int nativeGetAuthFlg() {
        return Engine.i("nativeGetAuthFlg");
    }

    @Implementation
    protected static void nativeAdjustDefaultOffset(int offsetLevel) {
        Engine.v("nativeAdjustDefaultOffset", offsetLevel);
    }

    @Implementation
    protected static void nativeSetPromotion(int itemID, int state) {
        Engine.v("nativeSetPromotion", itemID, state);
    }

    @Implementation
    protected static void nativeSetKnitColor(int color_volt, int r, int g, int b) {
        Engine.v("nativeSetKnitColor", color_volt, r, g, b);
    }

    @Implementation
    protected static void nativeSetAuthFlg(int flg) {
        Engine.v("nativeSetAuthFlg", flg);
    }
}
