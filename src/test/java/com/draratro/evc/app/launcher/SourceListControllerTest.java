/*
 * Runs the CD controller through the same harness as the phone test. An anonymous subclass
 * captures outgoing packets in sent, and a ModelEventHandler adds each event to heard, or the
 * string "clear" for the call with no argument. feed() demands exactly one event per payload after
 * idling the main looper. The checks cover the events, the controller's stored primary, secondary
 * and entry state, and the hex of the A2 key packets.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The CD source (A0-A5) through MessageFactory, SourceListController and its listeners. */
@RunWith(RobolectricTestRunner.class)
public class SourceListControllerTest {

    private final List<CommandPacket> sent = new ArrayList<CommandPacket>();
    private final List<Object> heard = new ArrayList<Object>();
    private SourceListController cd;

    @Before
    public void setUp() {
        cd = new SourceListController() {
            @Override
            protected void onCommand(CommandPacket msg) {
                sent.add(msg);
            }
        };
        cd.addListener(new ModelEventHandler() {
            @Override public void process(StateInfo info) { heard.add(info); }
            @Override public void process(ChannelSummary summary) { heard.add(summary); }
            @Override public void process(CdStatusEvent status) { heard.add(status); }
            @Override public void process(IndexArray array) { heard.add(array); }
            // The no-argument callback carries nothing to record, so a marker string stands in for
            // it in heard.
            @Override public void process() { heard.add("clear"); }
        });
    }

    private Object feed(int... payload) {
        heard.clear();
        cd.handleCommand(HuPayloads.packet(payload));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void huPayloadsReachTheListeners() {
        // A0: wire option 6 is "ready" (6); range 123..245 in BCD
        StateInfo status = (StateInfo) feed(0xA0, 0x06, 0x01, 0x23, 0x02, 0x45);
        assertEquals(6, status.getCode());
        // The event and getPrimary agree, showing that the controller stores the status it
        // reports.
        assertEquals(6, cd.getPrimary().getCode());

        ChannelSummary title = (ChannelSummary) feed(0xA1, 0x00, 0x02, 0x05, 'H', 'e', 'l', 'l', 'o');
        assertEquals("Hello", title.getName());
        assertEquals("Hello", cd.getEntry(0).getName());

        CdStatusEvent time = (CdStatusEvent) feed(0xA3, 0x01, 0x23, 0x45);
        // The time bytes read as BCD: 0x01 0x23 gives 123 and 0x45 gives 45.
        assertEquals(123, time.getPosition());
        assertEquals(45, time.getDuration());

        IndexArray keys = (IndexArray) feed(0xA5, 0x03, 0x01, 0x05, 0x07);
        // The three bytes after the count 0x03 come out as the indexes 0, 4 and 5.
        assertArrayEquals(new int[] {0, 4, 5}, keys.getIndexes());

        // A4 carries no data; it resets the time and the first entry's name.
        assertEquals("clear", feed(0xA4));
        assertEquals(0, cd.getSecondary().getPosition());
        assertEquals("", cd.getEntry(0).getName());
    }

    @Test
    public void cdKeysGoOutAsA2() {
        IntervalSetting key = new IntervalSetting();
        key.setInterval(3); // album up
        cd.setHandler(key);
        // A new IntervalSetting has interval 5, which goes out as FF; interval 3 goes out as 04.
        cd.setHandler(new IntervalSetting()); // no key: default interval 5
        assertEquals("A204", HuPayloads.hex(sent.get(0)));
        assertEquals("A2FF", HuPayloads.hex(sent.get(1)));
    }

    @Test
    public void statusAndTimeRules() {
        // Wire option 3 is "locked" (3); wire option 1 is "open" (1) and zeroes the counters.
        feed(0xA3, 0x05, 0x59, 0x30);
        assertEquals(3, ((StateInfo) feed(0xA0, 0x03, 0x00, 0x00, 0x00, 0x00)).getCode());
        // "Locked" leaves the earlier A3 time in place: 0x05 0x59 reads as 559.
        assertEquals(559, cd.getSecondary().getPosition());
        assertEquals(1, ((StateInfo) feed(0xA0, 0x01, 0x00, 0x00, 0x00, 0x00)).getCode());
        assertEquals(0, cd.getSecondary().getPosition());
        // Nibbles outside 1..9 count as 0: 0xFA 0xBC gives 0, 0x9F gives 90.
        CdStatusEvent time = (CdStatusEvent) feed(0xA3, 0xFA, 0xBC, 0x9F);
        assertEquals(0, time.getPosition());
        assertEquals(90, time.getDuration());
        // Unknown option: idle
        assertEquals(0, ((StateInfo) feed(0xA0, 0x0C, 0x00, 0x00, 0x00, 0x00)).getCode());
    }
}
