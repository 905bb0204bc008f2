/*
 * Lets the user pick one text from a list of candidate replies and hands the chosen text to the
 * service's SMS manager with accept(). Items are read aloud by passing text to the service's
 * source state. onServiceReady or message 16 calls startSession, which registers four listeners,
 * loads mailList from the launching intent and shows either the list fragment or the reply
 * fragment. Focus callbacks and source-state events move readState through a small cycle, so each
 * focused entry is read as its number and then its text. onResume takes a wake lock and audio
 * focus. onPause releases both and removes the listeners, and the activity finishes when the
 * screen goes off or the user leaves it.
 */
package com.draratro.evc.app.launcher.mailsend;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.a.g;
import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.r;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.draratro.evc.app.launcher.TandemBaseActivity;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.CountEventHandler;
import com.draratro.evc.app.launcher.IntValueHolder;
import com.draratro.evc.app.launcher.AppControl;
import com.draratro.evc.app.launcher.PanelEventHandler;
import com.draratro.evc.app.launcher.PlayerController;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ConnectionManager;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.PermissionUtil;
import com.draratro.evc.app.launcher.voice.MailReplyFragment;

import java.util.ArrayList;

public class TandemMailSendActivity extends TandemBaseActivity implements MailSendFragment.FocusCallback,
        MailSendFragment.SelectionCallback, MailReplyFragment.MailReplyCallback {
    private static final String TAG = TandemMailSendActivity.class.getSimpleName();

    /**
     * Candidate reply texts. It is null until startSession reads the intent extra or
     * onRestoreInstanceState restores it, and it stays null if that lookup fails.
     */
    private ArrayList<String> mailList = null;

    /**
     * Set to stateTwo by message 100 and to stateOne by message 101; only speakText reads it.
     */
    private int speakState = 0;

    /**
     * Steps of the reading cycle kept in readState. Item focus runs 1→2→3→4→idle, which reads the
     * number and then the text. Button focus runs 5→6→idle, which reads a single label.
     */
    private final int stateIdle = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private final int stateFive = 5;
    private final int stateSix = 6;

    private int readState = stateIdle;
    /**
     * When false, the next speakText uses the first-read delay resource for the port and then sets
     * this flag. A state restore sets it back to false.
     */
    private boolean initialReadDone = false;
    /**
     * Set just before a reply is accepted, so that onPause does not treat the finish that follows
     * as an abandoned session.
     */
    private boolean replySent;

    /**
     * 0 means no fragment shown yet, 1 the reply fragment, 2 the list fragment, and 3 the reply
     * fragment opened from a button. startSession, onPause and the saved state branch on it.
     */
    private int fragmentMode = 0;

    private String[] requiredPermissions = new String[]{Manifest.permission.READ_SMS,
                                                        Manifest.permission.RECEIVE_SMS,
                                                        Manifest.permission.SEND_SMS,
                                                        Manifest.permission.READ_CONTACTS};

    /**
     * Entry whose text is read once the spoken number finishes; onItemFocused sets it.
     */
    private int currentIndex = 0;

    private void closeActivity(){
        this.finish();
    }

    /**
     * Registered in onStart and unregistered in onStop, so it only fires while the activity is
     * started. On screen-off it posts the finish to mainHandler instead of finishing inside
     * onReceive.
     */
    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }
        }
    }

    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    /**
     * Created with the activity's fields, so it posts to the thread that built the activity.
     */
    Handler mainHandler = new Handler();

    @Override
    protected void onStart(){
        super.onStart();
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenStateFilter);
    }

    @Override
    protected void onStop(){
        unregisterReceiver(screenOffReceiver);
        super.onStop();
    }

    /**
     * Builds the reply fragment with an empty argument bundle.
     */
    private h createVoiceFragment() {
        h f = new MailReplyFragment();
        Bundle mailReplyFragmentArguments = new Bundle();
        f.g(mailReplyFragmentArguments);
        return f;
    }

    /**
     * Passes the list under the same "MAIL_SEND_LIST" key that startSession reads from the intent.
     */
    private h createMailSendFragment(ArrayList<String> parms) {
        h f = new MailSendFragment();
        Bundle mailSendFragmentArguments = new Bundle();
        mailSendFragmentArguments.putStringArrayList("MAIL_SEND_LIST", parms);
        f.g(mailSendFragmentArguments);
        return f;
    }

    /**
     * Wraps the text in a ConnectRequest and passes it to the source state's connect. The
     * request's port field carries a delay chosen from the reading state. The first call of a
     * session uses one integer resource. The item-number and button-label reads (readState
     * stateOne or stateFive) use 0. Every other call, such as the item text read after its number,
     * uses a second integer resource. A missing service is swallowed.
     */
    private void speakText(String text){
        Logger.info("textSpeak start!");
        if(speakState == 2) {
            try{
                getService().getSourceState().isConnected();
            } catch (NullPointerException e) {/*NOP*/}
        }

        ConnectionManager.ConnectRequest data = new ConnectionManager.ConnectRequest();
        data.address = truncateToByteLimit(text);
        Logger.info("textSpeak speakStart spaekText is [%s]", data.address);

        if(!initialReadDone) {
            Logger.info("first Read Delay");
            data.port = getResources().getInteger(2131296259);
            initialReadDone = true;
        } else if((readState == stateOne)||(readState == stateFive)) {
            data.port = 0;
        } else {
            data.port = getResources().getInteger(2131296262);
        }
        data.timeout = 0;

        try {
            getService().getSourceState().connect(getApplicationContext(), data);
        } catch(NullPointerException e){
            /*NOP*/
        }
    }

    /**
     * Cuts the message until its default-charset encoding is at most 160 bytes, dropping two
     * characters per pass. With a 171-byte ASCII text the passes go 171, 169 … 161, 159, so the
     * result can end one byte under the limit. Text already within 160 bytes is returned
     * unchanged.
     */
    private String truncateToByteLimit(String msg){
        String strNew = new String(msg);
        if(strNew.getBytes().length > 160) {
            while (strNew.getBytes().length > 160) {
                strNew = strNew.substring(0, strNew.length() - 2);
            }
        }
        return strNew;
    }

    /**
     * Type 0 shows the list and type 1 shows the reply fragment, and any other type returns false.
     * True is returned even when permissions are missing, because then nothing is queued and the
     * permission request runs instead. fragmentMode changes only when the queued work runs.
     */
    private boolean showFragment(int type) {
        boolean res = true;
        switch(type) {
            case 0:
                if (checkPermissions()) {
                    post(new Runnable() {

                        @Override
                        public void run() {

                            // Before the list fragment replaces the content, an existing reply
                            // fragment is found by its class-name tag, the SMS manager is resumed,
                            // and b() is called on that fragment.
                            m fragmentManager = f();
                            r fragmentTransaction = f().a();
                            g fragmentMail = (g) fragmentManager.a(MailReplyFragment.class.getName());
                            if (fragmentMail != null) {
                                getService().getSmsManager().resume();
                                fragmentMail.b();
                            }
                            fragmentTransaction.b(android.R.id.content,
                                    createMailSendFragment(mailList),
                                    MailSendFragment.class.getName());
                            // Transaction a() is called with 4097 before the commit c().
                            fragmentTransaction.a(4097);
                            fragmentTransaction.c();

                            fragmentMode = 2;
                        }
                    });
                }
                break;
            case 1:
                if (checkPermissions()) {
                    post(new Runnable() {

                        @Override
                        public void run() {

                            MailReplyFragment fragment = (MailReplyFragment) createVoiceFragment();
                            m fragmentManager = f();
                            fragment.a(fragmentManager, MailReplyFragment.class.getName());

                            fragmentMode = 1;
                        }
                    });
                }
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Runs the reading cycle on the handler's thread. 100 and 101 come from voiceStateListener.
     * 104 reads the first entry, and 103 accepts the String in msg.obj as the reply and finishes.
     * A NullPointerException, such as from a missing service or a null mailList, is swallowed, and
     * that message is dropped.
     */
    public Handler messageHandler2 = new Handler(){
        @Override
        public void handleMessage(Message msg){
            try{
                String ret;
                switch (msg.what){
                    case 16:
                        startSession();
                        break;
                    case 100:
                        // speech became active
                        speakState = stateTwo;
                        if(readState == stateOne) {
                            readState = stateTwo;
                        } else if(readState == stateThree) {
                            readState = stateFour;
                        } else if(readState == stateFive) {
                            readState = stateSix;
                        }
                        break;
                    case 101:
                        // speech became idle
                        speakState = stateOne;
                        // Only the end of the spoken item number starts the item text. The ends of
                        // the text or of a button label return the cycle to idle.
                        if(readState == stateTwo) {
                            readState = stateThree;

                            speakText(mailList.get(currentIndex));
                        } else if((readState == stateFour)||(readState == stateSix)) {
                            readState = stateIdle;
                        }
                        break;
                    case 104:
                        speakText(mailList.get(0));
                        break;
                    case 103:
                        ret = (String) msg.obj;
                        AppControl.TextHolder param = new AppControl.TextHolder();
                        param.text = ret;
                        getService().getSmsManager().accept(param);
                        finish();
                        break;
                }
            }catch(NullPointerException e){/*NOP*/}
        }
    };

    /**
     * Can run more than once, from onServiceReady and from message 16, and each call builds a new
     * voiceStateListener. Its four registrations are paired with the removals in
     * unregisterListeners, which onPause calls.
     */
    private void startSession() {
        Logger.debug(TAG, Logger.callerMethodName());

        voiceStateListener = new CountEventHandler() {
            @Override
            public void process(Integer obj) {
                Logger.debug(TAG, Logger.callerMethodName() + " State : " + obj.toString());
                switch (obj) {
                    // Source state 19 counts as reading idle, and 20, 21 and 23 count as reading
                    // active. Other states are ignored.
                    case 19:
                        messageHandler2.sendEmptyMessage(101);
                        break;
                    case 20:
                    case 21:
                    case 23:
                        messageHandler2.sendEmptyMessage(100);
                        break;
                }

            }
        };

        try {
            getService().getSmsManager().addListener(micListener);
            getService().getSourceState().addListener(voiceStateListener);
            getService().getVoiceManager().addCallback(sendListener);
            getService().getDeviceManager().setHandler(tandemCallback);

            // Only on first launch of fragment get the mail reader results list.
            if (mailList == null) {
                // A list restored by onRestoreInstanceState is kept rather than read again from
                // the intent.
                mailList = this.getIntent().getExtras().getStringArrayList("MAIL_SEND_LIST");
            }
        } catch (NullPointerException e) {
            mailList = null;
            e.printStackTrace();
        }

        // If the SMS manager is not busy, a toast is shown and the activity closes without showing
        // a fragment.
        if (!getService().getSmsManager().isBusy()) {
            Toast.makeText(getApplicationContext(), 2131558502, Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            // In mode 0 with a list, the list is shown, select(4) is called, and entry 0 is
            // focused, which starts reading "1". Without a list, the reply fragment is shown.
            // Modes 1 and 3 reopen the reply fragment, and mode 2 takes no action here.
            switch(fragmentMode) {
                case 0:
                    if (!(mailList == null))
                    {
                        showFragment(0);
                        getService().getSmsManager().select(4);
                        onItemFocused(0);
                    } else {
                        showFragment(1);
                    }
                    break;
                case 1:
                case 3:
                    showFragment(1);
                    break;
            }
        }
    }

    /**
     * Receives SMS manager events: refresh, key-like values, a request to restart from the first
     * entry, and cancel.
     */
    private PanelEventHandler micListener = new PanelEventHandler() {

        @Override
        public void onRefresh() {
            Logger.debug(TAG, Logger.callerMethodName());
            // The voice manager's level is set to 2 only when auto-read is on and the voice
            // manager is active. In every other case, the mic-start action is broadcast.
            if(true == isAutoReadEnabled()){
                if(true == getService().getVoiceManager().isActive()){
                    getService().getVoiceManager().setLevel(2);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.evc.app.launcher.mail.reply.create.action.smartphone.mic.start");
                    sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.evc.app.launcher.mail.reply.create.action.smartphone.mic.start");
                sendBroadcast(intent);
            }
        }

        @Override
        public void process(IntValueHolder value) {
            Logger.debug(TAG, Logger.callerMethodName());
            Intent intent = new Intent();

            // 1, 2 and 3 map to ENTER, DOWN and UP on the list fragment, which is absent while
            // only the reply dialog is shown. Any other value returns before the broadcast.
            switch (value.getValue()) {
                case 1:
                    // The fragment lookup and key delivery are posted to messageHandler2, so they
                    // run on its thread.
                    messageHandler2.post(new Runnable() {

                        @Override
                        public void run() {

                            m fragmentManager = f();
                            MailSendFragment mailSendFragment = (MailSendFragment) fragmentManager
                                    .a(MailSendFragment.class.getName());
                            if (mailSendFragment != null) {
                                mailSendFragment.handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            }
                        }
                    });
                    break;
                case 2:
                    messageHandler2.post(new Runnable() {

                        @Override
                        public void run() {

                            m fragmentManager = f();
                            MailSendFragment mailSendFragment = (MailSendFragment) fragmentManager
                                    .a(MailSendFragment.class.getName());
                            if (mailSendFragment != null) {
                                mailSendFragment.handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                            }
                        }
                    });
                    break;
                case 3:
                    messageHandler2.post(new Runnable() {

                        @Override
                        public void run() {

                            m fragmentManager = f();
                            MailSendFragment mailSendFragment = (MailSendFragment) fragmentManager
                                    .a(MailSendFragment.class.getName());
                            if (mailSendFragment != null) {
                                mailSendFragment.handleKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                            }
                        }
                    });
                    break;
                default:
                    return;
            }
            sendBroadcast(intent);
        }

        @Override
        public void onRequest() {
            Logger.debug(TAG, Logger.callerMethodName());
            // Restarts reading as startSession does, with select(4) and then a focus on entry 0.
            getService().getSmsManager().select(4);
            onItemFocused(0);
        }

        @Override
        public void onCancel() {
            Logger.debug(TAG, Logger.callerMethodName());
            try {
                // If no reply fragment is present, the cast result is null and styleDialog throws;
                // that exception is caught, so finish() still runs.
                MailReplyFragment fragmentMail = (MailReplyFragment) f().a(
                        MailReplyFragment.class.getName());
                fragmentMail.styleDialog();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            finish();
        }
    };

    private CountEventHandler voiceStateListener = null;

    /**
     * Broadcasts the create-start action when the voice manager becomes active and the mic-start
     * action when it becomes inactive.
     */
    private PlayerController.ChangeCallback sendListener = new PlayerController.ChangeCallback(){

        @Override
        public void onReady() {
            Logger.debug(TAG, Logger.callerMethodName());
        }

        @Override
        public void onStateChanged(boolean active){
            Logger.debug(TAG, Logger.callerMethodName());
            if(true == active) {
                Intent intent = new Intent();
                intent.setAction("com.evc.app.launcher.mail.reply.create.action.start");
                sendBroadcast(intent);
            }else{
                Intent intent = new Intent();
                intent.setAction("com.evc.app.launcher.mail.reply.create.action.smartphone.mic.start");
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Closes the activity when the device manager delivers the ".action.book" action together with
     * a non-empty class extra. Any other action is ignored.
     */
    AppEventHandler tandemCallback = new AppEventHandler() {
        @Override
        public void process(Intent intent) {
            Logger.debug(TAG, Logger.callerMethodName());

            String action = intent.getStringExtra("TANDEM_APPLICATION_ACTION");
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.draratro.evc.app.launcher.action.book")) {
                    String cls = intent.getStringExtra("TANDEM_APPLICATION_CLASS");
                    if (!TextUtils.isEmpty(cls)) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Removes the same four objects startSession registered. A missing service is caught and
     * printed.
     */
    private void unregisterListeners() {
        try {
            getService().getSmsManager().removeListener(micListener);
            getService().getSourceState().removeListener(voiceStateListener);
            getService().getVoiceManager().removeCallback(sendListener);
            getService().getDeviceManager().removeHandler(tandemCallback);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceConnected(Shortcut shortcut) {
    }

    @Override
    public void onResult(ArrayList<String> result, int requestCode) {
        Logger.debug(TAG, Logger.callerMethodName());
        mailList = result;
        showFragment(0);
    }

    @Override
    public void setMode(int mode) {
        // 0 pauses the SMS manager, 1 calls select(3) on it, and 2 pauses the voice manager. Other
        // modes are ignored.
        Logger.debug(TAG, Logger.callerMethodName() + " Status:" + String.format("%d", mode));
        switch(mode) {
            case 0:
                getService().getSmsManager().pause();
                break;
            case 1:
                getService().getSmsManager().select(3);
                break;
            case 2:
                getService().getVoiceManager().pause();
                break;
        }
    }

    @Override
    public void onButtonClicked(int buttonType) {
        Logger.debugCurrentMethod();
        // Button 1 records mode 3 before showing the reply fragment, so that onPause and a restart
        // treat the reply fragment as opened from the button.
        if (buttonType == 1) {
            fragmentMode = 3;
            showFragment(1);
        } else if (buttonType == 0) {
            this.finish();
        } else {
            Logger.debug(TAG, Logger.callerMethodName() + " buttonType unknown");
        }
    }

    @Override
    public void onItemFocused(int index) {
        // Starts an item read: the spoken text here is the one-based number, so focusing index 2
        // reads "3". The 101 message that follows then reads mailList.get(2).
        currentIndex = index;
        readState = stateOne;
        speakText(String.valueOf(index + 1));
    }
    @Override
    public void onButtonFocused(int buttonType) {
        // stateFive makes the label read use port 0 and ends the cycle after one active/idle pair.
        readState = stateFive;
        Logger.debugCurrentMethod();
        if (buttonType == 1) {
            speakText(getResources().getString(2131558639));
        } else if (buttonType == 0) {
            speakText(getResources().getString(2131558417));
        } else {
            Logger.debug(TAG, Logger.callerMethodName() + " buttonType unknown");
        }
    }

    @Override
    public void onItemSelected(final int index, boolean manual) {
        Logger.debug(TAG, Logger.callerMethodName() + " index:" + Integer.toString(index));
        // An empty or null list opens the reply fragment instead. A manual pick asks for
        // confirmation first, and only the positive button sends. An automatic pick sends at once.
        // Both paths accept the entry truncated to 160 bytes and then finish.
        if (mailList != null && mailList.size() > 0) {
            if(true == manual){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(2131558515).setPositiveButton(2131558436, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            replySent = true;
                            String value = truncateToByteLimit(mailList.get(index));
                            AppControl.TextHolder holder = new AppControl.TextHolder();
                            holder.text = value;
                            getService().getSmsManager().accept(holder);
                            finish();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(2131558438, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //NOP
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                try{
                    replySent = true;
                    String value = truncateToByteLimit(mailList.get(index));
                    AppControl.TextHolder holder = new AppControl.TextHolder();
                    holder.text = value;
                    getService().getSmsManager().accept(holder);
                    finish();
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
        } else {
            showFragment(1);
        }
    }

    @Override
    public void onDisconnected() {
        try {
            MailReplyFragment fragmentMail = (MailReplyFragment) f().a(
                    MailReplyFragment.class.getName());
            fragmentMail.styleDialog();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    public void onConnectError() {
    }

    @Override
    public void onServiceReady(TandemService service) {
        startSession();
    }

    @Override
    public void stopListening() {
        Logger.debug(TAG, Logger.callerMethodName());
        g fragmentVoice = (g) f().a(MailReplyFragment.class.getName());
        if(fragmentVoice != null){
            fragmentVoice.b();
        }
        finish();
    }

    @Override
    public String getSubject() {
        String name = null;

        try {
            name = getService().getSmsManager().getName();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return name;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requests transient focus on the music stream with a listener that ignores focus changes. The
     * result of the request is not used, and the method always returns true. The listener is kept
     * in focusListener so that abandonAudioFocus releases the same registration.
     */
    private boolean requestAudioFocus() {
        Context context = getApplicationContext();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        int result = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Do nothing.
        }

        return true;
    }

    /**
     * Acquired in onResume and released and cleared in onPause, so onPause relies on onResume
     * having set it.
     */
    private PowerManager.WakeLock wakeLock = null;
    AudioManager.OnAudioFocusChangeListener focusListener = null;

    private boolean abandonAudioFocus() {
        boolean retval = true;
        Context context = getApplicationContext();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(focusListener);
        return retval;
    }

    /**
     * Reads the setting whose key and default come from string resources. One stored value turns
     * auto-read off, and every other value, including the default, turns it on.
     */
    private boolean isAutoReadEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String defaultValue = getApplicationContext().getResources().getString(2131558635);
        String autoRead = pref.getString(getApplicationContext().getResources().getString(2131558638), getApplicationContext().getResources().getString(2131558635));
        if (autoRead.equals(getApplicationContext().getResources().getString(2131558637))){
            return true;
        }
        else if (autoRead.equals(getApplicationContext().getResources().getString(2131558636))){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Checks the four SMS and contacts permissions one by one. If any is missing, it asks for all
     * four with request code 1 on API 23 and later, and returns false so that showFragment queues
     * nothing.
     */
    private boolean checkPermissions() {
        if (false == PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_SMS}) ||
                false == PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}) ||
                false == PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.SEND_SMS}) ||
                false == PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_CONTACTS})) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(requiredPermissions, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replySent = false;

    }

    @Override
    protected void onDestroy() {
        replySent = false;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Releases the lock taken in onResume and drops the reference, so the next onResume
        // acquires a new one.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        wakeLock = null;

        boolean isScreenOff = DeviceStateUtil.isScreenOff(this.getApplicationContext());
        if(isScreenOff){
            this.finish();
        }

        // The activity is closing without a sent reply, or the screen is off. In that case the
        // voice manager is paused if the reply fragment exists, and isReady is called on the SMS
        // manager.
        if (((true == this.isFinishing()) && (false == replySent)) || (true == isScreenOff)){
            m fragmentManager;
            MailReplyFragment fragmentVoice;
            try {
                fragmentManager = f();
                fragmentVoice = (MailReplyFragment) fragmentManager.a(
                        MailReplyFragment.class.getName());
                if (fragmentVoice != null){
                    getService().getVoiceManager().pause();
                }
                getService().getSmsManager().isReady();
            }catch(NullPointerException e){/*NOP*/}
        } else {
            // When the activity stays alive in modes 1 or 3, the SMS manager is resumed and b() is
            // called on the reply fragment.
            switch(fragmentMode) {
                case 1:
                case 3:
                    m fragmentManager;
                    MailReplyFragment fragmentVoice;
                    fragmentManager = f();
                    fragmentVoice = (MailReplyFragment) fragmentManager.a(
                            MailReplyFragment.class.getName());
                    if (fragmentVoice != null) {
                        getService().getSmsManager().resume();
                        fragmentVoice.b();
                    }
                    break;
            }
        }
        // Audio focus and listeners are released on every pause, so startSession has to register
        // them again later.
        abandonAudioFocus();
        unregisterListeners();
        super.onPause();
    }

    @Override
    protected void onResume() {
        requestAudioFocus();
        super.onResume();

        // The wake lock uses full wake, acquire-causes-wakeup and on-after-release flags.
        int flag = (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
        wakeLock = DeviceStateUtil.acquireWakeLock(
                getApplicationContext(),
                getClass().getSimpleName(),
                true, flag, (long) 0);

        boolean isScreenOff = DeviceStateUtil.isScreenOff(this.getApplicationContext());
        // Closes again if the screen is still off after resuming.
        if(isScreenOff){
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // A denial under request code 1 posts the settings dialog. An empty result array,
                // such as from an interrupted request, shows nothing.
                if (grantResults.length > 0 && !PermissionUtil.allGranted(grantResults)){
                    // Some permissions were denied: show the settings dialog
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtil.showSettingsDialog(f(), "");
                        }
                    });
                }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("result_list_state_key", mailList);
        outState.putInt("fragment_state_key", fragmentMode);
        // the first-read delay is applied again after a restore
        outState.putBoolean("initial_read_state_key", false);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A non-null restored list makes startSession skip the intent extra, and the restored mode
        // picks which fragment it reopens.
        mailList = savedInstanceState.getStringArrayList("result_list_state_key");
        fragmentMode = savedInstanceState.getInt("fragment_state_key");
        initialReadDone = savedInstanceState.getBoolean("initial_read_state_key");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        this.finish();
    }
}
