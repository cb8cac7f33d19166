/*
 * Checks the reject answer across a restart, using Host to launch, tap and read the screen as
 * text.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The consent screen's other answer: rejecting the consent ends the app and stores nothing, so the next start asks again. */
@RunWith(RobolectricTestRunner.class)
public class HostStartTest {

    @Test
    public void rejectEndsTheAppWithoutConsent() {
        Host h = Host.launch();
        h.tap("reject");
        assertEquals(Integer.valueOf(0), h.exited);
        assertTrue(h.screen(), h.screen().startsWith("(the app has exited: 0)"));

        // Host.restart keeps stored settings, as the launch counter in LauncherTest shows, so the
        // consent text coming back means reject saved nothing.
        h.restart();
        assertTrue(h.screen(), h.screen().contains("agree \"同意\""));
        assertTrue(h.view("msgWindow").isShown());
    }
}
