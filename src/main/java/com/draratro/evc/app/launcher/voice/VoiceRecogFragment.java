/*
 * Runs a voice confirmation dialog that waits for a service connection before listening, and
 * reports accept or cancel to the host activity through VoiceCallback. onStart binds
 * tandemConnector with eventHandler and registers statusReceiver. Once the service reports CONNECT
 * while connectState is modeTwo, onTandemConnected attaches sessionListener and micListener and
 * settles voice or manual mode. Those listeners start the voice UI, and recognized candidates are
 * matched against two word lists: a primary match accepts, a secondary match cancels, and anything
 * else restarts listening. voiceEnabled, cleared only by switchToManual, decides whether the SMS
 * manager is reset or paused and whether an accept closes or opens it.
 */
package com.draratro.evc.app.launcher.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draratro.evc.app.launcher.PanelEventHandler;
import com.draratro.evc.app.launcher.IntValueHolder;
import com.draratro.evc.app.launcher.PlayerController;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ReceiverUtil;
import com.draratro.evc.app.launcher.util.StringListUtils;

import java.util.ArrayList;

public class VoiceRecogFragment extends VoiceRecognitionDialogFragment
{
    public interface VoiceCallback
    {
        public void onAccept();
        public void onCancel();
    }

    private final String logTag = VoiceRecogFragment.class.getSimpleName();

    /**
     * connectState is modeOne before onStart and after onDestroy, modeTwo after binding, and
     * modeThree once onTandemConnected has run, so eventHandler acts on CONNECT only once per
     * bind.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private int connectState = modeOne;

    private TandemServiceConnection tandemConnector = new TandemServiceConnection();

    /**
     * Used only to post work to run later on its thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * Read from the tandem_from_string argument in onCreateView, or set empty when there are no
     * arguments; shown as the header in onStart.
     */
    private String fromName;

    /**
     * Turns head-unit status broadcasts into eventHandler codes. A Connect extra gives 2, and a
     * Disconnect or missing extra gives 1. The client connect error action gives 3, and any other
     * extra value sends nothing.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (true == intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus"))
            {
                String atcionState = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
                try
                {
                    if (true == atcionState.equals("com.draratro.evc.app.launcher.HU Connect"))
                    {
                        eventHandler.obtainMessage(2).sendToTarget();
                    }
                    else if (atcionState.equals("com.draratro.evc.app.launcher.HU Disconnect"))
                    {
                        eventHandler.obtainMessage(1).sendToTarget();
                    }
                }
                catch (NullPointerException e)
                {
                    eventHandler.obtainMessage(1).sendToTarget();
                }
            }
            else if (true == intent.getAction().equals("com.draratro.evc.app.launcher.HU Client Connect Error"))
            {
                eventHandler.obtainMessage(3).sendToTarget();
            }
        }
    };

    /**
     * Code 1 ends the session through buildDialog, and 2 passes the launcher listener's selected
     * shortcut to onSessionReady. Code 3 calls styleDialog, and CONNECT runs onTandemConnected
     * only in modeTwo, after moving to modeThree. A NullPointerException from any branch is
     * printed, not rethrown.
     */
    private Handler eventHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case 1:
                        buildDialog();
                        break;
                    case 2: {
                        Shortcut current = tandemConnector.getLauncherListener().getSelected();
                        onSessionReady(current);
                        break;
                    }
                    case 3:
                        styleDialog();
                        break;
                    case TandemServiceConnection.ServiceState.CONNECT:
                        if (modeTwo == connectState)
                        {
                            TandemService service = null;
                            connectState = modeThree;
                            service = tandemConnector.getService();
                            onTandemConnected(service);
                        }
                        break;
                }
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Null when the activity does not implement VoiceCallback; cleared again in e().
     */
    private VoiceCallback callback = null;

    /**
     * When true, onDestroy skips stopListening.
     */
    private boolean suspended = false;

    /**
     * Starts true and is set false only by switchToManual; read by onTandemConnected, onRefresh,
     * process and the Read button.
     */
    private boolean voiceEnabled = true;

    /**
     * value_01 gives false; value_02 or any other stored value gives true. The key's default comes
     * from pref_voice_launcher_default.
     */
    private boolean isVoiceEnabledInPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String defaultValue = getContext().getResources().getString(R.string.pref_voice_launcher_default);
        String value = prefs.getString(getContext().getResources().getString(R.string.pref_voice_launcher_key), defaultValue);
        if (true == value.equals(getContext().getResources().getString(R.string.pref_voice_launcher_value_02))) {
            return true;
        }
        if (true == value.equals(getContext().getResources().getString(R.string.pref_voice_launcher_value_01))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hands the end of the dialog to the host's onCancel. It is reached from Cancel, a
     * secondary-word match, a disconnect message, unhandled result codes and onSoundPlayed.
     */
    private void endSession()
    {
        Logger.debug(logTag, Logger.callerMethodName());
        callback.onCancel();
    }

    private void restartVoiceUi()
    {
        Logger.debug(logTag, Logger.callerMethodName());
        startVoiceUi();
    }

    /**
     * Shows the mic, hides the overlay and LED panel, and clears voiceEnabled. onStart and
     * onTandemConnected may call it more than once with the same result.
     */
    private void switchToManual()
    {
        setMicVisible(true);
        setOverlayVisible(false);
        setViewVisibility(R.id.voice_led_panel, View.GONE);
        voiceEnabled = false;
    }

    /**
     * Plays sound 200 with the alert timeout. onSoundPlayed then ends the session without stopping
     * listening, since only id 100 stops it.
     */
    private void showErrorState()
    {
        setPlaySound(true);
        setTimeoutMs(o().getInteger(R.integer.OPTION_RECOGNISER_ALERT_TIMEOUT));
        setSoundId(200);
        playPrompt();
    }

    /**
     * Passes the type1 word list and the candidates to StringListUtils.containsAny; a null
     * candidate list returns false without loading the words.
     */
    private boolean matchesPrimaryWords(ArrayList<String> data)
    {
        Logger.debug(logTag, Logger.callerMethodName());
        if (null == data) {
            return false;
        }

        boolean result = StringListUtils.containsAny(StringListUtils.loadStringList(getContext(), R.array.voice_type1_match_words), data);
        return result;
    }

    /**
     * Same as matchesPrimaryWords, but uses the type2 word list.
     */
    private boolean matchesSecondaryWords(ArrayList<String> data)
    {
        Logger.debug(logTag, Logger.callerMethodName());
        if (null == data) {
            return false;
        }

        boolean result = StringListUtils.containsAny(StringListUtils.loadStringList(getContext(), R.array.voice_type2_match_words), data);
        return result;
    }

    /**
     * INVISIBLE keeps the mic container's layout space while hidden.
     */
    private void setMicVisible(boolean visible)
    {
        if (true == visible)
        {
            setViewVisibility(R.id.voice_recog_mic_container, View.VISIBLE);
        }
        else
        {
            setViewVisibility(R.id.voice_recog_mic_container, View.INVISIBLE);
        }
    }

    private void setOverlayVisible(boolean visible)
    {
        if (true == visible)
        {
            setViewVisibility(R.id.voice_recog_overlay, View.VISIBLE);
        }
        else
        {
            setViewVisibility(R.id.voice_recog_overlay, View.INVISIBLE);
        }
    }

    private void setProgressVisible(boolean visible)
    {
        if (true == visible)
        {
            setViewVisibility(R.id.voice_recog_progress, View.VISIBLE);
        }
        else
        {
            setViewVisibility(R.id.voice_recog_progress, View.INVISIBLE);
        }
    }

    @Override
    public void e()
    {
        Logger.debug(logTag, Logger.callerMethodName());
        // Drops the name, sessionListener and host callback references before the base e() runs.
        fromName = null;
        sessionListener = null;
        callback = null;
        super.e();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            // A null arguments bundle throws here and leaves fromName empty.
            fromName = getArguments().getString("tandem_from_string");
        }
        catch (NullPointerException e)
        {
            fromName = "";
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onVolumeChanged(float dbValue)
    {
        try
        {
            VoiceRecogMicView micView = (VoiceRecogMicView) findViewById(R.id.voice_recog_mic_view);
            micView.setRmsDBLevel(dbValue);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            callback = (VoiceCallback)activity;
        }
        catch (ClassCastException e)
        {
            callback = null;
        }
    }

    /**
     * The listeners are registered before the shortcut is checked. A null shortcut, or one whose
     * isExtended() is false, forces manual mode before the posted runnable reads voiceEnabled.
     */
    public void onTandemConnected(TandemService service)
    {
        Logger.debug(logTag, Logger.callerMethodName());

        service.getSmsManager().addListener(sessionListener);
        service.getVoiceManager().addCallback(micListener);

        Shortcut current = service.getDeviceManager().getSelected();
        if (null == current)
        {
            switchToManual();
        }
        else
        {
            if (false == current.isExtended())
            {
                switchToManual();
            }
        }

        // The SMS manager call is posted to uiHandler; a missing service is caught and ignored.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (true == voiceEnabled)
                    {
                        // Voice mode resets the SMS manager session, and manual mode pauses it.
                        getTandem().getSmsManager().reset();
                    }
                    else
                    {
                        getTandem().getSmsManager().pauseSession();
                    }
                }
                catch (NullPointerException ex)
                {
                }
            }
        });
    }

    public void onSessionReady(Shortcut current)
    {
    }

    /**
     * Receives SMS manager events once onTandemConnected adds it, and is removed in onDestroy.
     */
    private PanelEventHandler sessionListener = new PanelEventHandler()
    {
        @Override
        public void onRefresh()
        {
            // In manual mode it calls select(1) and plays the error prompt. Otherwise it starts the
            // voice UI with prepare. The exception is preferences enabled and isActive() true, which
            // calls setLevel(2) instead.
            if (true == voiceEnabled)
            {
                if (true == isVoiceEnabledInPrefs())
                {
                    if (true == getTandem().getVoiceManager().isActive())
                    {
                        getTandem().getVoiceManager().setLevel(2);
                    }
                    else
                    {
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setPrepareOnStart(true);
                                startVoiceUi();
                            }
                        });
                    }
                }
                else
                {
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setPrepareOnStart(true);
                            startVoiceUi();
                        }
                    });
                }
            }
            else
            {
                try
                {
                    getTandem().getSmsManager().select(1);
                }
                catch (NullPointerException e)
                {
                }
                showErrorState();
            }
        }

        @Override
        public void process(IntValueHolder holder)
        {
            // Value 1 accepts. It stops recognition and pauses the voice manager, then closes the
            // SMS session in voice mode or opens it in manual mode, then calls onAccept. Other
            // values are ignored. The Read button runs the same sequence.
            switch (holder.getValue())
            {
                case 1:
                    stopListening();
                    getTandem().getVoiceManager().pause();
                    try
                    {
                        if (true == voiceEnabled)
                        {
                            getTandem().getSmsManager().close();
                        }
                        else
                        {
                            getTandem().getSmsManager().open();
                        }
                    }
                    catch (NullPointerException ex)
                    {
                    }
                    try
                    {
                        callback.onAccept();

                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCancel()
        {
            // Stopping before endSession keeps the recognizer from running after the host cancels.
            stopListening();
            endSession();
        }
    };

    @Override
    public void onRecognitionResult(ArrayList<String> data, int level)
    {
        // With null data, level 1 shows the result message and restarts. Level 2 falls back to
        // manual mode with a toast and the error prompt. Level 3 restarts, then shows the message.
        if (null == data)
        {
            if (level == 1)
            {
                showResultMessage(data);
                restartVoiceUi();
            }
            else if (level == 2)
            {
                switchToManual();
                showToastResource(R.string.problem_contact_vr_service, Toast.LENGTH_LONG);
                showErrorState();
            }
            else if (level == 3)
            {
                restartVoiceUi();
                showResultMessage(data);
            }
        }
        else
        {
            // A primary match accepts: it pauses the voice manager and closes the SMS session
            // whatever voiceEnabled holds, without calling stopListening first.
            if (true == matchesPrimaryWords(data))
            {
                getTandem().getVoiceManager().pause();
                try
                {
                    getTandem().getSmsManager().close();
                }
                catch (NullPointerException ex)
                {
                }
                try
                {
                    callback.onAccept();
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A secondary match cancels; an unmatched list is shown and listening restarts.
                if (true == matchesSecondaryWords(data))
                {
                    stopListening();
                    endSession();
                }
                else
                {
                    showResultMessage(data);
                    restartVoiceUi();
                }
            }
        }
    }

    /**
     * Here buildDialog ends the session; eventHandler code 1 routes disconnects to it.
     */
    public void buildDialog()
    {
        stopListening();
        endSession();
    }

    /**
     * Empty, so code 3 from a client connect error has no effect in this class.
     */
    public void styleDialog()
    {
    }
    @Override
    public void onSpeechStart()
    {
        Logger.debug(logTag, Logger.callerMethodName());
    }

    /**
     * Starts the mic level display, calls select(2) on the SMS manager when the service is
     * reachable, and shows the mic without the overlay.
     */
    @Override
    public void onReady()
    {
        Logger.debug(logTag, Logger.callerMethodName());

        try
        {
            VoiceRecogMicView micView = (VoiceRecogMicView)findViewById(R.id.voice_recog_mic_view);
            micView.startListening();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        try
        {
            getTandem().getSmsManager().select(2);
        }
        catch (NullPointerException e)
        {
        }
        setMicVisible(true);
        setOverlayVisible(false);
    }

    /**
     * Does nothing while detached from an activity. Otherwise it makes a new recognizer for up to
     * 10 candidates with sound 100 and the alert timeout, then listens; onSoundPlayed stops
     * listening for id 100.
     */
    public void startVoiceUi()
    {
        if (null != getActivity())
        {
            createRecognizer();
            setMaxResults(10);
            setPlaySound(true);
            setTimeoutMs(o().getInteger(R.integer.OPTION_RECOGNISER_ALERT_TIMEOUT));
            setSoundId(100);
            startListening();
        }
    }

    @Override
    protected void onPrepare()
    {
        setProgressVisible(true);
    }

    @Override
    public ArrayList<DialogItem> getDialogItems()
    {
        // The dialog has the voice_recog_dialog layout plus Read and Cancel buttons.
        ArrayList<DialogItem> dialogItems = new ArrayList<DialogItem>();
        dialogItems.add(new DialogItem(2, R.layout.voice_recog_dialog));

        dialogItems.add(new DialogItem(3,
        o().getString(R.string.READ), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Same accept sequence as process value 1: stop, pause voice, close or open the
                // SMS session by voiceEnabled, then onAccept.
                stopListening();
                getTandem().getVoiceManager().pause();
                try
                {
                    if (true == voiceEnabled)
                    {
                        getTandem().getSmsManager().close();
                    }
                    else
                    {
                        getTandem().getSmsManager().open();
                    }
                }
                catch (NullPointerException ex)
                {
                }
                try
                {
                    callback.onAccept();

                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        }));

        dialogItems.add(new DialogItem(4,
        o().getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                stopListening();
                endSession();
            }
        }));
        return dialogItems;
    }

    public TandemService getTandem()
    {
        return tandemConnector.getService();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Logger.debug(logTag, Logger.callerMethodName());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onResultCode(int code)
    {
        Logger.debug(logTag, Logger.callerMethodName());

        // Code 0 hides the mic, shows the overlay and spins the mic progress. Code 1 shows a toast
        // and restarts listening, and any other code ends the session.
        switch (code)
        {
        case 0:
            setMicVisible(false);
            setOverlayVisible(true);
            setViewVisibility(R.id.voice_recog_progress, View.INVISIBLE);
            VoiceRecogMicView micView = (VoiceRecogMicView)findViewById(R.id.voice_recog_mic_view);
            micView.startProgress();
            break;
        case 1:
            showToastResource(R.string.problem_contact_vr_service, Toast.LENGTH_LONG);
            restartVoiceUi();
            break;
        default:
            endSession();
            break;
        }
    }

    @Override
    protected void onSoundPlayed(int soundId)
    {
        Logger.debug(logTag, Logger.callerMethodName());

        // Every finished sound ends the session; only id 100, set by startVoiceUi, also stops
        // listening first.
        if (100 == soundId)
        {
            stopListening();
        }
        endSession();
    }

    /**
     * Voice manager callback added in onTandemConnected. A changed state restarts the voice UI
     * without prepare, and an unchanged one restarts it with prepare.
     */
    private PlayerController.ChangeCallback micListener = new PlayerController.ChangeCallback()
    {
        @Override
        public void onReady()
        {
            Logger.debug(logTag, Logger.callerMethodName());
        }

        @Override
        public void onStateChanged(boolean changed)
        {
            Logger.debug(logTag, Logger.callerMethodName());
            if (true == changed)
            {
                setPrepareOnStart(false);
                startVoiceUi();
            }
            else
            {
                setPrepareOnStart(true);
                startVoiceUi();
            }
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        tandemConnector.bind(getContext(), eventHandler);
        // eventHandler acts on CONNECT only in modeTwo, which is set here right after binding.
        connectState = modeTwo;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.evc.app.launcher.HU ConnectStatus");
        filter.addAction("com.draratro.evc.app.launcher.HU Client Connect Error");
        ReceiverUtil.registerAppReceiver(getContext(), statusReceiver, filter);

        setText(R.id.voice_recog_header, fromName);

        // The mic stays hidden until onReady or switchToManual shows it.
        setMicVisible(false);
        setOverlayVisible(false);

        // No network, or isAvailable() being false, forces manual mode before any service
        // connection.
        if (false == DeviceStateUtil.isNetworkConnected(getContext()))
        {
            switchToManual();
        }
        if (false == isAvailable())
        {
            switchToManual();
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.debug(logTag, Logger.callerMethodName());
        // Each service call below swallows its NullPointerException. Then the receiver is
        // unregistered, the connector unbound, and connectState returned to modeOne.
        if (false == suspended)
        {
            stopListening();
        }
        try
        {
            getTandem().getVoiceManager().pause();
        }
        catch (NullPointerException e)
        {
        }
        try
        {
            getTandem().getSmsManager().removeListener(sessionListener);
        }
        catch (NullPointerException e)
        {
        }
        try
        {
            getTandem().getVoiceManager().removeCallback(micListener);
        }
        catch (NullPointerException e)
        {
        }
        getContext().unregisterReceiver(statusReceiver);
        tandemConnector.unbind(getContext());
        connectState = modeOne;
        super.onDestroy();
    }
}
