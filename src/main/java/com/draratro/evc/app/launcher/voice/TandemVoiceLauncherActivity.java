package com.draratro.evc.app.launcher.voice;

import android.os.Bundle;

import com.draratro.evc.app.launcher.PlayerController;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.TandemBaseActivity;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.ThresholdHolder;

import java.util.ArrayList;

/**
 * Voice launcher started by BluetoothVoiceController. It shows VoiceRecognitionFragment with the
 * start key 0 to 4 as its "recog_status", tells the head unit the fragment's state and hands the
 * application the fragment resolved to the voice manager, which switches to it.
 */
public class TandemVoiceLauncherActivity extends TandemBaseActivity
        implements VoiceRecognitionFragment.Callback, VoiceRecognitionFragment.TextProvider {

    private static final String FRAGMENT_TAG = VoiceRecognitionFragment.class.getName();

    /**
     * The last spoken results handed over by the fragment, or null.
     */
    private ArrayList<String> spokenResults = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            showRecognition();
        }
    }

    /**
     * Shows a new recognition fragment started with the start key of the intent.
     */
    private void showRecognition() {
        VoiceRecognitionFragment fragment = new VoiceRecognitionFragment();
        Bundle args = new Bundle();
        args.putInt("recog_status", getIntent().getIntExtra("VOICE_LAUNCHER_START_KEY", 0));
        fragment.g(args);
        fragment.a(f(), FRAGMENT_TAG);
    }

    /**
     * The headset's voice recognition is up (true) or could not start (false): the fragment
     * listens, through the headset or the phone's microphone.
     */
    private final PlayerController.ChangeCallback micListener = new PlayerController.ChangeCallback() {
        @Override
        public void onReady() {
        }

        @Override
        public void onStateChanged(boolean active) {
            ((VoiceRecognitionFragment) f().a(FRAGMENT_TAG)).buildDialog();
        }
    };

    /**
     * With the HU connected as the phone's headset its voice recognition is started, else the
     * fragment listens through the phone's microphone at once.
     */
    @Override
    public void onServiceReady(TandemService ts) {
        ts.getVoiceManager().addCallback(micListener);
        if (ts.getVoiceManager().isActive()) {
            ts.getVoiceManager().setLevel(2);
        } else {
            micListener.onStateChanged(false);
        }
    }

    /**
     * The headset's voice recognition stops with the screen.
     */
    @Override
    protected void onPause() {
        try {
            getService().getVoiceManager().pause();
            getService().getVoiceManager().removeCallback(micListener);
        } catch (NullPointerException e) {
            // service not bound
        }
        super.onPause();
    }

    @Override
    public void onDeviceConnected(Shortcut s) {
    }

    @Override
    public void onDisconnected() {
        finish();
    }

    @Override
    public void onConnectError() {
    }

    @Override
    public void onFailure() {
        finish();
    }

    @Override
    public void onCancelRequested() {
        finish();
    }

    /**
     * The fragment has resolved its application: the voice manager switches to it.
     */
    @Override
    public void onRetryRequested() {
        VoiceRecognitionFragment fragment = (VoiceRecognitionFragment) f().a(FRAGMENT_TAG);
        try {
            getService().getVoiceManager().addDevice(fragment.getAppInfo());
        } catch (NullPointerException e) {
            // no service or no application resolved
        }
        finish();
    }

    @Override
    public void setUiMode(int mode) {
    }

    /**
     * Sends the fragment's state to the head unit.
     */
    @Override
    public void showState(ThresholdHolder th) {
        try {
            getService().getVoiceManager().setThreshold(th);
        } catch (NullPointerException e) {
            // service not bound yet
        }
    }

    @Override
    public void setSpokenResults(ArrayList<String> result) {
        spokenResults = result;
    }

    @Override
    public String getPendingText() {
        return (spokenResults == null || spokenResults.isEmpty()) ? "" : spokenResults.get(0);
    }

    @Override
    public boolean isTextReady() {
        return spokenResults != null;
    }
}
