/*
 * Tests SxmManager alone, with no activity. onCommand is overridden to collect outgoing packets in
 * sent, and a listener records in heard what incoming HU payloads turn into.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The satellite source (C0-C4) through MessageFactory and SxmManager. */
@RunWith(RobolectricTestRunner.class)
public class SxmManagerTest {

    private final List<CommandPacket> sent = new ArrayList<CommandPacket>();
    private final List<Object> heard = new ArrayList<Object>();
    /**
     * Every packet the manager hands to onCommand ends up in sent, in order.
     */
    private final SxmManager sxm = new SxmManager() {
        @Override
        protected void onCommand(CommandPacket msg) {
            sent.add(msg);
        }
    };

    @Test
    public void satellitePayloadsReachTheListeners() {
        sxm.addListener(new ValueEventHandler() {
            @Override public void process(VoiceConfig option) { heard.add(option); }
            @Override public void onClose() { heard.add("close"); }
        });
        sxm.handleCommand(HuPayloads.packet(0xC0, 0x02, 0x05, 0x12, 0x34, 0x0A));
        sxm.handleCommand(HuPayloads.packet(0xC3)); // track change
        // Listener calls are checked only after the main looper idles, so any callbacks posted to
        // it have run.
        ShadowLooper.idleMainLooper();
        assertEquals(2, heard.size());
        // The C0 status arrives first as a VoiceConfig, and the C3 payload second as onClose.
        assertEquals(1, ((VoiceConfig) heard.get(0)).getMode());
        assertEquals("close", heard.get(1));
    }

    @Test
    public void channelKeyGoesOutAsC2() {
        LevelSetting2 preset = new LevelSetting2();
        preset.setValue(0);
        sxm.setHandler(preset);
        // sent.get(0) throws if setHandler sent nothing; a LevelSetting2 with value 0 goes out as
        // C2 01.
        assertEquals("C201", HuPayloads.hex(sent.get(0)));
    }
}
