/*
 * Sets the SessionManager singleton's session to a ShortcutInfo built from an icon type and a
 * flags mask, then reads getState. The teardown sets the session back to null so that state does
 * not carry over to other tests.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The state SessionManager reports for the current shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @After
    public void tearDown() {
        SessionManager.getInstance().setSession(null);
    }

    private static int stateOf(int iconType, int flags) {
        SessionManager.getInstance().setSession(new ShortcutInfo("app", "p", "c", iconType, true, flags));
        return SessionManager.getInstance().getState();
    }

    @Test
    public void onlyUserAppsReportTheirFirstFlag() {
        assertEquals(1, stateOf(9, 1 | 2));
        assertEquals(3, stateOf(9, 2 | 8));
        assertEquals(0, stateOf(9, 0));
        assertEquals(0, stateOf(3, 1)); // a HU source
        SessionManager.getInstance().setSession(null);
        // A null session gives state 0 rather than failing.
        assertEquals(0, SessionManager.getInstance().getState());
    }
}
