package com.obririx.android.jubeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.engine.Engine;

/**
 * The README's start: launches the game as a device would hold it, runs -Dframes=N frames (60 by
 * default) at 30 a second and prints what the program handed the engine, each distinct call once
 * with its count.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host host = Host.start();
        // Paced as the redraw thread paces a device's GL thread, so replies from the store server
        // arrive between frames as they would there.
        for (int i = Integer.getInteger("frames", 60); i > 0; i--) {
            host.frames(1);
            Thread.sleep(Host.FRAME.toMillis());
        }
        Map<String, Integer> seen = new LinkedHashMap<>();
        for (Engine.Call c : Engine.log()) {
            seen.merge(c.toString(), 1, Integer::sum);
        }
        System.out.println("== what JubeatActivity handed the engine, in first-seen order ==");
        seen.forEach((call, n) -> System.out.println((n > 1 ? n + "x " : "") + call));
        host.stop();
    }
}
