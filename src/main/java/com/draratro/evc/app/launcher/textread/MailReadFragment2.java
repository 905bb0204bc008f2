/*
 * Reads one mail aloud in three stages (sender, subject, body) over a TandemServiceConnection,
 * with the int field state as the step counter. Each stage builds a
 * ConnectionManager.ConnectRequest, records an index on the app control and a step in state, then
 * connects. Codes from the connection manager come back as handler messages: 0 marks the current
 * step finished and 1 starts the next one. y() binds the connection with the handler, and the
 * CONNECT message then creates and registers the listeners, while z() removes them and unbinds.
 * The sender stage starts when the command listener gets a SetModePacket with mode 16, and the end
 * is reported through MailReadCallback.onReadDone.
 */
package com.draratro.evc.app.launcher.textread;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.a.h;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.AppRemoteApplication;
import com.draratro.evc.app.launcher.ConnectionManager;
import com.draratro.evc.app.launcher.PanelEventHandler;
import com.draratro.evc.app.launcher.CountEventHandler;
import com.draratro.evc.app.launcher.SetModePacket;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.util.PermissionUtil;
import com.draratro.evc.app.launcher.util.StringUtil;
import com.draratro.evc.app.launcher.util.Logger;

public class MailReadFragment2 extends h {

    protected final String TAG = toString();

    public interface MailReadCallback {
        void onRequestBody();
        void onReadDone();
    }

    /**
     * Step values: 1 sender requested, 2 sender done, 6 subject requested, 7 subject done, 4 body
     * requested, 5 body done, and 0 before anything starts; only advanceState moves a requested
     * step to its done step, and advanceReadState acts only on the done steps 2, 5 and 7.
     */
    protected int state = 0;
    protected TandemServiceConnection speechManager = new TandemServiceConnection();
    protected PanelEventHandler ttsListener;
    protected CountEventHandler stateListener;
    protected TandemService.Listener commandListener;
    /**
     * Set in a(Activity) only when the activity implements MailReadCallback, otherwise it stays
     * null; stopReading and the cancel path catch the resulting NullPointerException and do
     * nothing.
     */
    private MailReadCallback callback = null;

    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment, so listener
     * callbacks that send messages here run their state changes on that thread; a
     * NullPointerException in any step is swallowed and the message is dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case 0: {
                        advanceState();
                        break;
                    }

                    case 1: {
                        advanceReadState();
                        break;
                    }

                    // The CONNECT state from TandemServiceConnection, delivered on the handler
                    // that registerHandler passes to bind; listeners are created only at this
                    // point.
                    case TandemServiceConnection.ServiceState.CONNECT: {
                        onReady();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
            catch (NullPointerException e) {
                return;
            }
        }
    };

    /**
     * Binds speechManager with the given handler so the connection can deliver CONNECT to it; if a
     * NullPointerException is ignored here, no CONNECT follows and no listeners are ever set up.
     */
    private void registerHandler(Handler handler) {
        try {
            this.speechManager.bind(getContext(), handler);
        }
        catch (NullPointerException e) {
        }
    }

    /**
     * Message 0 moves a requested step to its done step (1 to 2, 6 to 7, 4 to 5) without starting
     * anything, and any other state is left as it is, so a code 20, 21 or 23 outside a stage has
     * no effect.
     */
    private void advanceState() {
        if (this.state == 1) {
            this.state = 2;
        }
        else if (this.state == 6) {
            this.state = 7;
        }
        else if (this.state == 4) {
            this.state = 5;
        }
        else {
            return;
        }
    }

    private void releaseSession() {
        try {
            this.speechManager.unbind(getContext());
        }
        catch (NullPointerException e) {
        }
    }

    /**
     * Drops the listener references; this must run after unregisterListeners, which still needs
     * them as removal keys.
     */
    private void clearListeners() {
        this.ttsListener = null;
        this.commandListener = null;
        this.stateListener = null;
    }

    /**
     * True when the app control count is 2; readSubject and readBody use the result to choose
     * their port, and a missing component counts as false.
     */
    private boolean isBodyMode() {
        try {
            if (getSpeechManager().getAppControl().getCount() == 2) {
                return true;
            }
            return false;
        }
        catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * True when k() is null or holds no non-empty mail_read_subject; readFrom uses this to choose
     * between StringUtil.addSpaces(from) and the plain address.
     */
    private boolean isSubjectEmpty() {
        if (k() != null && !TextUtils.isEmpty(k().getString("mail_read_subject"))) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only if READ_CONTACTS is already held; otherwise, on API 23 and up, it calls a
     * with the permission and code 1 (the code the three-argument a override checks), and it still
     * returns false, so the current read uses the raw address.
     */
    private boolean checkContactsPermission() {
        boolean result = true;
        if (!PermissionUtil.hasPermissions(n(), new String[]{"android.permission.READ_CONTACTS"})) {
            if (Build.VERSION.SDK_INT >= 23) {
                a(new String[]{"android.permission.READ_CONTACTS"},1);
            }
            result = false;
        }
        return result;
    }

    /**
     * Queries ContactsContract.PhoneLookup for the address and returns the first display name in
     * ascending order; no match gives a count of 0 and null, and a null cursor is caught and also
     * gives null.
     */
    private String lookupContactName(String address) {
        String result = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, "display_name ASC");
            cursor.moveToFirst();
            int colIndex = cursor.getColumnIndex("display_name");
            if (cursor.getCount() != 0) {
                result = cursor.getString(colIndex);
            }
            cursor.close();
        }
        catch (NullPointerException e) {
        }
        return result;
    }

    @Override
    public void A() {
        Logger.debug(TAG, Logger.callerMethodName());
        super.A();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, Logger.callerMethodName());
        return inflater.inflate(2131361825, container, false);
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.a(requestCode, permissions, grantResults);
        // Reacts only to code 1 with a non-empty result; a denial posts the settings dialog to a
        // new Handler so it shows after this callback returns.
        if (requestCode == 1 && grantResults.length > 0) {
            if (PermissionUtil.allGranted(grantResults)) {
                return;
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    PermissionUtil.showSettingsDialog(MailReadFragment2.this.p(), "");
                }
            });
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            this.callback = (MailReadCallback) activity;
        }
        catch (ClassCastException e) {
        }
    }

    /**
     * Body stage: the port comes from an integer resource in alt mode and is 0 otherwise, and the
     * timeout comes from another resource; the text is mail_read_body, replaced by the literal
     * TEST when it is missing or empty.
     */
    protected void readBody(boolean isAltMode) {
        Logger.debug(TAG, Logger.callerMethodName());
        ConnectionManager.ConnectRequest ConnectReq = new ConnectionManager.ConnectRequest();
        if (isAltMode) {
            ConnectReq.port = o().getInteger(2131296259);
        }
        else {
            ConnectReq.port = 0;
        }
        ConnectReq.timeout = o().getInteger(2131296260);
        if (k() != null) {
            ConnectReq.address = k().getString("mail_read_body");
        }
        if (TextUtils.isEmpty(ConnectReq.address)) {
            ConnectReq.address = "TEST";
        }
        // Index 2 and state 4 are set before connect, so the completion codes for this request
        // advance the body step.
        getSpeechManager().getAppControl().setIndex(2);
        this.state = 4;
        getSpeechManager().getConnectionManager().connect(getContext(), ConnectReq);
    }

    /**
     * Falls back to AppRemoteApplication's context when n() is null, so callers still get a
     * context after n() is gone.
     */
    public Context getContext() {
        Activity activity = n();
        return activity == null ? AppRemoteApplication.getAppContext() : activity.getApplicationContext();
    }

    /**
     * Ends the read-out by telling the callback; a null callback is ignored.
     */
    protected void stopReading() {
        try {
            this.callback.onReadDone();
        }
        catch (NullPointerException e) {
        }
    }

    public TandemServiceConnection getSpeechManager() {
        return this.speechManager;
    }

    /**
     * Only builds the three listeners; onReady calls registerListeners right after to attach them.
     */
    protected void initListeners() {
        this.commandListener = new TandemService.Listener() {
            @Override
            public void onPacket(Object data) {
                try {
                    // A SetModePacket with mode 16 starts the sequence at the sender stage; other
                    // modes are ignored, and data of another type is only logged.
                    if (((SetModePacket) data).getMode() == 16) {
                        MailReadFragment2.this.readFrom();
                        return;
                    }
                    return;
                }
                catch (ClassCastException e) {
                    Logger.debug(MailReadFragment2.this.TAG, "CB_COMMAND_SPEECH_INT_REQ Cast Error ");
                    return;
                }
            }
        };
        this.stateListener = new CountEventHandler() {
            @Override
            public void process(Integer index) {
                Logger.debug(MailReadFragment2.this.TAG, Logger.callerMethodName() + " State : 0x" + Integer.toHexString(index.intValue()));
                // Code 19 becomes message 1 (start the next step), codes 20, 21 and 23 become
                // message 0 (mark the step done), and all other codes are ignored; going through
                // the handler keeps state changes on its thread.
                switch (index.intValue()) {
                    case 19: {
                        MailReadFragment2.this.handler.sendEmptyMessage(1);
                        break;
                    }
                    case 20:
                    case 21:
                    case 23: {
                        MailReadFragment2.this.handler.sendEmptyMessage(0);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        this.ttsListener = new PanelEventHandler() {
            @Override
            public void onRequest() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A request from the app control reads again from the subject stage, with
                        // the port chosen by isBodyMode.
                        MailReadFragment2.this.readSubject(MailReadFragment2.this.isBodyMode());
                    }
                });
            }

            @Override
            public void onCancel() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MailReadFragment2.this.callback.onReadDone();
                        }
                        catch (NullPointerException e) {
                        }
                    }
                });
            }
        };
    }

    /**
     * Resets the app control, then removes each listener from its source; every call has its own
     * catch, so one null component does not skip the rest.
     */
    protected void unregisterListeners() {
        try {
            getSpeechManager().getAppControl().reset();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            getSpeechManager().getAppControl().removeListener(this.ttsListener);
        }
        catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        try {
            getSpeechManager().getService().removeListener(this.commandListener);
        }
        catch (NullPointerException e3) {
            e3.printStackTrace();
        }
        try {
            getSpeechManager().getConnectionManager().removeListener(this.stateListener);
        }
        catch (NullPointerException e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Sender stage: the timeout comes from one resource when the count is 2 and another when it is
     * 1, and is left at the request's default for any other count.
     */
    protected void readFrom() {
        Logger.debug(TAG, Logger.callerMethodName());
        ConnectionManager.ConnectRequest ConnectReq = new ConnectionManager.ConnectRequest();
        String from = null;
        ConnectReq.port = o().getInteger(2131296264);
        if (2 == getSpeechManager().getAppControl().getCount()) {
            ConnectReq.timeout = o().getInteger(2131296260);
        }
        else if (1 == getSpeechManager().getAppControl().getCount()) {
            ConnectReq.timeout = o().getInteger(2131296259);
        }
        if (k() != null) {
            from = k().getString("mail_read_from");
        }
        // With no mail_read_from, both the spoken address and the shown text are empty.
        if (TextUtils.isEmpty(from)) {
            ConnectReq.address = "";
            from = "";
        }
        else {
            if (checkContactsPermission()) {
                ConnectReq.address = lookupContactName(from);
            }
            else {
                ConnectReq.address = "";
            }
            // No contact name: the raw address is spoken, through StringUtil.addSpaces when there
            // is no subject, and the raw address is shown. A name that is found is both spoken and
            // shown.
            if (TextUtils.isEmpty(ConnectReq.address)) {
                if (true == isSubjectEmpty()) {
                    ConnectReq.address = StringUtil.addSpaces(from);
                }
                else {
                    ConnectReq.address = from;
                }
            }
            else {
                from = ConnectReq.address;
            }
        }
        ((TextView) x().findViewById(2131230891)).setText(from);
        // Index 1 and state 1 are set before connect, as in the other stages.
        getSpeechManager().getAppControl().setIndex(1);
        this.state = 1;
        getSpeechManager().getConnectionManager().connect(getContext(), ConnectReq);
    }

    protected void cancelSpeech() {
        Logger.debug(TAG, Logger.callerMethodName());
        try {
            if (this.state != 0) {
                Logger.debug(TAG, Logger.callerMethodName());
                getSpeechManager().getConnectionManager().isConnected();
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 1 starts the stage after the one just finished. After the sender (2) with count 2,
     * the subject is read only if k() has mail_read_body_authorize set to true; otherwise the
     * callback's onRequestBody is called. With count 1 the subject follows directly, and any other
     * count ends reading. After the body (5) reading ends, after the subject (7) the body is read
     * in default mode, and other states are ignored.
     */
    protected void advanceReadState() {
        switch (this.state) {
            case 2: {
                if (2 == getSpeechManager().getAppControl().getCount()) {
                    try {
                        if (k().getBoolean("mail_read_body_authorize", false)) {
                            readSubject(isBodyMode());
                            return;
                        }
                    }
                    catch (NullPointerException e) {
                    }
                    this.callback.onRequestBody();
                    return;

                }
                if (1 == getSpeechManager().getAppControl().getCount()) {
                    readSubject(isBodyMode());
                    break;
                } else {
                    stopReading();
                    break;
                }
            }
            case 5: {
                stopReading();
                break;
            }
            case 7: {
                readBody(false);
                break;
            }
        }
    }
    /**
     * Subject stage: the port is chosen as in readBody, and the timeout comes from the same
     * resource the alt port uses.
     */
    protected void readSubject(boolean isAltMode) {
        Logger.debug(TAG, Logger.callerMethodName());
        ConnectionManager.ConnectRequest ConnectReq = new ConnectionManager.ConnectRequest();
        if (isAltMode) {
            ConnectReq.port = o().getInteger(2131296259);
        }
        else {
            ConnectReq.port = 0;
        }
        ConnectReq.timeout = o().getInteger(2131296259);
        if (k() != null) {
            ConnectReq.address = k().getString("mail_read_subject");
        }
        // A null subject (no k() or no key) skips straight to the body in the same mode, while an
        // empty string is replaced by TEST.
        if (TextUtils.isEmpty(ConnectReq.address)) {
            if (ConnectReq.address == null) {
                readBody(isAltMode);
                return;
            }
            ConnectReq.address = "TEST";
        }
        // Index 3 and state 6 are set before connect.
        getSpeechManager().getAppControl().setIndex(3);
        this.state = 6;
        getSpeechManager().getConnectionManager().connect(getContext(), ConnectReq);
    }

    /**
     * Handles CONNECT: creates and registers the listeners, then sends the subject or body request
     * again if state shows one was pending (6 or 4); in other states it waits for the next packet
     * or code.
     */
    protected void onReady() {
        initListeners();
        registerListeners();
        if (this.state == 6) {
            readSubject(isBodyMode());
        }
        else if (this.state == 4) {
            readBody(false);
        }

    }

    /**
     * initListeners must run first so these fields are set; after attaching them to the service,
     * the connection manager and the app control, it starts the launcher listener.
     */
    protected void registerListeners() {
        getSpeechManager().getService().addListener(this.commandListener);
        getSpeechManager().getConnectionManager().addListener(this.stateListener);
        getSpeechManager().getAppControl().addListener(this.ttsListener);
        getSpeechManager().getLauncherListener().start();
    }

    @Override
    public void y() {
        super.y();
        Logger.debug(TAG, Logger.callerMethodName());
        // A call state other than 0 (idle) ends the read-out through the callback at once; handler
        // binding and touch blocking still follow.
        if (((TelephonyManager) getContext().getSystemService("phone")).getCallState() != 0) {
            Logger.error(TAG, "can't do anything.");
            stopReading();
        }

        registerHandler(handler);
        // Consumes every touch on the view from x(), so nothing under it reacts while reading.
        x().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void z() {
        super.z();
        Logger.debug(TAG, Logger.callerMethodName());
        // Teardown runs the cancel check, removes the listeners, clears their references and then
        // unbinds, so the listeners are detached before the connection is released.
        cancelSpeech();
        unregisterListeners();
        clearListeners();
        releaseSession();
    }

}
