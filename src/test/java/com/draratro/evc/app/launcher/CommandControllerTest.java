/*
 * Builds a CommandController whose outgoing commands are recorded as hex strings instead of
 * reaching a HU, whose model is a local Shortcut, and which has one listener collecting messages.
 * Each test feeds HU payloads through dispatchCommand and idles the main looper so posted handling
 * runs. It then checks the model state, what the listener heard and the exact commands sent, in
 * order.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Sound settings (06, 90-93) through MessageFactory and CommandController. */
@RunWith(RobolectricTestRunner.class)
public class CommandControllerTest {

    /**
     * One instance shared by the getModel override and the assertions.
     */
    private final Shortcut model = new Shortcut();
    /**
     * HuPayloads.hex of each command, in the order handleCommand received them.
     */
    private final List<String> sent = new ArrayList<String>();
    private final List<ModeMessage2> heard = new ArrayList<ModeMessage2>();
    private CommandController sound;

    @Before
    public void setUp() {
        sound = new CommandController(RuntimeEnvironment.getApplication()) {
            @Override
            protected void handleCommand(CommandPacket msg) {
                sent.add(HuPayloads.hex(msg));
            }

            @Override
            public Shortcut getModel() {
                return model;
            }
        };
        sound.addEntry(new ItemEventHandler() {
            @Override
            public void process(ModeMessage2 msg) {
                heard.add(msg);
            }
        });
    }

    private void feed(int... payload) {
        sound.dispatchCommand(HuPayloads.packet(payload));
        // Runs anything dispatchCommand posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void soundPayloadsUpdateTheModelAndReachTheListeners() {
        feed(0x06, 0x00, 0x01, 0x01, 0x01); // all sections supported
        // The flags payload comes first and the list payload second, as in every test here.
        feed(0x06, 0x02, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00);
        assertTrue(sound.isSelected() && sound.isEnabled() && sound.isEmpty() && sound.isPaused());
        assertEquals("Podcast", sound.getGroupData().items.get(1).getName());
        assertEquals("Sharp", sound.getGroupInfo().items.get(2).getName());

        feed(0x92, 0x01, 0x00, 0x03, 0x05, 0x0A, 0x0F); // three equalizer bands
        assertEquals(1, heard.size());
        ModeMessage2.ListResult bands = (ModeMessage2.ListResult) heard.get(0).getResult();
        assertEquals(10, bands.getItems().get(1).getValue());
        // Incoming payloads send nothing back to the HU.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void keyCallsGoToTheHuHook() {
        feed(0x06, 0x00, 0x01, 0x01, 0x01);
        feed(0x06, 0x02, 0x01, 0x00, 0x02, 0x00, 0x03, 0x00);
        // Each accepting call sends exactly one command, so sent.get(0) comes from accepts and
        // sent.get(5) from acceptsRange.
        assertTrue(sound.accepts(new DeviceInterface.PointPair(2, 7))); // equalizer band 2 to 7
        assertTrue(sound.hasIndex(1));
        assertTrue(sound.isRunning());
        assertTrue(sound.containsName(new DeviceInterface.NameEntry("Podcast")));
        assertTrue(sound.acceptsName(new DeviceInterface.NameEntry("Sharp")));
        assertTrue(sound.acceptsRange(new DeviceInterface.RangePair(3, 4)));
        assertEquals("93110207", sent.get(0));
        assertEquals("9001", sent.get(1));
        assertEquals("9100", sent.get(2));
        assertEquals("932001", sent.get(3));
        assertEquals("932202", sent.get(4));
        assertEquals("93300304", sent.get(5));
        // Outgoing commands never reach the listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void rangeAndSectionRules() {
        // Before any sound payload has arrived, these queries answer false and send nothing.
        assertFalse(sound.hasIndex(2));
        assertFalse(sound.containsIndex(0)); // no section D yet
        // A width of 9 is refused, and nothing is sent for it.
        assertFalse(sound.acceptsSize(new DeviceInterface.SizePair(9, 1)));
        assertTrue(sent.isEmpty());
        // Widths swap in pairs: width 0 sends mode 1 (wire 1), width 3 sends mode 2 (wire 4).
        assertTrue(sound.acceptsSize(new DeviceInterface.SizePair(0, 5)));
        assertTrue(sound.acceptsSize(new DeviceInterface.SizePair(3, 6)));
        assertEquals("93210105", sent.get(0));
        assertEquals("93210406", sent.get(1));
        // Clearing the flags removes the sections again.
        feed(0x06, 0x00, 0x01, 0x01, 0x01);
        // An all-zero flags payload after the all-supported one clears the sections.
        feed(0x06, 0x00, 0x00, 0x00, 0x00);
        assertFalse(sound.isPaused() || sound.isSelected() || sound.isEmpty());
    }
}
