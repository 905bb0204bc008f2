/*
 * Reads aloud a queue of SmartExtraEvent items stored under read_list_key, one item at a time,
 * over a TandemServiceConnection. y() takes the list, shows the first item's image and name, and
 * binds the connection with handler; the CONNECT message then registers the listeners. A
 * SetModePacket with mode 16 speaks the current item. Connection codes come back as handler
 * messages 0 (step done) and 1 (next step), which move state through the STEP_ constants until
 * showNextItem finds the queue empty. The end, a cancel or code 17 is reported through
 * ReadListCallback.onListFinished.
 */
package com.draratro.evc.app.launcher.textread;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.evc.app.launcher.ConnectionManager;
import com.draratro.evc.app.launcher.CountEventHandler;
import com.draratro.evc.app.launcher.PanelEventHandler;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SetModePacket;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.smartconnect.SmartExtraEvent;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Reads a queue of SmartExtraEvent entries one by one. For each item: the display name (STEP_SUBJECT),
 * then the title (STEP_BODY), then the message (STEP_ITEM), then the next item is taken.
 */
public class ReadListFragment extends h {
    
    private final String TAG = toString();
    
    public interface ReadListCallback {
        void onListFinished();
    }
    
    /**
     * Each odd step means a request was sent and the even step after it means that request
     * finished; message 0 only moves odd to even, and message 1 acts only on the even steps above
     * zero.
     */
    private final int STEP_NONE = 0;
    private final int STEP_SUBJECT = 1;
    private final int STEP_SUBJECT_DONE = 2;
    private final int STEP_BODY = 3;
    private final int STEP_BODY_DONE = 4;
    private final int STEP_ITEM = 5;
    private final int STEP_ITEM_DONE = 6;
    
    private final int MODE_DEFAULT = 0;
    private final int MODE_ALT = 1;
    
    private int state;
    private TandemServiceConnection speechManager;
    private PanelEventHandler ttsListener;
    private CountEventHandler stateListener;
    private TandemService.Listener commandListener;
    private ReadListCallback callback;
    /**
     * Filled from k() in y(); showNextItem removes from the front, so it holds only the items not
     * yet shown.
     */
    private ArrayList<SmartExtraEvent> items;
    /**
     * The item currently shown and read; speakItem, readItemTitle and readItemMessage all take
     * their text from it.
     */
    private SmartExtraEvent currentItem;
    public Handler handler;
    
    public ReadListFragment() {
        this.state = this.STEP_NONE;
        this.speechManager = new TandemServiceConnection();
        this.callback = null;
        this.items = null;
        this.currentItem = null;
        // The no-argument Handler uses the Looper of the thread that constructs the fragment, so
        // listener codes and the posted read requests all run in order on that thread; a
        // NullPointerException while handling a message is swallowed.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 0: {
                            // Message 0 only records that the pending request finished; a state
                            // that is even or STEP_NONE is left as it is.
                            if (ReadListFragment.this.state == STEP_SUBJECT) {
                                ReadListFragment.this.state = STEP_SUBJECT_DONE;
                                
                            } else if (ReadListFragment.this.state == STEP_BODY) {
                                ReadListFragment.this.state = STEP_BODY_DONE;
                                
                            } else if (ReadListFragment.this.state == STEP_ITEM) {
                                ReadListFragment.this.state = STEP_ITEM_DONE;
                                
                            }
                            
                            break;
                        }
                        // Message 1 starts the request after the finished one: the title after the
                        // display name, the message after the title, and after the message the
                        // next item is popped and, if there is one, spoken starting with its name.
                        // For example, after the last item's message showNextItem finds the list
                        // empty, calls notifyFinished and returns false, so nothing more is
                        // spoken.
                        case 1: {
                            if (ReadListFragment.this.state == STEP_SUBJECT_DONE) {
                                ReadListFragment.this.readItemTitle();
                                
                            } else if (ReadListFragment.this.state == STEP_BODY_DONE) {
                                ReadListFragment.this.readItemMessage();
                                
                            } else if (ReadListFragment.this.state == STEP_ITEM_DONE) {
                                // Reset before showNextItem so that when the queue is empty the
                                // state stays at STEP_NONE, and later codes 19 and 20 do nothing.
                                ReadListFragment.this.state = STEP_NONE;
                                if (true == ReadListFragment.this.showNextItem()) {
                                    // The port for items after the first comes from a different
                                    // resource than the one the mode 16 packet uses.
                                    ReadListFragment.this.speakItem(ReadListFragment.this.o().getInteger(2131296271));
                                }
                                
                            }
                            
                            break;
                        }
                        // Listeners are created and attached only once the bound connection
                        // reports CONNECT.
                        case TandemServiceConnection.ServiceState.CONNECT: {
                            ReadListFragment.this.registerListeners();
                            
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    
                } catch (NullPointerException e) {
                }
            }
        };
    }
    
    /**
     * Binds with the given handler so the connection can deliver CONNECT to it; if a
     * NullPointerException is ignored here, no listeners are registered.
     */
    private void registerHandler(Handler handler) {
        try {
            this.speechManager.bind(this.getContext(), handler);
            
        } catch (NullPointerException e) {
        }
    }
    
    private void releaseSession() {
        try {
            this.speechManager.unbind(this.getContext());
            
        } catch (NullPointerException e) {
        }
    }
    
    /**
     * Creates all three listeners and attaches them to the service, the connection manager and the
     * app control, then starts the launcher listener; the fields it sets are the keys
     * unregisterListeners removes.
     */
    private void registerListeners() {
        this.commandListener = new TandemService.Listener() {
            @Override
            public void onPacket(Object data) {
                try {
                    // Mode 16 speaks the current item from its display name; other modes are
                    // ignored, and data that is not a SetModePacket is only logged.
                    if (((SetModePacket) data).getMode() == 16) {
                        speakItem(ReadListFragment.this.o().getInteger(2131296270));
                        
                    } else {
                        return;
                    }
                    
                } catch (ClassCastException e) {
                    Logger.debug(ReadListFragment.this.TAG, "CB_COMMAND_SPEECH_INT_REQ Cast Error ");
                    
                }
            }
        };
        
        this.stateListener = new CountEventHandler() {
            @Override
            public void process(Integer index) {
                Logger.debug(ReadListFragment.this.TAG, Logger.callerMethodName() + " State : 0x" + Integer.toHexString(index));
                
                // Code 19 becomes message 1 and codes 20, 21 and 23 become message 0; code 17 ends
                // the list directly without going through the handler.
                switch (index) {
                    case 19: {
                        ReadListFragment.this.handler.sendEmptyMessage(1);
                        break;
                    }
                    case 20:
                    case 21:
                    case 23: {
                        ReadListFragment.this.handler.sendEmptyMessage(0);
                        break;
                    }
                    case 17: {
                        notifyFinished();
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
                        // A request from the app control jumps to the current item's message,
                        // skipping the name and title, and sets STEP_ITEM from whatever step it
                        // was in.
                        readItemMessage();
                    }
                });
            }

            @Override
            public void onCancel() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A cancel ends the whole list, not only the current item.
                            ReadListFragment.this.notifyFinished();
                            
                        } catch (NullPointerException e) {
                        }
                    }
                });
            }
        };
        
        this.getSpeechManager().getService().addListener(this.commandListener);
        this.getSpeechManager().getConnectionManager().addListener(this.stateListener);
        this.getSpeechManager().getAppControl().addListener(this.ttsListener);
        this.getSpeechManager().getLauncherListener().start();
    }
    
    /**
     * stop() runs before the listeners are detached. Each call has its own catch so one
     * missing component does not skip the rest. The fields are nulled only after all removals,
     * since they are the removal keys.
     */
    private void unregisterListeners() {
        try {
            this.getSpeechManager().getLauncherListener().stop();
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        try {
            this.getSpeechManager().getAppControl().removeListener(this.ttsListener);
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        try {
            this.getSpeechManager().getService().removeListener(this.commandListener);
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        try {
            this.getSpeechManager().getConnectionManager().removeListener(this.stateListener);
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        this.ttsListener = null;
        this.commandListener = null;
        this.stateListener = null;
    }
    
    /**
     * Pops the first queued item into currentItem and shows it. When the queue is empty it reports
     * the end and returns false. items must be non-null, which y() checks before the first call.
     */
    private boolean showNextItem() {
        boolean result = false;
        
        if (items.size() == 0) {
            this.notifyFinished();
            
        } else {
            this.currentItem = items.get(0);
            // remove(Object) drops the first element equal to the item just taken from index 0.
            items.remove(this.currentItem);
            
            // Only items with a profile image URI change the thumbnail; otherwise the view keeps
            // whatever it showed before, as it also does when decoding gives null.
            if (!TextUtils.isEmpty(this.currentItem.profileImageUri)) {
                
                ImageView imageView = (ImageView) this.x().findViewById(R.id.thumbnail);
                Bitmap bm = null;
                try {
                    bm = BitmapFactory.decodeStream(this.getContext().getContentResolver().openInputStream(Uri.parse(this.currentItem.profileImageUri)));
                    if (bm != null) {
                        // DENSITY_NONE makes the bitmap draw at its pixel size without density
                        // scaling.
                        bm.setDensity(Bitmap.DENSITY_NONE);
                        imageView.setImageBitmap(bm);
                    }
                    
                } catch (FileNotFoundException e) {
                    // A missing file is only logged; the name is still shown and true is returned.
                    e.printStackTrace();
                }
            }
            
            TextView textView = (TextView) this.x().findViewById(R.id.from);
            
            textView.setText(this.currentItem.displayName);
            
            result = true;
            
        }
        
        return result;
    }
    
    /**
     * Posted to the handler, so it runs after the message being handled. It speaks the title, or
     * the contact name found for it, with timeout 0; with an empty title the address is left at
     * the request's default. The state moves to STEP_BODY before connect so the next codes finish
     * that step. Any exception is swallowed, and one thrown before that point leaves the state
     * unchanged.
     */
    private void readItemTitle() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(ReadListFragment.this.TAG, Logger.callerMethodName());
                    
                    ConnectionManager.ConnectRequest req = new ConnectionManager.ConnectRequest();
                    req.port = ReadListFragment.this.o().getInteger(2131296268);
                    req.timeout = 0;
                    
                    if (!TextUtils.isEmpty(ReadListFragment.this.currentItem.title)) {
                        
                        String from = ReadListFragment.this.currentItem.title;
                        
                        req.address = ReadListFragment.this.lookupContactName(from);
                        
                        if (TextUtils.isEmpty(req.address)) {
                            req.address = from;
                        }
                    }
                    
                    ReadListFragment.this.state = STEP_BODY;
                    
                    ReadListFragment.this.getSpeechManager().getConnectionManager().connect(ReadListFragment.this.getContext(), req);
                    
                } catch (Exception e) {
                }
            }
        });
    }
    
    /**
     * Speaks currentItem.message on the same port resource as the title, but with a timeout from
     * another resource, and sets STEP_ITEM before connect; it is posted to the handler like the
     * other read requests.
     */
    private void readItemMessage() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(ReadListFragment.this.TAG, Logger.callerMethodName());
                    
                    ConnectionManager.ConnectRequest req = new ConnectionManager.ConnectRequest();
                    req.port = ReadListFragment.this.o().getInteger(2131296268);
                    req.timeout = ReadListFragment.this.o().getInteger(2131296269);
                    req.address = ReadListFragment.this.currentItem.message;
                    
                    ReadListFragment.this.state = STEP_ITEM;
                    
                    ReadListFragment.this.getSpeechManager().getConnectionManager().connect(ReadListFragment.this.getContext(), req);
                    
                } catch (Exception e) {
                }
            }
        });
    }
    
    private void cancelSpeech() {
        Logger.debug(this.TAG, Logger.callerMethodName());
        try {
            if (this.state != STEP_NONE) {
                Logger.debug(this.TAG, Logger.callerMethodName());
                
                this.getSpeechManager().getConnectionManager().isConnected();
            }
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Queries ContactsContract.PhoneLookup for the given text and returns the first DISPLAY_NAME
     * in ascending order; no match gives a count of 0 and null, and a null cursor is caught and
     * also gives null.
     */
    private String lookupContactName(String number) {
        String result = null;
        
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor c = this.getContext().getContentResolver().query(uri, null, null, null, "display_name ASC");
            c.moveToFirst();
            
            int index = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            
            if (c.getCount() != 0) {
                result = c.getString(index);
            }
            
            c.close();
            
        } catch (NullPointerException e) {
        }
        
        return result;
    }
    
    /**
     * Reports the end of the list, and is reached from an empty queue, code 17, a cancel, a busy
     * call state and an empty list in y(); a null callback is ignored.
     */
    private void notifyFinished() {
        try {
            this.callback.onListFinished();
            
        } catch (NullPointerException e) {
        }
    }
    
    /**
     * Starts an item with its display name on the given port with timeout 0. Before connecting it
     * sets launcher status 1 and shows a message whose type is the item's noticeType when that is
     * 1 to 5 and 0 otherwise (for example, noticeType 7 gives 0). State becomes STEP_SUBJECT, so
     * the following codes walk through the title and message.
     */
    private void speakItem(final int port) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(ReadListFragment.this.TAG, Logger.callerMethodName());
                    
                    ConnectionManager.ConnectRequest req = new ConnectionManager.ConnectRequest();
                    req.port = port;
                    req.timeout = 0;
                    req.address = ReadListFragment.this.currentItem.displayName;
                    
                    // モード設定
                    ReadListFragment.this.getSpeechManager().getLauncherListener().setStatus(1);
                    
                    int speech = 0;
                    
                    switch (ReadListFragment.this.currentItem.noticeType) {
                        case 1: {
                            speech = 1;
                            break;
                        }
                        case 2: {
                            speech = 2;
                            break;
                        }
                        case 3: {
                            speech = 3;
                            break;
                        }
                        case 4: {
                            speech = 4;
                            break;
                        }
                        case 5: {
                            speech = 5;
                            break;
                        }
                        default: {
                            speech = 0;
                            break;
                        }
                    }
                    
                    if (ReadListFragment.this.currentItem.extensionName == null) {
                        ReadListFragment.this.currentItem.extensionName = ""; // 空文字を設定する
                    }
                    
                    // extensionName was turned from null to an empty string just above, so
                    // showMessage never receives null for it.
                    getSpeechManager().getLauncherListener().showMessage(speech, ReadListFragment.this.currentItem.extensionName);
                    
                    ReadListFragment.this.state = STEP_SUBJECT;
                    
                    ReadListFragment.this.getSpeechManager().getConnectionManager().connect(ReadListFragment.this.getContext(), req);
                    
                } catch (Exception e) {
                }
            }
        });
    }
    
    @Override
    public void A() {
        Logger.debug(this.TAG, Logger.callerMethodName());
        super.A();
    }
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(this.TAG, Logger.callerMethodName());
        return inflater.inflate(2131361876, container, false);
    }
    
    @Override
    public void a(Activity activity) {
        super.a(activity);
        
        try {
            // Left null when the activity does not implement ReadListCallback; notifyFinished then
            // does nothing.
            this.callback = (ReadListCallback)activity;
            
        } catch (ClassCastException e) {
        }
    }
    
    public Context getContext() {
        return this.n().getApplicationContext();
    }
    
    public TandemServiceConnection getSpeechManager() {
        return this.speechManager;
    }
    
    @Override
    public void y() {
        super.y();
        Logger.debug(this.TAG, Logger.callerMethodName());
        TelephonyManager manager = (TelephonyManager)this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        
        // A call that is not idle ends the list before anything is loaded or bound.
        if (TelephonyManager.CALL_STATE_IDLE != manager.getCallState()) {
            Logger.error(this.TAG, "can't do anything.");
            this.notifyFinished();
            return;
        }
        
        // 読み上げ
        this.items = this.k().getParcelableArrayList("read_list_key");
        
        // A missing or empty list is reported as finished at once, before binding, so no listeners
        // are registered.
        if ((this.items == null) || (this.items.size() == 0)) {
            this.notifyFinished();
            return;
        }
        
        // Only logs each non-empty field of every item; nothing is changed.
        for (SmartExtraEvent item : this.items) {
            Logger.debug(this.TAG, "=========================");
            
            if (!TextUtils.isEmpty(item.title)) {
                Logger.debug(this.TAG, "title: " + item.title);
            }
            
            if (!TextUtils.isEmpty(item.message)) {
                Logger.debug(this.TAG, "message: " + item.message);
            }
            
            if (!TextUtils.isEmpty(item.displayName)) {
                Logger.debug(this.TAG, "displayName: " + item.displayName);
            }
        }
        
        // Pops and shows the first item now; speaking it waits for the mode 16 packet, which can
        // only arrive after CONNECT has registered the listeners.
        this.showNextItem();
        
        // Binding after the first item is popped means currentItem is already set when CONNECT
        // registers the listeners that read it.
        this.registerHandler(this.handler);
        
        // 画面操作を無効にする
        this.x().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 戻り値 true: 以降のイベントは処理されない
            }
        });
    }
    
    @Override
    public void z() {
        // unregisterListeners already clears the listener fields after removing them, so unbinding
        // the connection is the last step.
        super.z();
        Logger.debug(this.TAG, Logger.callerMethodName());
        
        this.cancelSpeech();
        
        this.unregisterListeners();
        
        this.releaseSession();
    }
}
