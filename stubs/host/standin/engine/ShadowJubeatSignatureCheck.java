// Stand-in for the game engine (native code, not rebuilt): the native methods of JubeatSignatureCheck,
// each recorded in Engine's call log and answered from Engine's table: those the game's jobs reach.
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
}
