/*
 * Sends the HU's free-draw command through TandemActivityHost and finds the popup by its
 * class-name tag. It then advances the main looper past the popup's duration and pumps the host,
 * so the timeout has taken effect before the test checks that the popup is gone.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The HU's free-draw popup (toast text) in TandemActivity with the HU connected. */
@RunWith(RobolectricTestRunner.class)
public class FreeDrawDialogTest {

    @Test
    public void huTextShowsInThePopupUntilItsTimeRunsOut() throws Exception {
        TandemActivityHost app = new TandemActivityHost();
        // Free draw on, for 3000 ms (0B B8), text "Hello".
        app.send(0x35, 0x01, 0x0B, 0xB8, 0x05, 'H', 'e', 'l', 'l', 'o');
        FreeDrawDialog popup = (FreeDrawDialog) app.activity.f().a(FreeDrawDialog.class.getName());
        assertEquals("Hello", ((TextView) popup.getDialog().findViewById(R.id.free_draw_text)).getText().toString());

        // The looper is advanced by the same duration the payload sent, and the host is pumped
        // afterwards so anything the timeout forwards also runs.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        app.host.pump();
        assertNull(app.activity.f().a(FreeDrawDialog.class.getName()));
    }
}
