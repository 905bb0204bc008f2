/*
 * Starts a session with a chosen connect request, sends the voice-on command 81 and checks whether
 * the app answers with a voice status payload.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HU's voice commands as the voice controller answers them. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothVoiceControllerRulesTest {

    /**
     * A voice status is a payload starting with 0x30 whose ASCII text ends with that marker; any
     * such payload seen during the session counts.
     */
    private static boolean voiceStatusSent(HeadUnitSession s) {
        return s.hu.payloads().stream().anyMatch(p -> p[0] == 0x30
                && new String(p, StandardCharsets.US_ASCII).endsWith("VOICE RECOG"));
    }

    /** Voice on (81) is answered with the voice status only by an HU whose mode takes voice. */
    @Test
    public void voiceOnIsAnsweredOnlyInAVoiceMode() throws Exception {
        // Status byte 02: the HU's mode 3, which takes voice.
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        s.send(0x81);
        // Waits, for twenty seconds at most, until the answer arrives.
        s.host.await(() -> voiceStatusSent(s));
        assertTrue(voiceStatusSent(s));
    }

    @Test
    public void voiceOnIsIgnoredInAModeWithoutVoice() throws Exception {
        // Status byte 03: the HU's mode 4, the one of status 00 to 04 that takes no voice.
        HeadUnitSession s = new HeadUnitSession(new byte[] { 0x00, 0x20, 0x00, 0x03, 0x03, 0x07, 0x02, 0x04 });
        s.send(0x81);
        // An absent answer can't be waited for, so one pump runs what the command triggered before
        // checking that nothing was sent.
        s.host.pump();
        assertFalse(voiceStatusSent(s));
    }
}
