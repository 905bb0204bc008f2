/*
 * Runs the dictated reply flow of TandemMailSendActivity under Robolectric with the TtsEngine
 * shadow, once for an SMS delivered through the system broadcast and once for a mail pushed by the
 * head unit. Both cases open the activity, let the latest speech recogniser hear a sentence, tap
 * the first list item and confirm the dialog. The SMS case then reads the shadow SmsManager's last
 * sent message, and the head unit case waits for the reply payload sent back to it.
 */
package com.draratro.evc.app.launcher.mailsend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.TtsEngine;
import com.draratro.evc.app.launcher.voice.TandemVoiceLauncherActivityTest;
import com.draratro.evc.app.launcher.voice.VoiceSearchApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Replying to a received SMS by voice, the HU connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngine.class)
public class TandemMailSendActivityTest {
    /** An SMS-DELIVER PDU: "hellohello" from 27838890001. */
    private static final String PDU = "07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37";

    @Test
    public void aDictatedReplyIsSentAsAnSms() throws Exception {
        VoiceSearchApp.install();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        // Each byte is two hex characters, so the array is half the string's length; pair i is
        // parsed base 16, e.g. F5 gives (byte) 0xF5, which is -11.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        // Delivers the PDU as the system does, in a pdus array with format 3gpp, so the
        // destination checked at the end is the sender carried in this PDU.
        s.host.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
        s.host.pump();

        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(s.host.app, TandemMailSendActivity.class);
        TandemMailSendActivity activity = s.host.launch(TandemMailSendActivity.class, intent).get();
        // Advancing the main looper clock by one second lets main-thread work scheduled within
        // that time run before the reply broadcast is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.host.app.sendBroadcast(new Intent("com.evc.app.launcher.mail.reply.create.action.start"));
        s.host.pump();
        TandemVoiceLauncherActivityTest.speak("see you at seven");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.host.pump();
        // Index 0 is the dictated sentence, the only recognition result, and the positive button
        // below confirms sending it.
        activity.onItemSelected(0, true); // the dictated text tapped in the list, as MailSendFragment reports it
        s.host.pump();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        s.host.pump();
        assertEquals("27838890001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("see you at seven", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void aDictatedReplyToHuMailGoesToTheHu() throws Exception {
        VoiceSearchApp.install();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        s.send(0x73, 0x01); // a mail arrives: its data follows
        // Each text field is a length byte and then its characters: 3 for Bob here and 2 for hi
        // below.
        s.send(0x74, 0x01, 3, 'B', 'o', 'b'); // sender
        s.send(0x74, 0x03, 2, 'h', 'i'); // text
        s.send(0x73, 0x02); // read it
        TandemMailSendActivity activity = s.host.launch(TandemMailSendActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(s.host.app, TandemMailSendActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.send(0x75, 0x01); // a list key on the HU, no list being shown
        s.host.pump();
        s.send(0x78, 0x01); // the HU asks for a reply: the phone's microphone listens, no headset being there
        TandemVoiceLauncherActivityTest.speak("on my way");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.host.pump();
        activity.onItemSelected(0, true);
        s.host.pump();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected payload carries 9, the character count of on my way including both spaces,
        // then those nine characters.
        s.awaitPayload(0x76, 0x01, 9, 'o', 'n', ' ', 'm', 'y', ' ', 'w', 'a', 'y');
    }
}
