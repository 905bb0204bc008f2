/*
 * Parses a connect request into an ItemListRecord through HuPayloads, copies its sequence, status
 * and items onto a new Shortcut, and turns the resulting source types into a list string for
 * comparison.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The HU's connect request (command 00) as the connected device's source list. */
public class ShortcutTest {

    private static Shortcut connect(int... payload) {
        // If the factory gives anything other than an ItemListRecord for command 00, the cast
        // fails here.
        ItemListRecord record = (ItemListRecord) HuPayloads.packet(payload);
        Shortcut device = new Shortcut();
        device.setFlags(record.getSequence());
        device.setMode(record.getStatus());
        device.setItems(record.getItems());
        return device;
    }

    private static List<Integer> types(Shortcut device) {
        List<Integer> types = new ArrayList<Integer>();
        for (ItemType t : device.getItems()) {
            types.add(t.getType());
        }
        return types;
    }

    @Test
    public void connectRequestBecomesTheSourceList() {
        // Version 1.0, model 1, sources tuner, USB, volume, satellite and an unknown code 11.
        Shortcut device = connect(0x00, 0x10, 0x00, 0x01, 0x05, 0x01, 0x02, 0x05, 0x08, 0x0B);
        // The two version bytes 0x10 0x00 become the flags 0x1000.
        assertEquals(0x1000, device.getFlags());
        assertEquals(2, device.getMode());
        // Five source codes give four types, because the unknown 0x0B adds nothing.
        assertEquals("[1, 6, 12, 15]", types(device).toString());
    }

    @Test
    public void versionAndModelRules() {
        // Version 2.0 adds text read and mail send (112, 113), except for model 3 (mode 4).
        assertEquals("[1, 4, 112, 113]", types(connect(0x00, 0x20, 0x00, 0x00, 0x02, 0x01, 0x02)).toString());
        assertEquals("[13, 4]", types(connect(0x00, 0x20, 0x00, 0x03, 0x02, 0x05, 0x02)).toString());
        // An unknown model byte counts as 0.
        assertEquals(1, connect(0x00, 0x10, 0x00, 0x07, 0x00).getMode());
    }

    @Test
    public void shortSourceListFallsBackToTypesOneToNine() {
        Shortcut device = connect(0x00, 0x10, 0x00, 0x00, 0x05, 0x09);
        // A single source code counts as too short, so the fallback types 1 to 9 follow one
        // leading entry.
        assertEquals("[3, 1, 2, 3, 4, 5, 6, 7, 8, 9]", types(device).toString());
    }
}
