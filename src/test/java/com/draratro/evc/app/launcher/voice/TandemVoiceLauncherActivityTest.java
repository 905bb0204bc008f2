package com.draratro.evc.app.launcher.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.draratro.evc.app.launcher.AppHost;
import com.draratro.evc.app.launcher.HeadUnitSession;
import com.draratro.evc.app.launcher.SessionManager;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.mailsend.TandemMailSendActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The voice launcher the HU's voice key opens, the HU connected. */
@RunWith(RobolectricTestRunner.class)
public class TandemVoiceLauncherActivityTest {

    /** The voice launcher's start the app asked for. */
    public static Intent voiceLauncherStart(HeadUnitSession s) {
        Intent started;
        while ((started = shadowOf(s.host.app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(TandemVoiceLauncherActivity.class.getName())) {
                return started;
            }
        }
        throw new AssertionError("no voice launcher started");
    }

    /** The user says the sentences to the latest speech recogniser, which hears them as its results. */
    public static void speak(String... sentences) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(sentences)));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnResults(results);
    }

    @Test
    public void aSpokenSourceNameSwitchesTheHuToIt() throws Exception {
        VoiceSearchApp.install();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        s.send(0x31, 0x20); // the HU's voice key
        Intent start = voiceLauncherStart(s);
        assertEquals("no app session: the launcher's own start key", 0, start.getIntExtra("VOICE_LAUNCHER_START_KEY", -1));
        TandemVoiceLauncherActivity activity = s.host.launch(TandemVoiceLauncherActivity.class, start).get();
        s.awaitPayload(0x80, 0x10); // the HU shows the launcher's voice state
        assertEquals("the state's timeout is no result count", 10, shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        speak("radio");
        s.host.pump();
        // The source switch: code 0 (the first main item), on, type 7 (the tuner's), its label.
        s.awaitPayload(0x30, 0x00, 0x01, 0x07, 5, 'R', 'a', 'd', 'i', 'o');
        assertEquals(true, activity.isFinishing());
    }

    /** "Send" to a received mail's sender, dictated: the reply screen opens once the HU has switched. */
    @Test
    public void aDictatedMailSendOpensTheReplyOnTheHusAnswer() throws Exception {
        VoiceSearchApp.install();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        s.send(0x73, 0x01); // a mail arrives: its sender follows
        s.send(0x74, 0x01, 3, 'B', 'o', 'b');
        s.send(0x31, 0x20);
        TandemVoiceLauncherActivity activity = s.host.launch(TandemVoiceLauncherActivity.class, voiceLauncherStart(s)).get();
        s.awaitPayload(0x80, 0x10);
        speak("send"); // the mail send keyword
        s.host.pump();
        s.awaitPayload(0x80, 0xA0); // state 9: say the message
        VoiceRecognitionFragment dialog = (VoiceRecognitionFragment) activity.f().a(VoiceRecognitionFragment.class.getName());
        assertEquals(Arrays.asList("Say the message to send", "To: Bob", "Back"), AppHost.shown(dialog.getDialog().getWindow().getDecorView()));
        speak("see you at seven");
        s.host.pump();
        s.awaitPayload(0x30, 0xFF, 0x01, 0x11, 9, 'M', 'a', 'i', 'l', ' ', 'S', 'e', 'n', 'd');
        assertFalse("it waits for the HU's answer", activity.isFinishing());
        s.send(0x31, 0x0B); // the HU has switched to it
        s.host.pump();
        Intent reply = shadowOf(s.host.app).getNextStartedActivity();
        assertEquals(TandemMailSendActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(Arrays.asList("see you at seven"), reply.getStringArrayListExtra("MAIL_SEND_LIST"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHusVoiceCancelClosesTheLauncher() throws Exception {
        VoiceSearchApp.install();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        s.send(0x31, 0x20);
        TandemVoiceLauncherActivity activity = s.host.launch(TandemVoiceLauncherActivity.class, voiceLauncherStart(s)).get();
        s.send(0x82);
        s.host.pump();
        assertTrue(activity.isFinishing());
    }

    /** The app in session picks the start key, and the key the mode the HU is told. */
    @Test
    public void aNavigationAppInSessionStartsInItsDestinationMode() throws Exception {
        VoiceSearchApp.install();
        HeadUnitSession s = new HeadUnitSession(HeadUnitSession.CONNECT_REQUEST_V2);
        SessionManager.getInstance().setSession(new ShortcutInfo("Maps", "com.example.maps", "com.example.maps.Main", 9, true, 1));
        s.send(0x31, 0x20);
        Intent start = voiceLauncherStart(s);
        assertEquals(1, start.getIntExtra("VOICE_LAUNCHER_START_KEY", -1));
        TandemVoiceLauncherActivity activity = s.host.launch(TandemVoiceLauncherActivity.class, start).get();
        s.awaitPayload(0x80, 0x20); // mode 1: say the destination
        assertEquals(2, ((VoiceRecognitionFragment) activity.f().a(VoiceRecognitionFragment.class.getName())).getRecogState());
    }
}
