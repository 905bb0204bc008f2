/*
 * Tests that the USB screen's MainControllerFragment swaps its child controller as the brightness
 * byte of the HU's status message changes. It connects a TandemActivityHost and looks up the
 * fragment by class name. It then sends status messages whose third byte runs from 0 to 3 and
 * finds each expected controller by its simple class name. Finally it checks the action bar's
 * texts in program-remote and music-remote modes, and that the status text ends left of the title.
 */
package com.draratro.evc.app.launcher.tandem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.draratro.evc.app.launcher.AppHost;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SourceSwitchFragment;
import com.draratro.evc.app.launcher.TandemActivityHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The USB screen's controller follows the brightness field of the HU's USB status (50). */
@RunWith(RobolectricTestRunner.class)
public class MainControllerFragmentTest {

    @Test
    public void usbBrightnessPicksTheController() throws Exception {
        TandemActivityHost app = new TandemActivityHost(AppHost.CONNECT_REQUEST);
        app.send(0x32, 0x02);
        MainControllerFragment usb = (MainControllerFragment) app.activity.f()
                .a(SourceSwitchFragment.class.getName()).q().a(MainControllerFragment.class.getName());
        // The array index is the brightness value sent, so the order must hold: 0
        // TandemMainFragment, 1 TandemFragmentImpl, 2 ExtraControllerFragment, 3
        // TandemMainFragment2.
        Class<?>[] controllers = { TandemMainFragment.class, TandemFragmentImpl.class,
                ExtraControllerFragment.class, TandemMainFragment2.class };
        for (int brightness = 0; brightness < controllers.length; brightness++) {
            // Only the third byte changes between messages. Each controller is found under its
            // simple name as the fragment tag.
            app.send(0x50, 0x01, brightness, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
            assertNotNull(controllers[brightness].getSimpleName(),
                    usb.q().a(controllers[brightness].getSimpleName()));
        }
        // The program remote's status fragment writes the HU's status (mode 04 keeps the program
        // remote, its status read as connected) beside the USB title, not over it.
        View bar = app.activity.getSupportActionBar().getCustomView();
        app.send(0x50, 0x01, 0x04, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
        assertEquals(Arrays.asList("Connected", "Program remote"), AppHost.shown(bar));
        int[] status = new int[2];
        int[] title = new int[2];
        bar.findViewById(R.id.actionbar_title).getLocationOnScreen(status);
        bar.findViewById(R.id.simple_action_bar_title).getLocationOnScreen(title);
        // The status view's right edge, its x plus its width, must not pass the title's left x, so
        // the two sit side by side without overlapping.
        assertTrue(status[0] + bar.findViewById(R.id.actionbar_title).getWidth() <= title[0]);
        // Back to the music remote: its title alone, the status gone with the program remote.
        app.send(0x50, 0x01, 0x00, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
        // With the brightness byte back at 0, only the music remote title is left.
        assertEquals(Arrays.asList("Music remote"), AppHost.shown(bar));
    }
}
