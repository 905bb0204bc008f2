/*
 * Wraps ItemListController in an anonymous subclass whose onCommand collects outgoing packets into
 * sent, and registers a StateEventHandler that collects every event into heard. feed() clears
 * heard, frames the payload through HuPayloads, hands the packet to handleCommand, idles the main
 * looper so that delivery posted there runs, and demands exactly one event. Inbound checks read
 * both the event and the controller's stored state; the key test reads the hex of what the
 * controller sends.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The BT phone source (B0-B3) through MessageFactory, ItemListController and its listeners. */
@RunWith(RobolectricTestRunner.class)
public class ItemListControllerTest {

    private final List<CommandPacket> sent = new ArrayList<CommandPacket>();
    private final List<Object> heard = new ArrayList<Object>();
    private ItemListController phone;

    @Before
    public void setUp() {
        phone = new ItemListController() {
            @Override
            protected void onCommand(CommandPacket msg) {
                sent.add(msg);
            }
        };
        phone.addListener(new StateEventHandler() {
            @Override public void process(ProgressSetting progress) { heard.add(progress); }
            @Override public void process(ChannelReport channel) { heard.add(channel); }
            @Override public void process(ModeSetting mode) { heard.add(mode); }
        });
    }

    private Object feed(int... payload) {
        heard.clear();
        phone.handleCommand(HuPayloads.packet(payload));
        ShadowLooper.idleMainLooper();
        // Requiring exactly one event catches both dropped and duplicated delivery.
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    @Test
    public void huPayloadsReachTheListeners() {
        assertEquals(2, ((ProgressSetting) feed(0xB0, 0x02)).getProgress());
        assertEquals(2, phone.getState().getProgress());

        ChannelReport line = (ChannelReport) feed(0xB1, 0x00, 0x02, 0x07, 0x03, 'B', 'o', 'b');
        assertEquals(0, line.getPriority());
        assertEquals("Bob", line.getName());
        assertEquals(1, line.getChannelIndex());

        ModeSetting list = (ModeSetting) feed(0xB3, 0x00, 0x07);
        assertEquals(0, list.getValue());
        // The B3 payload's second byte becomes the event value 0, and its third byte is kept as
        // the controller's identifier 7.
        assertEquals(Integer.valueOf(7), phone.getIdentifier());
    }

    @Test
    public void phoneKeysGoOutAsB2() {
        int[] levels = {1, 2, 9, 15}; // redial, preset 1, dialog OK, no key
        for (int level : levels) {
            LevelSetting key = new LevelSetting();
            key.setLevel(level);
            // Each setHandler call produces one packet at once, so sent follows the order of
            // levels: 1, 2 and 9 go out as B2 02, B2 11 and B2 21, and 15 goes out as B2 FF.
            phone.setHandler(key);
        }
        assertEquals("B202", HuPayloads.hex(sent.get(0)));
        assertEquals("B211", HuPayloads.hex(sent.get(1)));
        assertEquals("B221", HuPayloads.hex(sent.get(2)));
        assertEquals("B2FF", HuPayloads.hex(sent.get(3)));
    }

    @Test
    public void lineRules() {
        // Both call lines of type 1 make the report an empty, visible dialog (priority 4).
        feed(0xB1, 0x00, 0x01, 0x00, 0x01, 'a');
        assertEquals(4, ((ChannelReport) feed(0xB1, 0x01, 0x01, 0x00, 0x01, 'b')).getPriority());
        // A change of the flags byte clears the preset lines (2 and 3) before storing new text.
        feed(0xB1, 0x02, 0x02, 0x00, 0x01, 'n');
        assertEquals("n", phone.getItem(2).getName());
        feed(0xB1, 0x03, 0x02, 0x05, 0x01, '9');
        assertEquals("", phone.getItem(2).getName());
        assertEquals("9", phone.getItem(3).getName());
        // Unknown modes count as mode 0.
        assertEquals(0, ((ProgressSetting) feed(0xB0, 0x09)).getProgress());
    }
}
