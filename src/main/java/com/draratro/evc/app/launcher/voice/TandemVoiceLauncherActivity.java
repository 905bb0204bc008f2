/*
 * The activity first shows the recognition fragment, built from the intent and the HU's main
 * items. Once the service is ready, it registers micListener and voiceCommandHandler with the
 * voice manager and removes them again in onPause. The fragment reports back through the Callback
 * and TextProvider methods. Its state goes to the HU and its spoken results are kept. Its resolved
 * application either finishes the launcher at once or, for the two message items, waits for the
 * HU's answer. Most exits end in finish().
 */
package com.draratro.evc.app.launcher.voice;

import android.content.Intent;
import android.os.Bundle;

import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.PlayerController;
import com.draratro.evc.app.launcher.SetModePacket;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.SignalEventHandler;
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

    /**
     * The fragment is found again by this tag whenever it is needed; no field holds it.
     */
    private static final String FRAGMENT_TAG = VoiceRecognitionFragment.class.getName();

    /**
     * The last spoken results handed over by the fragment, or null.
     */
    private ArrayList<String> spokenResults = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not add a second fragment.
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
        // Without the extra the fragment starts with key 0.
        args.putInt("recog_status", getIntent().getIntExtra("VOICE_LAUNCHER_START_KEY", 0));
        // Mail read and mail send by voice where the HU offers its Read messages (icon type 10)
        // and Send message (11) items
        for (ShortcutInfo item : LauncherManager.getInstance(this).getMainItems()) {
            // The flags are put only when true, so a HU without these items leaves them absent
            // rather than false.
            if (item.getIconType() == 10) args.putBoolean("recog_mailread", true);
            if (item.getIconType() == 11) args.putBoolean("recog_mailsend", true);
        }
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

        // active is not read: both outcomes rebuild the fragment's dialog.
        @Override
        public void onStateChanged(boolean active) {
            ((VoiceRecognitionFragment) f().a(FRAGMENT_TAG)).buildDialog();
        }
    };

    /**
     * The HU's answer to the switch to a voice-chosen item (TandemService.shouldSkipNotify): Read
     * messages and Send message open here as TandemActivity opens them when the HU selects them,
     * the dictated text as the list to send. The HU's voice cancel closes the launcher.
     */
    private final SignalEventHandler voiceCommandHandler = new SignalEventHandler() {
        @Override
        public void process(SetModePacket packet) {
            // The packet's content is not read; the target is the application the fragment
            // resolved.
            ShortcutInfo app = ((VoiceRecognitionFragment) f().a(FRAGMENT_TAG)).getAppInfo();
            // Read type 2 and the kept spoken results travel as extras; MAIL_SEND_LIST is null
            // when the fragment handed over nothing.
            startActivity(new Intent(Intent.ACTION_VIEW).setClassName(TandemVoiceLauncherActivity.this, app.getClassName())
                    .putExtra("tandem_text_read_type", 2).putStringArrayListExtra("MAIL_SEND_LIST", spokenResults));
            finish();
        }

        @Override
        public void onStart() {
            finish();
        }
    };

    /**
     * With the HU connected as the phone's headset its voice recognition is started, else the
     * fragment listens through the phone's microphone at once.
     */
    @Override
    public void onServiceReady(TandemService ts) {
        // Both are registered before recognition is started, so its result reaches micListener and
        // a later HU answer reaches voiceCommandHandler.
        ts.getVoiceManager().addCallback(micListener);
        ts.getVoiceManager().setViewHandler(voiceCommandHandler);
        if (ts.getVoiceManager().isActive()) {
            ts.getVoiceManager().setLevel(2);
        } else {
            // Called directly, so the fragment builds its dialog without waiting for any callback.
            micListener.onStateChanged(false);
        }
    }

    /**
     * The headset's voice recognition stops with the screen.
     */
    @Override
    protected void onPause() {
        // When getService() returns null the first line throws, nothing is removed, and
        // super.onPause still runs.
        try {
            getService().getVoiceManager().pause();
            getService().getVoiceManager().removeCallback(micListener);
            getService().getVoiceManager().removeViewHandler(voiceCommandHandler);
        } catch (NullPointerException e) {
            // service not bound
        }
        super.onPause();
    }

    @Override
    public void onDeviceConnected(Shortcut s) {
    }

    /**
     * Losing the connection, a failure and a cancel from the fragment all close the launcher. A
     * device connecting, a connect error and setUiMode change nothing here.
     */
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
     * The fragment has resolved its application: the voice manager switches to it. Read messages
     * and Send message wait for the HU's answer (voiceCommandHandler).
     */
    @Override
    public void onRetryRequested() {
        VoiceRecognitionFragment fragment = (VoiceRecognitionFragment) f().a(FRAGMENT_TAG);
        try {
            // The application is handed over even for the message items; the return below then
            // keeps the activity open for voiceCommandHandler.
            getService().getVoiceManager().addDevice(fragment.getAppInfo());
            if (fragment.getAppInfo().getIconType() == 10 || fragment.getAppInfo().getIconType() == 11) {
                return;
            }
        } catch (NullPointerException e) {
            // no service or no application resolved
        }
        // Reached for every other item, and whenever the service or the resolved application is
        // missing.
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
            // When unbound the state is dropped, not queued.
            getService().getVoiceManager().setThreshold(th);
        } catch (NullPointerException e) {
            // service not bound yet
        }
    }

    @Override
    public void setSpokenResults(ArrayList<String> result) {
        // Replaces any earlier list, so voiceCommandHandler sends the latest one.
        spokenResults = result;
    }

    /**
     * The sender of the received message a dictated text answers.
     */
    @Override
    public String getPendingText() {
        return getService().getSmsManager().getName();
    }

    /**
     * A received message is there to answer: mail send goes on to dictation (state 9).
     */
    @Override
    public boolean isTextReady() {
        return getService().getSmsManager().isBusy();
    }
}
