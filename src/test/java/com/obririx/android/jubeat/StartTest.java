/*
 * Launches the game through Host, draws three frames and checks what the engine received: one each
 * of pre-init, init and account hash, at least one resize, and one render per frame.
 */
package com.obririx.android.jubeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @After
    public void stop() {
        // Runs even when an assertion fails, so no host carries over into the next test.
        host.stop();
    }

    @Test
    public void launchInitsEngineBuildsViewAndRunsFrames() throws Exception {
        host = Host.start();
        host.frames(3);
        assertNotNull(host.view);
        assertEquals(1, Engine.calls("nativePreInit").size());
        assertEquals(1, Engine.calls("nativeInit").size());
        assertEquals(1, Engine.calls("nativeSetAccountHash").size());
        assertFalse(Engine.calls("nativeResize").isEmpty());
        assertEquals(3, Engine.calls("nativeRender").size());
    }
}
