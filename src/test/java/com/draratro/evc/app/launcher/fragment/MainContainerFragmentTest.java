/*
 * Sends tuner status messages (0x40) to a connected TandemActivityHost and checks what the screen
 * then shows. One test checks which host fragment the tuner container holds for each type and
 * subtype. The other checks how a count is drawn with its decimal places. Each test sends 0x32
 * 0x07 before the tuner screen is examined.
 */
package com.draratro.evc.app.launcher.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratro.evc.app.launcher.AppHost;
import com.draratro.evc.app.launcher.SourceSwitchFragment;
import com.draratro.evc.app.launcher.TandemActivityHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tuner screen's host follows the type and subtype of the HU's tuner status (40). */
@RunWith(RobolectricTestRunner.class)
public class MainContainerFragmentTest {

    @Test
    public void tunerTypeAndSubtypePickTheHost() throws Exception {
        TandemActivityHost app = new TandemActivityHost(AppHost.CONNECT_REQUEST);
        app.send(0x32, 0x07);
        MainContainerFragment tuner = (MainContainerFragment) app.activity.f()
                .a(SourceSwitchFragment.class.getName()).q().a(MainContainerFragment.class.getName());
        // {type, subtype, host}: 0E primary navigator, 0D screen switcher, subtype 20 screen one,
        // 10 and 11 screen two, anything else the secondary navigator.
        Object[][] cases = {
            {0x0E, 0x00, PrimaryNavigator.class},
            {0x0D, 0x00, ScreenSwitcher.class},
            {0x00, 0x20, ScreenOneHost.class},
            {0x00, 0x10, ScreenTwoHost.class},
            {0x00, 0x11, ScreenTwoHost.class},
            {0x00, 0x01, SecondaryNavigator.class},
        };
        // Every case reuses the same tail after the type and subtype, so only those two bytes
        // differ between messages. The assertion message names the expected class, so a failure
        // shows which case broke.
        for (Object[] c : cases) {
            app.send(0x40, (Integer) c[0], (Integer) c[1], 0x01, 0x22, 0x2E, 0x01, 0x00, 0x03, 'F', 'M', '1');
            // A case passes when a lookup under the expected class's simple name is non-null.
            assertNotNull(((Class<?>) c[2]).getSimpleName(), tuner.q().a(((Class<?>) c[2]).getSimpleName()));
        }
    }

    @Test
    public void countWithFewerDigitsThanItsDecimalsShowsLeadingZeros() throws Exception {
        TandemActivityHost app = new TandemActivityHost(AppHost.CONNECT_REQUEST);
        app.send(0x32, 0x07);
        // Count 0 with 2 decimal places (the option byte).
        app.send(0x40, 0x00, 0x01, 0x01, 0x00, 0x00, 0x01, 0x02, 0x03, 'F', 'M', '1');
        // Count 0 with two decimals must be padded to 0.00, not drawn as 0 or .00.
        List<String> shown = AppHost.shown(app.activity.getWindow().getDecorView());
        // The shown list doubles as the failure message, so a miss prints what was drawn instead.
        assertTrue(shown.toString(), shown.contains("0.00"));
    }
}
