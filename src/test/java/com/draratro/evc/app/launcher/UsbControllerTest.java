/*
 * Drives UsbController from both sides. Incoming packets built by HuPayloads go through
 * dispatchCommand to a registered StatusEventHandler. Outgoing commands are caught by overriding
 * onUnhandledCommand. Delivery to the listeners waits for the main looper to run.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The USB source (50-55) through MessageFactory and UsbController. */
@RunWith(RobolectricTestRunner.class)
public class UsbControllerTest {

    /**
     * Filled by the onUnhandledCommand override below, so outgoing packets can be read without any
     * link.
     */
    private final List<CommandPacket> sent = new ArrayList<CommandPacket>();
    private final List<ColorSettings> heard = new ArrayList<ColorSettings>();
    private final UsbController usb = new UsbController() {
        @Override
        protected void onUnhandledCommand(CommandPacket msg) {
            sent.add(msg);
        }
    };

    @Test
    public void usbStatusReachesTheListeners() {
        usb.addListener(new StatusEventHandler() {
            @Override
            public void process(ColorSettings settings) {
                heard.add(settings);
            }
        });
        usb.dispatchCommand(HuPayloads.packet(0x50, 0x01, 0x02, 0x01, 0x01, 0x00,
                0x01, 0x23, 0x00, 0x00, 0x00, 0x00));
        // The settings reach the listener only after queued main-looper work runs; without this
        // idle, heard stays empty.
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals(2, heard.get(0).getBrightness());
    }

    @Test
    public void playPauseGoesOutAs52() {
        IntValue playPause = new IntValue();
        playPause.setValue(0);
        usb.setValueHolder(playPause);
        // Setting the holder is enough to emit a packet; no other call comes before sent is read.
        assertEquals("5201", HuPayloads.hex(sent.get(0)));
    }
}
