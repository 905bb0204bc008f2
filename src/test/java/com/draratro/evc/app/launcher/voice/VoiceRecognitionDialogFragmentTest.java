/*
 * Tests the dialog's bridge between the platform SpeechRecognizer and its subclass hooks. The
 * @Before method shows a RecordingDialog, starts it listening and keeps the shadow of the
 * recogniser it created. Each test then fires shadow callbacks and reads what the subclass
 * received. Recognised sentences and the mapped errors arrive through onRecognitionResult together
 * with a result code. Other errors reach only onResultCode.
 */
package com.draratro.evc.app.launcher.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.a.i;

import com.draratro.evc.app.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionDialogFragmentTest {

    /** The smallest subclass: it keeps what the dialog hands it. */
    public static class RecordingDialog extends VoiceRecognitionDialogFragment {
        /**
         * results stays null and each code stays -1 until a hook fires, so the asserts can tell
         * that a hook was not called.
         */
        ArrayList<String> results;
        int resultCode = -1;
        int code = -1;
        boolean ready;

        @Override protected void onVolumeChanged(float rmsdB) { }
        @Override protected void onRecognitionResult(ArrayList<String> r, int c) { results = r; resultCode = c; }
        @Override protected void onSpeechStart() { }
        @Override protected void onReady() { ready = true; }
        @Override protected void onPrepare() { }
        @Override protected void onResultCode(int c) { code = c; }

        @Override
        public ArrayList<DialogItem> getDialogItems() {
            ArrayList<DialogItem> items = new ArrayList<DialogItem>();
            items.add(new DialogItem(2, R.layout.voice_recog_dialog));
            return items;
        }
    }

    private RecordingDialog dialog;
    private ShadowSpeechRecognizer recognizer;

    @Before
    public void showAndListen() {
        // Without the installed recognition service, no recogniser could be created.
        VoiceSearchApp.install();
        i host = Robolectric.buildActivity(i.class).setup().get();
        dialog = new RecordingDialog();
        dialog.a(host.f(), "voice");
        host.f().b();
        ShadowLooper.idleMainLooper();
        // The recogniser is created before listening starts, and the looper is idled so that the
        // start reaches the shadow before it is fetched.
        dialog.createRecognizer();
        dialog.startListening();
        ShadowLooper.idleMainLooper();
        // Robolectric resets state for each test, so the latest recogniser is always the one this
        // dialog created.
        recognizer = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle results(String... sentences) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(sentences)));
        return bundle;
    }

    private void assertError(int error, int resultCode) {
        // The helper runs several times on one dialog. Resetting resultCode stops a skipped
        // callback from passing on the previous code.
        dialog.resultCode = -1;
        recognizer.triggerOnError(error);
        assertNull(dialog.results);
        assertEquals(resultCode, dialog.resultCode);
    }

    @Test
    public void recognisedSentencesReachTheSubclassAsSuccess() {
        Intent intent = recognizer.getLastRecognizerIntent();
        // The dialog asks for up to 10 free-form alternatives.
        assertEquals(10, intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertTrue(dialog.isListening());

        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnResults(results("call home", "call Rome"));

        assertTrue(dialog.ready);
        // Both alternatives arrive in the recogniser's order.
        assertEquals(Arrays.asList("call home", "call Rome"), dialog.results);
        assertEquals(VoiceRecognitionDialogFragment.RESULT_SUCCESS, dialog.resultCode);
    }

    @Test
    public void emptyResultIsNoMatch() {
        // An empty result list counts as no match, not as a success with nothing in it.
        recognizer.triggerOnResults(results());
        assertNull(dialog.results);
        assertEquals(VoiceRecognitionDialogFragment.RESULT_ERROR_NO_MATCH, dialog.resultCode);
    }

    @Test
    public void errorCodesMapToResults() {
        assertError(SpeechRecognizer.ERROR_NO_MATCH, VoiceRecognitionDialogFragment.RESULT_ERROR_NO_MATCH);
        assertError(SpeechRecognizer.ERROR_NETWORK, VoiceRecognitionDialogFragment.RESULT_ERROR_NETWORK);
        // Network timeout and server errors fold into the same network result as ERROR_NETWORK.
        assertError(SpeechRecognizer.ERROR_NETWORK_TIMEOUT, VoiceRecognitionDialogFragment.RESULT_ERROR_NETWORK);
        assertError(SpeechRecognizer.ERROR_SERVER, VoiceRecognitionDialogFragment.RESULT_ERROR_NETWORK);
        // A speech timeout maps to no input.
        assertError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, VoiceRecognitionDialogFragment.RESULT_ERROR_NO_INPUT);
    }

    @Test
    public void otherErrorsEndAsResultErrorWithoutResult() {
        // ERROR_AUDIO has no result mapping: onRecognitionResult is not called, onResultCode
        // receives RESULT_ERROR, and listening stops.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_AUDIO);
        assertEquals(-1, dialog.resultCode);
        assertEquals(VoiceRecognitionDialogFragment.RESULT_ERROR, dialog.code);
        assertTrue(!dialog.isListening());
    }
}
