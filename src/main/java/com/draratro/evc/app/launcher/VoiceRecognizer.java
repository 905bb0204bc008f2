/*
 * Relays SpeechRecognizer callbacks to the registered ProgressListeners. Readiness goes to
 * onStart, speech start to onCancel, level changes to onProgress, end of speech and several errors
 * to onSelect, and results or result-type errors to onListReady with a status code. The listening
 * flag gates buffer capture, the end-of-speech notice and result delivery; onResults clears it
 * before delivering, so later results are dropped. Audio that arrives between the start and end of
 * speech is appended to audioBuffer, which is replaced each time the recognizer reports ready.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.draratro.evc.app.launcher.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 音声認識クラス
 *
 */
public class VoiceRecognizer implements ListCallbacks {

    private final static String logTag = VoiceRecognizer.class.getSimpleName();

    private SpeechRecognizer recognizer = null;

    /**
     * Read and cleared inside the callback object; while it is false, audio buffers, end-of-speech
     * notices and results are all ignored.
     */
    private boolean listening = false;

    private int maxAttempts = 10;

    /**
     * Public, and reassigned in onReadyForSpeech, so a reference taken before readiness keeps
     * pointing at the old stream, not the new session's audio.
     */
    public ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();

    private ArrayList<ProgressListener> listeners = new ArrayList<ProgressListener>();
    private Context context = null;

    public VoiceRecognizer(Context context) {
        this.context = context;
    }

    /**
     * Destroys the recognizer if one exists and empties the current stream, so captured audio is
     * not kept after release.
     */
    public void release() {
        listeners.clear();
        if (this.recognizer != null) {
            this.recognizer.destroy();
            this.recognizer = null;
        }
        this.audioBuffer.reset();
        this.context = null;
    }

    private RecognitionListener recognitionListener = new RecognitionListener() {

        // Set at the start of speech and cleared at its end, on error and at readiness, so only
        // audio between start and end is buffered.
        private boolean speaking = false;

        public void onBeginningOfSpeech() {
            Logger.debug(logTag, Logger.callerMethodName());
            this.speaking = true;
            notifySpeechBegin();
        }

        // write(byte[]) is inherited from OutputStream, which declares IOException, hence the
        // catch.
        public void onBufferReceived(byte[] buffer) {
            if (!listening) return;
            try {
                if (this.speaking) {
                    audioBuffer.write(buffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void onEndOfSpeech() {
            Logger.debug(logTag, Logger.callerMethodName());
            this.speaking = false;
            if (listening) {
                notifyStateChanged(0);
            }
        }

        // Clears listening even when no session is active. Audio, client, permission, busy and
        // unknown errors go to onSelect(1). Network, network timeout and server errors give result
        // status 2, no match gives 1, and speech timeout gives 3, each with a null list.
        public void onError(int error) {
            Logger.debug(logTag, Logger.callerMethodName());
            this.speaking = false;
            listening = false;
            switch (error) {
            case android.speech.SpeechRecognizer.ERROR_AUDIO:
                Logger.error(logTag, "ERROR_AUDIO");
                notifyStateChanged(1);
                break;
            case android.speech.SpeechRecognizer.ERROR_CLIENT:
                Logger.error(logTag, "ERROR_CLIENT");
                notifyStateChanged(1);
                break;
            case android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                Logger.error(logTag, "ERROR_INSUFFICIENT_PERMISSIONS");
                notifyStateChanged(1);
                break;
            case android.speech.SpeechRecognizer.ERROR_NETWORK:
                Logger.error(logTag, "ERROR NETWORK");
                notifyResults(null, 2);
                break;
            case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                Logger.error(logTag, "ERROR NETWORK TIMEOUT");
                notifyResults(null, 2);
                break;
            case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
                Logger.error(logTag, "ERROR NO MATCH");
                notifyResults(null, 1);
                break;
            case android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Logger.error(logTag, "ERROR_RECOGNIZER_BUSY");
                notifyStateChanged(1);
                break;
            case android.speech.SpeechRecognizer.ERROR_SERVER:
                Logger.error(logTag, "ERROR_SERVER");
                notifyResults(null, 2);
                break;
            case android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                Logger.error(logTag, "ERROR NO INPUT");
                notifyResults(null, 3);
                break;
            default:
                Logger.debug(logTag, "ERROR default ...");
                notifyStateChanged(1);
            }
        }
        public void onEvent(int eventType, Bundle params) {
            Logger.debug(logTag, Logger.callerMethodName());
        }
        public void onPartialResults(Bundle partialResults) {
            Logger.debug(logTag, Logger.callerMethodName());
        }
        public void onReadyForSpeech(Bundle params) {
            Logger.debug(logTag, "onReadyForSpeech");
            // Gives each session a fresh stream; the previous one is dropped rather than reset.
            audioBuffer = new ByteArrayOutputStream();
            this.speaking = false;
            notifyReady();
        }

        // Status 0 comes with a non-empty list. A missing list and an empty list both map to
        // status 1, the same status a no-match error gives.
        public void onResults(Bundle results) {
            Logger.debug(logTag, Logger.callerMethodName());
            if (!listening) return;
            listening = false;
            ArrayList<String> nBest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (nBest == null) {
                notifyResults(null, 1);
            } else if (nBest.size() > 0) {
                notifyResults(nBest, 0);
            } else {
                Logger.debug(logTag, "検索結果の中身が空です");
                notifyResults(null, 1);
            }
        }

        // Not gated by listening, so level updates reach listeners even outside a session.
        public void onRmsChanged(float rmsdB) {
            notifyRmsChanged(rmsdB);
        }
    };

    /**
     * Each notify method calls every listener in registration order on the caller's thread.
     */
    public void notifyRmsChanged(float rms) {
        for (ListCallbacks.ProgressListener l: listeners) {
            l.onProgress(rms);
        }
    }

    public void notifyStateChanged(int s) {
        for (ListCallbacks.ProgressListener l: listeners) {
            l.onSelect(s);
        }
    }

    public void notifyResults(ArrayList<String> result, int retval) {
        for (ListCallbacks.ProgressListener l: listeners) {
            l.onListReady(result, retval);
        }
    }

    public void prepareSpeech() {
    }

    public void finishSpeech() {
    }

    public void notifyReady() {
        for (ListCallbacks.ProgressListener l: listeners) {
            l.onStart();
        }
    }

    public void notifySpeechBegin() {
        for (ListCallbacks.ProgressListener l: listeners) {
            l.onCancel();
        }
    }
}
