/*
 * Hosts the screen that reads a message, a mail or a list, driven by a bound service and by
 * fragment callbacks. onResume binds the service with the handler, registers the head-unit
 * receiver and the phone listener, and takes a wake lock. A CONNECT message then requests audio
 * focus and, after a resource delay, attaches actionListener and calls showReadFragment, which
 * picks the fragment from the intent's read type once the required permissions are held.
 * Broadcasts and callbacks post numbered messages to the same handler: 2 shows the voice fragment,
 * 3 dismisses it, and 4 and 0 finish. onPause undoes each onResume step and finishes unless a
 * permission prompt is pending.
 */
package com.draratro.evc.app.launcher.textread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SessionManager;
import com.draratro.evc.app.launcher.AppControl;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.AudioUtils;
import com.draratro.evc.app.launcher.util.DeviceStateUtil;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.PermissionUtil;
import com.draratro.evc.app.launcher.util.ReceiverUtil;
import com.draratro.evc.app.launcher.voice.VoiceRecogFragment;

public class TandemTextReadActivity extends ActionBarFragmentActivity implements MailReadFragment2.MailReadCallback, ReadListFragment.ReadListCallback, VoiceRecogFragment.VoiceCallback {

    private final String tag = getClass().getSimpleName();
    /**
     * Either permission check sets this true when a permission is missing and false when all are
     * held, and a full grant also clears it. While it is true, showReadFragment and onPause do not
     * finish the activity, and the delayed CONNECT step does not call showReadFragment.
     */
    private boolean waitingForPermission = false;
    /**
     * Set only inside the runnable posted after a result that is not fully granted and never reset
     * in this instance. Once it is true, every read type yields no fragment.
     */
    private boolean permissionDenied = false;
    /**
     * Requested with code 1 when the SMS manager count is anything other than 2;
     * checkReadPermissions tests these same four entries one at a time.
     */
    private String[] readPermissions = {
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS"
    };

    /**
     * The four read permissions plus RECORD_AUDIO, required only when the SMS manager count is
     * exactly 2.
     */
    private String[] readPermissionsWithAudio = {
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS",
            "android.permission.RECORD_AUDIO"
    };

    /**
     * Bound in onResume with handler and unbound in onPause; calls through it elsewhere sit inside
     * NullPointerException catches.
     */
    private TandemServiceConnection serviceHolder = new TandemServiceConnection();
    /**
     * Turns the head-unit status broadcast into handler messages: an explicit disconnect or a
     * missing extra posts 0, which finishes the activity, and a connect posts 1. Any other extra
     * value posts nothing.
     */
    private BroadcastReceiver connectStatusReceiver = new BroadcastReceiver()
    {
		public void onReceive(Context context, Intent intent)
		{
            if (intent.getAction().equals("com.draratro.evc.app.launcher.HU ConnectStatus"))
            {
                String hu_connect = intent.getStringExtra("com.draratro.evc.app.launcher.HU ConnectEx");
                if (hu_connect != null)
                {
                    if (hu_connect.equals("com.draratro.evc.app.launcher.HU Disconnect"))
                    {
                        handler.obtainMessage(0).sendToTarget();
                    }
                    else if (hu_connect.equals("com.draratro.evc.app.launcher.HU Connect"))
                    {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
                else
                {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
		}

    };

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * activity. Service, broadcast and fragment events all funnel through here, and a
     * NullPointerException in any case is swallowed, leaving that step undone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug(
                    tag,
                    Thread.currentThread().getStackTrace()[2].getMethodName() + " What:"
                            + Integer.toString(msg.what)
            );
            try {
                switch (msg.what) {
                    // Audio focus is requested at once, but attaching actionListener and starting
                    // to read wait for the reading_start_delay resource, in milliseconds.
                    case TandemServiceConnection.ServiceState.CONNECT:
                        requestAudioFocus();
                        this.postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                try
                                {
                                	// If the launcher listener is not available, the catch below
                                	// skips both the attach and showReadFragment for this connect.
                                	serviceHolder.getLauncherListener().setHandler(actionListener);


                                    // While a prompt is pending, reading does not start from
                                    // here. A full grant clears the wait, so the next resume
                                    // starts reading.
                                    if (!waitingForPermission && !permissionDenied) {
                                        showReadFragment();
                                    }
                                } catch(final NullPointerException e) {}
                            }
                        }, getResources().getInteger(R.integer.reading_start_delay));
                        break;
                    // Posted by onRequestBody. The voice fragment is added under its class name,
                    // which is the key that case 3 and onCancel use to find it again.
                    case 2:
                        ((VoiceRecogFragment) createVoiceFragment()).a(f(),
                                VoiceRecogFragment.class.getName());
                        break;
                    // Posted by onAccept; a missing voice fragment only skips the b() call, and
                    // f().c() still runs.
                    case 3: {
                        VoiceRecogFragment voiceFragment = (VoiceRecogFragment) f().a(
                                VoiceRecogFragment.class.getName());
                        if (voiceFragment != null) {
                            voiceFragment.b();
                        }
                        f().c();
                        break;
                    }
                    // Posted by onListFinished and by onCancel.
                    case 4:
                        finish();
                        break;
                    // head unit disconnected
                    case 0:
                        Logger.debug(tag, "HU DisConnect Finish()");
                        finish();
                        break;
                    default:
                        break;
                }
            } catch(final NullPointerException e) {
            }
        }
    };

    /**
     * Attached after the start delay and removed in onPause. It finishes the activity only when
     * the intent carries the book action together with a non-empty application class; any other
     * action is ignored.
     */
    AppEventHandler actionListener = new AppEventHandler()
    {
		@Override
		public void process(Intent intent)
		{
            Logger.debug(tag, Logger.callerMethodName());

            String app_action =
                    intent.getStringExtra("TANDEM_APPLICATION_ACTION");
            // Application起動
            if (!TextUtils.isEmpty(app_action)) {
                if (app_action.equals("com.draratro.evc.app.launcher.action.book")) {
                    String app_class = intent.getStringExtra("TANDEM_APPLICATION_CLASS");
                    if (!TextUtils.isEmpty(app_class)) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Created fresh in each onResume and set to null in onPause; its callback only logs the call
     * state.
     */
    private PhoneStateListener phoneStateListener = null;

    /**
     * Acquired in onResume and released in onPause, which dereferences it and so depends on
     * onResume having run first.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Replaced on every requestAudioFocus call, so abandonAudioFocus passes the instance created
     * most recently, or null if no CONNECT has arrived.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = null;

    /**
     * The listener ignores every focus change; the only caller discards the returned result.
     */
    private boolean requestAudioFocus()
    {
        Logger.debug(tag, Logger.callerMethodName());
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
            @Override
            public void onAudioFocusChange( int focusChange )
            {
            }

        };
        return AudioUtils.requestAudioFocus(getApplicationContext(), audioFocusListener);
    }

    private boolean abandonAudioFocus()
    {
        Logger.debug(tag, Logger.callerMethodName());
        return AudioUtils.abandonAudioFocus(getApplicationContext(), audioFocusListener);
    }

    /**
     * Queried by createSmsReadFragment when the sender is empty.
     */
    private final Uri smsUri = Uri.parse("content://sms/");

    /**
     * Chooses the fragment from the tandem_text_read_type extra: 1 is the SMS reader, 2 the mail
     * reader and 3 the list, while any other value, including the default 0 for a missing extra,
     * yields false. Each type first requires that no earlier request was denied, then checks four
     * permissions, or five when the SMS manager count is 2. For example, type 2 with count 2 and
     * RECORD_AUDIO missing requests five permissions, sets waitingForPermission and returns false
     * without finishing. A NullPointerException returns false and skips the finish.
     */
    private boolean showReadFragment() {
        boolean readStarted;

    	try {
            switch (getIntent().getIntExtra(
                    "tandem_text_read_type",
                    0)) {
            case 1:
                if (!permissionDenied) {
                    // Only a count of exactly 2 adds RECORD_AUDIO to the required set; the same
                    // test repeats in cases 2 and 3.
                    if (2 == serviceHolder.getService().getSmsManager().getCount()) {
                        if (checkReadPermissionsWithAudio()) {
                            r transaction = f().a();
                            // The SMS reader is tagged with MailReadFragment2's class name, while
                            // case 2 tags the mail reader with MailReadFragment's name.
                            transaction.b(
                                    R.id.activity_tandem_text_read,
                                    createSmsReadFragment(),
                                    MailReadFragment2.class.getName());
                            // fragment open transition
                            transaction.a(4097);
                            transaction.c();
                            readStarted = true;
                        } else {
                            readStarted = false;
                        }

                    } else {
                        if (checkReadPermissions()) {
                            r transaction = f().a();
                            transaction.b(
                                    R.id.activity_tandem_text_read,
                                    createSmsReadFragment(),
                                    MailReadFragment2.class.getName());
                            transaction.a(4097);
                            transaction.c();
                            readStarted = true;
                        } else {
                            readStarted = false;
                        }
                    }
                } else {
                    readStarted = false;
                }
                break;
            case 2:
                if (!permissionDenied) {
                    if (2 == serviceHolder.getService().getSmsManager().getCount()) {
                        if (checkReadPermissionsWithAudio()) {
                            r transaction = f().a();
                            transaction.b(
                                    R.id.activity_tandem_text_read,
                                    createMailReadFragment(),
                                    MailReadFragment.class.getName());
                            transaction.a(4097);
                            transaction.c();
                            readStarted = true;
                        } else {
                            readStarted = false;
                        }

                    } else {
                        if (checkReadPermissions()) {
                            r transaction = f().a();
                            transaction.b(
                                    R.id.activity_tandem_text_read,
                                    createMailReadFragment(),
                                    MailReadFragment.class.getName());
                            transaction.a(4097);
                            transaction.c();
                            readStarted = true;
                        } else {
                            readStarted = false;
                        }
                    }
                } else {
                    readStarted = false;
                }
                break;
            case 3:
                if (!permissionDenied) {
                    if (2 == serviceHolder.getService().getSmsManager().getCount()) {
                        if (checkReadPermissionsWithAudio()) {
                            r transaction = f().a();
                            transaction.b(R.id.activity_tandem_text_read,
                                    createReadListFragment(),
                                    ReadListFragment.class.getName());
                            transaction.a(4097);
                            transaction.c();
                            readStarted = true;
                        } else {
                            readStarted = false;
                        }


                    } else {
                        if (checkReadPermissions()) {
                            r transaction = f().a();
                            transaction.b(R.id.activity_tandem_text_read,
                                    createReadListFragment(),
                                    ReadListFragment.class.getName());
                            transaction.a(4097);
                            transaction.c();
                            readStarted = true;
                        } else {
                            readStarted = false;
                        }
                    }
                } else {
                    readStarted = false;
                }
                break;
            default:
                readStarted = false;
            }
            // The permission check just made has already set waitingForPermission, so a pending
            // prompt keeps the activity open to receive its result.
            if (!readStarted && !waitingForPermission) {
                this.finish();
            }
    	} catch (NullPointerException e) {
    		e.printStackTrace();
    		readStarted = false;
    	}
        return readStarted;
    }

    /**
     * Arguments come from the SMS manager's current info, with empty strings when it is null. The
     * body flag is set to true on every call, and the subject key is left out when the subtitle is
     * empty or null.
     */
    private h createMailReadFragment() {
        h fragment = new MailReadFragment();
        Bundle args = new Bundle();
        final AppControl.LauncherInfo info = getTandemService().getSmsManager().getInfo();
        String from = "";
        String body = "";
        String subject = "";
        if (info != null) {
            from = info.getDetail();
            body = info.getSummary();
            subject = info.getSubtitle();
        }
        args.putBoolean("mail_read_body_authorize", true);
        args.putString("mail_read_from", from);
        args.putString("mail_read_body", body);
        if (!TextUtils.isEmpty(subject)) {
            args.putString("mail_read_subject", subject);
        }

        fragment.g(args);
        return fragment;
    }

    /**
     * Unlike the mail variant, the subject is stored whenever it is non-null, including an empty
     * string, which is also what is stored when info is null.
     */
    private h createSmsReadFragment() {
        h fragment = new MailReadFragment2();
        Bundle args = new Bundle();
        String from = "";
        String body = "";
        String subject = "";

        final AppControl.LauncherInfo info = getTandemService().getSmsManager().getInfo();
        if (info != null) {
            from = info.getDetail();
            body = info.getSummary();
            subject = info.getSubtitle();
        }

        // Only an empty sender adds the body flag; with a sender present, the arguments carry no
        // body flag at all.
        if (TextUtils.isEmpty(from)) {
            Cursor cursor = managedQuery(smsUri, null, null, null, null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                }
            }
            args.putBoolean("mail_read_body_authorize", true);
        }
        args.putString("mail_read_from", from);
        args.putString("mail_read_body", body);
        if (subject != null) {
            args.putString("mail_read_subject", subject);
        }

        fragment.g(args);
        return fragment;
    }

    /**
     * Passes the intent's UPDATE_SMARTEXTRA_EVENT list through under read_list_key; a missing
     * extra puts null into the arguments.
     */
    private h createReadListFragment() {
        h fragment = new ReadListFragment();
        Bundle args = new Bundle();
        ArrayList<? extends Parcelable> mails = getIntent()
                .getParcelableArrayListExtra(
                        "UPDATE_SMARTEXTRA_EVENT");
        args.putParcelableArrayList("read_list_key", mails);
        fragment.g(args);
        return fragment;
    }

    /**
     * Expects getInfo to be non-null. A null throws here, and the catch in handleMessage
     * swallows it, so no voice fragment appears.
     */
    private h createVoiceFragment() {
        h fragment = new VoiceRecogFragment();
        Bundle args = new Bundle();
        args.putString("tandem_from_string",
                getTandemService().getSmsManager().getInfo().getDetail());
        fragment.g(args);
        return fragment;
    }

    /**
     * The listener is kept in the field so that unregisterPhoneStateListener can pass the same
     * instance with LISTEN_NONE.
     */
    private void registerPhoneStateListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Logger.debug(tag,
                        Logger.callerMethodName() + Integer.toString(state));
            }
        };

        TelephonyManager tm = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Pairs with registerPhoneStateListener: onResume registers and onPause calls this, which
     * clears the field afterwards.
     */
    private void unregisterPhoneStateListener() {
        TelephonyManager tm = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
    }

    /**
     * Each permission is tested separately, and any missing one triggers a request for all four
     * with code 1. On API levels below 23 it only sets waitingForPermission and returns false.
     * Every call rewrites waitingForPermission, so the latest check decides it.
     */
    private boolean checkReadPermissions()
    {
        boolean retVal;
        if (!PermissionUtil.hasPermissions(this, new String[] { "android.permission.READ_SMS" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.RECEIVE_SMS" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.READ_PHONE_STATE" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.READ_CONTACTS" }))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
              requestPermissions(readPermissions,1);
            }

            waitingForPermission = true;
            retVal = false;
        }
        else
        {
            waitingForPermission = false;
            retVal = true;
        }

        return retVal;
    }


    /**
     * Same as checkReadPermissions with RECORD_AUDIO added to both the test and the request; both
     * use code 1, which onRequestPermissionsResult treats identically.
     */
    private boolean checkReadPermissionsWithAudio()
    {
        boolean retVal;
        if (!PermissionUtil.hasPermissions(this, new String[] { "android.permission.READ_SMS" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.RECEIVE_SMS" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.READ_PHONE_STATE" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.READ_CONTACTS" })||!PermissionUtil.hasPermissions(this, new String[] { "android.permission.RECORD_AUDIO" }))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                requestPermissions(readPermissionsWithAudio,1);
            }

            waitingForPermission = true;
            retVal = false;
        }
        else
        {
            waitingForPermission = false;
            retVal = true;
        }

        return retVal;
    }

    /**
     * Routed through the handler so the voice fragment is shown in message order, by case 2.
     */
    @Override
    public void onRequestBody() {
        Logger.debug(tag, Logger.callerMethodName());
        handler.obtainMessage(2).sendToTarget();
    }

    /**
     * Finishes directly, without going through the handler.
     */
    @Override
    public void onReadDone() {
        finish();
    }

    @Override
    public void onListFinished() {
        handler.obtainMessage(4).sendToTarget();
    }

    @Override
    public void onAccept() {
        handler.obtainMessage(3).sendToTarget();
    }

    /**
     * Does the same dismissal as case 3 synchronously, then posts 4, so the activity finishes
     * after this returns.
     */
    @Override
    public void onCancel() {
        VoiceRecogFragment voiceFragment = (VoiceRecogFragment) f().a(
                VoiceRecogFragment.class.getName());
        if (voiceFragment != null) {
            voiceFragment.b();
        }
        f().c();
        handler.obtainMessage(4).sendToTarget();
    }

    public TandemService getTandemService() {
        return serviceHolder.getService();
    }

    /**
     * finish follows even when super has already handled the press, so back closes the activity
     * rather than only stepping back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * The speaker is turned off here; onPause turns it back on only when the session has
     * navigation selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(tag, Logger.callerMethodName());
        setContentView(R.layout.activity_tandem_text_read);
        AudioUtils.disableSpeaker(getApplicationContext());
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes onResume in this order: wake lock, audio focus, phone listener, action listener,
     * service binding and receiver, with catches around the parts that may throw. The activity
     * then finishes unless a permission prompt is pending, because showing that prompt also pauses
     * this activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        Logger.debug(tag, Logger.callerMethodName());
        abandonAudioFocus();
        unregisterPhoneStateListener();
        
        try
        {
            serviceHolder.getLauncherListener().removeHandler(actionListener);
        }
        catch (final NullPointerException e)
        {

        }

    	try
    	{
        	serviceHolder.unbind( getApplicationContext() );
    	}
    	catch( NullPointerException exception )
    	{

    	}

        try {
            unregisterReceiver(connectStatusReceiver);
        } catch (IllegalArgumentException e) { }

        try {
            // A NullPointerException from the session lookup only skips re-enabling the speaker.
            if (SessionManager.getInstance().getSession().isSelectedNavigation()) {
                AudioUtils.enableSpeaker(getApplicationContext());
            }
        } catch (NullPointerException e) {
        }

        if (!waitingForPermission) {
            this.finish();
        }
    }

    /**
     * Only request code 1 is handled, and an empty result array changes nothing. A partial grant
     * posts the settings dialog and sets permissionDenied in the posted runnable, leaving
     * waitingForPermission true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if(!PermissionUtil.allGranted(grantResults)) {
                    // Deferred to a later message, so the dialog is shown after this callback
                    // returns. A full grant only clears waitingForPermission.
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PermissionUtil.showSettingsDialog(TandemTextReadActivity.this.f(),"");
                            permissionDenied=true;
                        }
            		});
                } else {
                    waitingForPermission = false;
                }
            }
        }
    }


    /**
     * Registers the phone listener and the head-unit receiver, binds the service with handler so
     * that its CONNECT message starts reading, and takes a wake lock with FULL_WAKE_LOCK,
     * ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE; onPause releases each of these.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(tag, Logger.callerMethodName());
        registerPhoneStateListener();
        
        IntentFilter connectFilter = new IntentFilter("com.draratro.evc.app.launcher.HU ConnectStatus");
        ReceiverUtil.registerAppReceiver(this, connectStatusReceiver, connectFilter);

        serviceHolder.bind( getApplicationContext(), handler);
        wakeLock = DeviceStateUtil.acquireWakeLock(getApplicationContext(), getClass().getSimpleName(), true /* screenOn */,
        		   PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, 0L);
    }

    /**
     * Every touch that reaches the activity cancels: the voice fragment is closed and message 4
     * finishes the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onCancel();
        return true;
    }

    /*
     * Closes the voice recognition dialog when the user leaves the screen.
     */
    @Override
    protected void onUserLeaveHint() {
        Logger.debugCurrentMethod();
        // pop up to and including the voice recognition fragment
        f().a(VoiceRecogFragment.class.getName(), 1);
        super.onUserLeaveHint();
    }
}
