package com.draratro.evc.app.launcher.tandem;

import static org.junit.Assert.assertNotNull;

import com.draratro.evc.app.launcher.AppHost;
import com.draratro.evc.app.launcher.SourceSwitchFragment;
import com.draratro.evc.app.launcher.TandemActivityHost;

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
        Class<?>[] controllers = { TandemMainFragment.class, TandemFragmentImpl.class,
                ExtraControllerFragment.class, TandemMainFragment2.class };
        for (int brightness = 0; brightness < controllers.length; brightness++) {
            app.send(0x50, 0x01, brightness, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
            assertNotNull(controllers[brightness].getSimpleName(),
                    usb.q().a(controllers[brightness].getSimpleName()));
        }
    }
}
