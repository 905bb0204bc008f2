/*
 * Tests TandemTextReadActivity reading an SMS or the HU's mail aloud through the phone's TTS
 * engine while a HeadUnitSession is connected. Each reading's screen comes from the app's started
 * intent or from the Mail Read item's intent, and the test drives it with HU commands and passed
 * time. The screen asks the HU for the speaker and waits for 31 0B before it speaks. For an SMS,
 * or a mail opened by the HU, the sender is spoken first and a VoiceRecogFragment consent dialog
 * gates the rest, while the Mail Read item reads without asking. Other cases cover cancelling from
 * the dialog or from the HU, a permission grant that arrives later, no mail at all, and reading
 * turned off.
 */
package com.draratro.evc.app.launcher.textread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.TtsEngine;
import com.draratro.evc.app.launcher.voice.VoiceRecogFragment;
import com.draratro.evc.app.launcher.voice.VoiceSearchApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Reading aloud with the phone's TTS engine, the HU connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TtsEngine.class)
public class TandemTextReadActivityTest {
    /** An SMS-DELIVER PDU: "hellohello" from 27838890001. */
    private static final String PDU = "07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37";

    private HeadUnitSession s;

    /**
     * Turns each pair of hex digits into one byte, so the text must have an even length. For
     * example, "0A" gives 10, and "FF" parses to 255, which the cast wraps to -1.
     */
    private static byte[] hex(String text) {
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Lets time pass: the app's delays on the main looper, the link's threads in real time. */
    private List<String> spoken() {
        // Returns what the last TextToSpeech instance has spoken so far, in order.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** The screen the app started, past the launcher's own intents. */
    private TandemTextReadActivity startedScreen() throws Exception {
        Intent started;
        // Loops until it finds an intent with a component, so if none exists the test ends in a
        // NullPointerException instead of returning a null screen.
        do {
            started = shadowOf(s.host.app).getNextStartedActivity();
        } while (started.getComponent() == null);
        return s.host.launch(TandemTextReadActivity.class, started).get();
    }

    /** The consent dialog the screen shows before the body. */
    private static AlertDialog consent(TandemTextReadActivity activity) {
        VoiceRecogFragment consent = null;
        // The last VoiceRecogFragment found is used. If there is none, consent stays null and
        // getDialog throws.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof VoiceRecogFragment) {
                consent = (VoiceRecogFragment) f;
            }
        }
        return (AlertDialog) consent.getDialog();
    }

    @Test
    public void anSmsIsReadAloudAfterConsent() throws Exception {
        VoiceSearchApp.install();
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { hex(PDU), hex(PDU) }); // one SMS in two parts
        sms.putExtra("format", "3gpp");
        s.host.app.sendBroadcast(sms);
        s.host.pump();
        TandemTextReadActivity activity = startedScreen();
        // pass(1) lets the screen send its speaker request before the next line waits for that
        // request.
        s.host.pass(1);
        s.awaitPayload(0x30, 0x00, 0x01, 0x11, 0x08, 'M', 'a', 'i', 'l', 'R', 'e', 'a', 'd'); // the HU is asked for the speaker
        s.send(0x31, 0x0B); // the HU hands it over
        s.host.pass(2);
        assertEquals("2 7 8 3 8 8 9 0 0 0 1 ", spoken().get(0)); // the sender, digit by digit
        s.host.pass(31); // the pause after the sender, then the consent dialog

        AlertDialog consent = consent(activity);
        Button read = consent.getButton(DialogInterface.BUTTON_POSITIVE);
        int[] at = new int[2];
        read.getLocationInWindow(at);
        // The button's y position in the window plus its height must not exceed the decor view's
        // height, so the whole Read button lies inside the dialog's window.
        assertTrue("Read lies within the dialog", at[1] + read.getHeight() <= consent.getWindow().getDecorView().getHeight());
        read.performClick();
        s.host.pass(3);
        // The body is spoken as one utterance, with the texts of both parts joined in order.
        assertEquals("hellohellohellohello", spoken().get(1)); // the body of both parts, once consented
    }

    @Test
    public void cancelOnTheConsentReadsNothingAndClosesTheScreen() throws Exception {
        VoiceSearchApp.install();
        TandemTextReadActivity activity = mailReadStarted();
        // 33 s covers the sender and the 30 s pause after it, so the dialog is showing when cancel
        // is clicked.
        s.host.pass(33);
        consent(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        s.host.pass(3);
        assertTrue(activity.isFinishing());
        // Only the sender was spoken before the cancel; the subject and body never are.
        assertEquals(List.of("bob@example.com"), spoken());
    }

    /** A HU mail read from its start (73 02), the HU having handed over its speaker (31 0B). */
    private TandemTextReadActivity mailReadStarted() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        receiveMail();
        // Sending 73 02 after the mail makes the app start the reading screen that startedScreen
        // then launches.
        s.send(0x73, 0x02);
        TandemTextReadActivity activity = startedScreen();
        s.host.pass(1);
        s.send(0x31, 0x0B);
        return activity;
    }

    /** The HU's mail text command (74): part 1 sender, 2 subject, 3 body. */
    private void sendMailText(int part, String text) throws Exception {
        // The payload is the command, the part, the length, and then one int per character. For
        // example, "Lunch" as part 2 gives 0x74, 2, 5 and then the five character codes.
        int[] payload = new int[3 + text.length()];
        payload[0] = 0x74;
        payload[1] = part;
        payload[2] = text.length();
        for (int i = 0; i < text.length(); i++) {
            payload[3 + i] = text.charAt(i);
        }
        s.send(payload);
    }

    @Test
    public void aHeadUnitMailIsReadAloudAfterConsent() throws Exception {
        VoiceSearchApp.install();
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        receiveMail();
        s.send(0x73, 0x02); // read it
        TandemTextReadActivity activity = startedScreen();
        s.host.pass(1);
        s.awaitPayload(0x30, 0x00, 0x01, 0x11, 0x08, 'M', 'a', 'i', 'l', 'R', 'e', 'a', 'd');
        s.send(0x31, 0x0B);
        s.host.pass(33);
        assertEquals("bob@example.com", spoken().get(0)); // a sender with a subject is read as it is

        AlertDialog consent = consent(activity);
        s.send(0x75, 0x01); // the HU's Read
        s.host.pass(6);
        // The HU's Read acts like the dialog's positive button: the subject and body follow the
        // sender, and the dialog is dismissed.
        assertEquals(List.of("bob@example.com", "Lunch", "See you at noon"), spoken());
        assertFalse("the consent closes", consent.isShowing());
    }

    /**
     * The HU's mail: its start (73 01), sender, subject and body. The start is the first mail
     * command since the reader's reset on the link's start, and still reaches the reader.
     */
    private void receiveMail() throws Exception {
        s.send(0x73, 0x01);
        sendMailText(1, "bob@example.com");
        sendMailText(2, "Lunch");
        sendMailText(3, "See you at noon");
    }

    /** The Mail Read screen as the launcher's Mail Read item starts it. */
    private Intent mailReadIntent() {
        // The extra tandem_text_read_type of 2 opens the screen the way the launcher's Mail Read
        // item does, with no HU start command.
        return new Intent(Intent.ACTION_VIEW).setClass(s.host.app, TandemTextReadActivity.class)
                .putExtra("tandem_text_read_type", 2);
    }

    private TandemTextReadActivity mailReadItem() throws Exception {
        // The screen is launched directly rather than from a started intent, then gets the same
        // pass and speaker handover that mailReadStarted uses.
        TandemTextReadActivity activity = s.host.launch(TandemTextReadActivity.class, mailReadIntent()).get();
        s.host.pass(1);
        s.send(0x31, 0x0B);
        return activity;
    }

    @Test
    public void theMailReadItemReadsTheHuMailWithoutAsking() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        receiveMail();
        TandemTextReadActivity activity = mailReadItem();
        s.host.pass(70); // a 30 s pause after the sender and after the body
        assertEquals(List.of("bob@example.com", "Lunch", "See you at noon"), spoken());
        // With no consent dialog in the way, the reading runs to its end and the screen closes
        // itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFullGrantOfTheAskedPermissionsStartsTheReading() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        receiveMail();
        // READ_CONTACTS is denied first, so the screen has to ask for it.
        shadowOf(s.host.app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<TandemTextReadActivity> screen = s.host.launch(TandemTextReadActivity.class, mailReadIntent());
        s.host.pass(1);
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS));
        // The grant is applied while the screen is paused. The result, with request code 1 and
        // every entry 0, is then delivered before resume.
        screen.pause(); // the system's prompt comes up over the screen
        shadowOf(s.host.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.get().onRequestPermissionsResult(1, asked, new int[asked.length]); // all PERMISSION_GRANTED (0)
        screen.resume();
        s.host.pass(1);
        // The speaker is handed over only after the resume, so the reading can begin only once the
        // grant is in.
        s.send(0x31, 0x0B);
        s.host.pass(70);
        assertEquals(List.of("bob@example.com", "Lunch", "See you at noon"), spoken());
    }

    @Test
    public void theMailReadItemWithoutAMailSaysSoAndCloses() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        TandemTextReadActivity activity = mailReadItem();
        s.host.pass(1);
        // Without any mail received, the Mail Read item shows the driver_unable_support_message
        // toast and finishes.
        assertEquals(s.host.app.getString(R.string.driver_unable_support_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHuCancelEndsTheReading() throws Exception {
        TandemTextReadActivity activity = mailReadStarted();
        s.host.pass(2);
        s.send(0x72, 0x01); // the HU cancels the read
        s.host.pass(1);
        assertTrue(activity.isFinishing());
        // The cancel arrives during the pause after the sender, so only the sender was read.
        assertEquals(List.of("bob@example.com"), spoken());
    }

    @Test
    public void withReadingOffTheHuMailOpensNoScreen() throws Exception {
        s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        // Setting the message option to msgmode_none in the default preferences turns reading off
        // before the mail arrives.
        PreferenceManager.getDefaultSharedPreferences(s.host.app).edit()
                .putString(s.host.app.getString(R.string.prefvalue_msgoption), s.host.app.getString(R.string.msgmode_none)).commit();
        receiveMail();
        s.send(0x73, 0x02);
        Intent started;
        // Every started intent is drained and none may name the reading screen; an intent without
        // a component is compared as null.
        while ((started = shadowOf(s.host.app).getNextStartedActivity()) != null) {
            assertNotEquals(TandemTextReadActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
