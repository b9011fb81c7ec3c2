// Stand-in for the maker's engine-hosting billing activity (not rebuilt): it registers itself as
// the engine's current activity and gives subclasses TAG. It hosts no engine and sells nothing.
package jp.obririx.android.common.iab;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class KonamiIabUnityPlayerActivity extends Activity {
    protected static final String TAG = "KonamiIabUnityPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
