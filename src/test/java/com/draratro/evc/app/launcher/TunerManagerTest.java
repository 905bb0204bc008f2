/*
 * Tests TunerManager alone, like the satellite test. onCommand is overridden to collect outgoing
 * packets in sent, and a ConfigEventHandler collects the ProgramInfo made from incoming 40
 * payloads.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The tuner source (40-44) through MessageFactory and TunerManager. */
@RunWith(RobolectricTestRunner.class)
public class TunerManagerTest {

    private final List<CommandPacket> sent = new ArrayList<CommandPacket>();
    private final List<ProgramInfo> heard = new ArrayList<ProgramInfo>();
    private final TunerManager tuner = new TunerManager() {
        @Override
        protected void onCommand(CommandPacket msg) {
            sent.add(msg);
        }
    };

    @Test
    public void tunerStatusReachesTheListeners() {
        tuner.addListener(new ConfigEventHandler() {
            @Override
            public void process(ProgramInfo data) {
                heard.add(data);
            }
        });
        // One 40 status payload must yield exactly one ProgramInfo once the main looper idles.
        tuner.handleCommand(HuPayloads.packet(0x40, 0x01, 0x00, 0x05, 0x00, 0x64, 0x01, 0x00, 0x03,
                'F', 'M', '1'));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals("FM1", heard.get(0).getName());
        assertEquals(3, heard.get(0).getCount());
    }

    @Test
    public void seekUpGoesOutAs42() {
        RangeSetting seekUp = new RangeSetting();
        seekUp.setLimit(0);
        tuner.setHandler(seekUp);
        // sent.get(0) throws if nothing went out; a RangeSetting with limit 0 goes out as 42 01.
        assertEquals("4201", HuPayloads.hex(sent.get(0)));
    }
}
