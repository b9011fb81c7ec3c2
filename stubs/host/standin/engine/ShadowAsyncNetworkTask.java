// Stand-in for the game engine (native code, not rebuilt): the native methods of AsyncNetworkTask,
// each recorded in Engine's call log and answered from Engine's table: those the program's code calls.
package standin.engine;

import com.obririx.android.jubeat.AsyncNetworkTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@Implements(value = AsyncNetworkTask.class, isInAndroidSdk = false)
public class ShadowAsyncNetworkTask extends ShadowPausedAsyncTask {
    @Implementation
    protected static String GetUpdateType() {
        return Engine.s("GetUpdateType");
    }

    @Implementation
    protected static String GetErrorCheck() {
        return Engine.s("GetErrorCheck");
    }

    @Implementation
    protected static String GetErrorInfo() {
        return Engine.s("GetErrorInfo");
    }
}
