/*
 * Runs the phone screen: it inflates one layout, looks up its call, dialog, confirm, redial,
 * preset and busy sub-layouts, and shows or hides them according to the integer code held in a
 * CallState. Subclasses push data in through setState, setDialogInfo and showPreset, and every
 * button click is routed back to the overridable onKeyAction. Preset display uses a daemon timer:
 * a preset with neither name nor number first shows an empty panel, and one second later a task
 * posts to handler2, which swaps in the info panel and reapplies the state layouts unless a newer
 * preset update has bumped timerSequence. The view lookups in d must run before any state or
 * preset method, since those dereference the view fields without null checks.
 */
package com.draratro.evc.app.launcher.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.GlobalLayoutHelper;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CallFragment extends BaseLauncherFragment {
    /* Basic Objects */
    private final int clickIntervalMs = 3000;
    /**
     * Null until setState is called; while null, setDialogInfo only stores its argument and
     * isBookSource changes nothing.
     */
    private CallState state = null;
    /**
     * Read by updateDialog on its non-reset path; while null, that path leaves the layouts
     * untouched.
     */
    private DialogInfo dialogInfo = null;

    /* View Objects */
    private RelativeLayout callLayout = null;

    /* Dialog Layout */
    private RelativeLayout dialogLayout = null;
    private TextView dialogTitle = null;
    private TextView dialogMessage = null;

    /* Re-dial Layout */
    private LinearLayout redialLayout = null;
    private Button redialButton = null;
    private Button voiceDialButton = null;

    /* Preset Layout */
    private LinearLayout presetLayout = null;
    private ImageButton presetButton1 = null;
    private ImageButton presetButton2 = null;
    private ImageButton presetButton3 = null;
    private ImageButton presetButton4 = null;
    private ImageButton presetButton5 = null;
    private ImageButton presetButton6 = null;
    private LinearLayout spareLayout = null;

    /* Confirm Dialog Layout */
    private RelativeLayout confirmLayout = null;
    private RelativeLayout presetInfoLayout = null;
    private RelativeLayout emptyPresetLayout = null;
    private TextView presetNumber = null;
    private TextView presetNumberLabel = null;
    private TextView presetNameView = null;
    private TextView presetSubNameView = null;

    /* Busy Layout */
    private RelativeLayout busyLayout = null;

    /* Variables */
    private long lastVoiceDialTime = 0;

    /* Layout Listener */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Added to the action bar custom view's observer in y and removed in z. On every layout
        // pass it turns off long-click on the previous and next media buttons, each in its own try
        // so that a missing button does not stop the other.
        @Override
        public void onGlobalLayout() {
            try {
                n().findViewById(R.id.BluetoothPhone_View01_MediaButton_PrevButton)
                        .setLongClickable(false);
            } catch (NullPointerException e) {
            }
            try {
                n().findViewById(R.id.BluetoothPhone_View01_MediaButton_NextButton)
                        .setLongClickable(false);
            } catch (NullPointerException e) {
            }
        }
    };

    public CallFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds; the new layout is inflated with
        // attachToRoot false, so the returned view is not attached here.
        container.removeAllViews();
        final View view = inflater.inflate(R.layout.mode_phonebase, container, false);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void onKeyAction(KeyAction action) {
    }

    @Override
    public void a(Menu menu) {
        // If the menu has no music item, findItem returns null and the resulting
        // NullPointerException is caught and printed.
        try {
            MenuItem item = menu.findItem(R.id.menu_call_music);
            item.setEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the info, then applies it by state code: 0 takes the reset path (both layouts hidden,
     * texts cleared), codes 1 to 3 apply dialogInfo, and any other code or a null state only keeps
     * it for later.
     */
    public void setDialogInfo(DialogInfo info) {
        /* Save parameters */
        dialogInfo = info;

        if (state != null) {
            switch (state.getCode()) {
            case 0:
                /* Handle dialog */
                updateDialog(true);
                break;

            case 1:
                /* Handle dialog */
                updateDialog(false);
                break;

            case 2:
                /* Handle dialog */
                updateDialog(false);
                break;

            case 3:
                /* Handle dialog */
                updateDialog(false);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Forces the same panels as state code 2 (dialog and confirm shown, redial and preset rows
     * visible, busy hidden, presets enabled) without reading or changing state. The order matters:
     * setConfirmShown(true) blanks the name texts, and updatePresetInfo then refills them.
     */
    public void showPreset(PresetInfo info) {
        /* Force show dialog */
        callLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.VISIBLE);

        /* Show confirm layout */
        setConfirmShown(true);

        /* Show redial layout */
        redialLayout.setVisibility(View.VISIBLE);
        /* Show preset layout */
        presetLayout.setVisibility(View.VISIBLE);

        /* Hide busy layout */
        busyLayout.setVisibility(View.INVISIBLE);

        /* Enable hard-key */
        setPresetButtonsEnabled(true);

        /* Update preset information */
        updatePresetInfo(info);
    }

    /**
     * Only stores the state; nothing is redrawn until setDialogInfo or isBookSource runs.
     */
    public void setState(CallState type) {
        state = type;
    }

    /**
     * Runs at the end of d, so the preset fields stay null until then. Each of the six buttons
     * maps to its own KEY_PRESET action. The row ends INVISIBLE, which keeps its space in the
     * layout.
     */
    private void getServiceConnector() {
        /* Preset Layout */
        presetLayout = (LinearLayout) x().findViewById(
                R.id.BluetoothPhone_View01_PresetLayout);
        presetButton1 = (ImageButton) presetLayout.findViewById(
                R.id.BluetoothPhone_View01_PresetLayout_PresetButton1);
        presetButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_PRESET1);
            }
        });

        presetButton2 = (ImageButton) presetLayout.findViewById(
                R.id.BluetoothPhone_View01_PresetLayout_PresetButton2);
        presetButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_PRESET2);
            }
        });

        presetButton3 = (ImageButton) presetLayout.findViewById(
                R.id.BluetoothPhone_View01_PresetLayout_PresetButton3);
        presetButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_PRESET3);
            }
        });

        presetButton4 = (ImageButton) presetLayout.findViewById(
                R.id.BluetoothPhone_View01_PresetLayout_PresetButton4);
        presetButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_PRESET4);
            }
        });

        presetButton5 = (ImageButton) presetLayout.findViewById(
                R.id.BluetoothPhone_View01_PresetLayout_PresetButton5);
        presetButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_PRESET5);
            }
        });

        presetButton6 = (ImageButton) presetLayout.findViewById(
                R.id.BluetoothPhone_View01_PresetLayout_PresetButton6);
        presetButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_PRESET6);
            }
        });

        presetLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the state code to the call, dialog and confirm layouts. Code 0 hides the dialog, 1
     * shows it without confirm, and 2 shows it with confirm. Code 3 must disable the dial buttons
     * after setConfirmShown(false), because that call re-enables them. An unknown code or a null
     * state leaves everything as it is.
     */
    private void isServiceConnector() {
        if (state != null) {
            switch (state.getCode()) {
            case 0:
                /* Hide dialog */
                callLayout.setVisibility(View.GONE);
                dialogLayout.setVisibility(View.GONE);
                /* Hide confirm dialog */
                setConfirmShown(false);
                break;

            case 1:
                /* Show dialog */
                callLayout.setVisibility(View.GONE);
                dialogLayout.setVisibility(View.VISIBLE);
                /* Hide confirm dialog */
                setConfirmShown(false);
                break;

            case 2:
                /* Show dialog */
                callLayout.setVisibility(View.GONE);
                dialogLayout.setVisibility(View.VISIBLE);
                /* Show confirm dialog */
                setConfirmShown(true);
                break;

            case 3:
                /* Show dialog */
                callLayout.setVisibility(View.GONE);
                dialogLayout.setVisibility(View.VISIBLE);
                /* Hide confirm dialog */
                setConfirmShown(false);
                /* Disable dial buttons */
                setButtonsEnabled(false);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Applies the state code to the redial, preset and busy rows. Codes 1 and 2 show redial and
     * presets with busy hidden. Code 3 also shows busy and disables all six preset buttons. Code 0
     * and unknown codes hide redial (GONE) and presets (INVISIBLE). A null state changes nothing.
     */
    private void registerHandler() {
        if (state != null) {
            switch (state.getCode()) {
            case 0:
                /* Hide redial layout */
                redialLayout.setVisibility(View.GONE);
                /* Hide preset layout */
                presetLayout.setVisibility(View.INVISIBLE);

                /* Hide busy layout */
                busyLayout.setVisibility(View.INVISIBLE);

                /* Enable hard-key */
                setPresetButtonsEnabled(true);
                break;

            case 1:
                /* Show redial layout */
                redialLayout.setVisibility(View.VISIBLE);
                /* Show preset layout */
                presetLayout.setVisibility(View.VISIBLE);

                /* Hide busy layout */
                busyLayout.setVisibility(View.INVISIBLE);

                /* Enable hard-key */
                setPresetButtonsEnabled(true);
                break;

            case 2:
                /* Show redial layout */
                redialLayout.setVisibility(View.VISIBLE);
                /* Show preset layout */
                presetLayout.setVisibility(View.VISIBLE);

                /* Hide busy layout */
                busyLayout.setVisibility(View.INVISIBLE);

                /* Enable hard-key */
                setPresetButtonsEnabled(true);
                break;

            case 3:
                /* Show redial layout */
                redialLayout.setVisibility(View.VISIBLE);
                /* Show preset layout */
                presetLayout.setVisibility(View.VISIBLE);

                /* Show busy layout */
                busyLayout.setVisibility(View.VISIBLE);

                /* Disable hard-key */
                setPresetButtonsEnabled(false);
                break;

            default:
                /* Hide redial layout */
                redialLayout.setVisibility(View.GONE);
                /* Hide preset layout */
                presetLayout.setVisibility(View.INVISIBLE);

                /* Hide busy layout */
                busyLayout.setVisibility(View.INVISIBLE);

                /* Enable hard-key */
                setPresetButtonsEnabled(true);
                break;
            }
        }
    }

    /**
     * Runs on the timer's background thread, so it touches no views; it only posts a message, and
     * handler2 does the view work.
     */
    private class TimeoutTask extends TimerTask {
        private int timerId;

        public void setTimerId(int id) {
            timerId = id;
        }

        @Override
        public void run() {
            /* Only the latest scheduled task posts its timeout */
            if (timerSequence == timerId) {
                // The id travels in arg1 so that handler2 can check it against timerSequence
                // again, since the sequence may move between posting and handling.
                Message msg = handler2.obtainMessage(2);
                msg.arg1 = timerId;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Built as a daemon timer (super(true)); it hands out task ids that wrap from 30000 back to 0.
     */
    private class CallTimer extends Timer {
        private int nextId = 0;

        public CallTimer() {
            super(true);
        }

        /**
         * Stamps the task with nextId before scheduling it and returns that id. Example: with
         * nextId at 30000 the task gets 30000, nextId becomes 30001, which exceeds the limit, so
         * it resets to 0. If schedule throws IllegalStateException, -1 is returned and nextId is
         * left unchanged.
         */
        public int scheduleTask(TimeoutTask task, long millis) {
            int id;

            try {
                task.setTimerId(nextId);
                schedule(task, millis);
                id = nextId;
                nextId++;
                if (nextId > 30000) {
                    nextId = 0;
                }
            } catch (IllegalStateException e) {
                id = -1;
            }
            return id;
        }
    }

    private void connectService() {

        // Records the new task as the current timeout; a later named preset increments
        // timerSequence, so this task's id stops matching and its timeout is dropped.
        timerSequence = timer.scheduleTask(new TimeoutTask(), 1000);

    }

    /* Handler2 */
    Handler handler2 = new Handler() {
        // Does nothing once the activity is finishing. For what 2, it acts only when arg1 still
        // equals timerSequence, so stale timeouts are ignored. A NullPointerException, for example
        // from fields that d has not yet set, is swallowed.
        @Override
        public void handleMessage(Message msg) {
            try {
                if (n().isFinishing()) {
                    return;
                }
                if (2 == msg.what) {
                    if (timerSequence == msg.arg1) {
                        emptyPresetLayout.setVisibility(View.GONE);
                        presetInfoLayout.setVisibility(View.VISIBLE);
                        isBookSource();
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    };

    /**
     * Reapplies the current state to both layout groups: first dialog and confirm, then redial,
     * preset and busy.
     */
    public void isBookSource() {
        isServiceConnector();
        registerHandler();
    }

    /**
     * One timer per fragment instance; every preset timeout is scheduled on it.
     */
    private CallTimer timer = new CallTimer();
    /**
     * Id of the preset timeout that is currently valid. It is read on the timer thread in
     * TimeoutTask.run and again in handler2, and written by connectService and updatePresetInfo.
     */
    private int timerSequence = 0;

    /* Update preset information */
    public void updatePresetInfo(PresetInfo info) {
        Logger.debug("BTPhone PlayActivity", "updatePresetInfo");
        // Three cases. With neither name nor number, the empty panel is shown and a timeout
        // starts. With a name only, the name goes to the sub line and the preset digit to
        // presetNumber. With both, name and number fill the two lines. Example: preset 3, name
        // "Home", empty number gives presetNameView "", presetSubNameView "Home", presetNumber
        // "3". TextUtils.isEmpty counts null as empty.
        if (TextUtils.isEmpty(info.getName()) && TextUtils.isEmpty(info.getNumber())) {
            if (null != presetNameView) {
                presetNameView.setText("");

            }
            if (null != presetSubNameView) {
                presetSubNameView.setText("");

            }

            presetNumber.setText("");
            // Only values 1 to 6, one per preset button, are printed; 0 (the PresetInfo default)
            // or 7 shows a single space instead.
            if (0 < info.getPreset() && 6 >= info.getPreset()) {
                presetNumberLabel.setText(Integer.toString(info.getPreset()));
            } else {
                presetNumberLabel.setText(" ");
            }
            presetInfoLayout.setVisibility(View.GONE);
            emptyPresetLayout.setVisibility(View.VISIBLE);
            // When this timeout fires and is still current, handler2 replaces the empty panel with
            // the info panel.
            connectService();
        }
        else if (TextUtils.isEmpty(info.getNumber())) {
            if (null != presetNameView) {
                presetNameView.setText("");

            }
            if (null != presetSubNameView) {
                presetSubNameView.setText(info.getName());

            }
            presetNumberLabel.setText("");
            if (0 < info.getPreset() && 6 >= info.getPreset()) {
                presetNumber.setText(Integer.toString(info.getPreset()));
            } else {
                presetNumber.setText(" ");
            }
            emptyPresetLayout.setVisibility(View.GONE);
            presetInfoLayout.setVisibility(View.VISIBLE);
            // Bumps the sequence so that a timeout still pending from an earlier empty preset no
            // longer matches and is ignored.
            timerSequence++;
        }
        else {
            if (null != presetNameView) {
                presetNameView.setText(info.getName());

            }
            if (null != presetSubNameView) {
                presetSubNameView.setText(info.getNumber());

            }
            presetNumberLabel.setText("");
            if (0 < info.getPreset() && 6 >= info.getPreset()) {
                presetNumber.setText(Integer.toString(info.getPreset()));
            } else {
                presetNumber.setText(" ");
            }
            emptyPresetLayout.setVisibility(View.GONE);
            presetInfoLayout.setVisibility(View.VISIBLE);
            timerSequence++;
        }

    }

    /* Enable/disable dial buttons */
    protected void setButtonsEnabled(boolean enabled) {
        // Sets both the redial and voice dial buttons alike; it needs d to have run first.
        if (true == enabled) {
            /* Enable re-dial button */
            redialButton.setEnabled(true);

            /* Enable voice dial button */
            voiceDialButton.setEnabled(true);
        }
        else {
            /* Disable re-dial button */
            redialButton.setEnabled(false);

            /* Disable voice dial button */
            voiceDialButton.setEnabled(false);
        }
    }

    /* Enable/disable preset buttons */
    protected void setPresetButtonsEnabled(boolean enabled) {
        // Sets all six preset buttons alike; it needs getServiceConnector to have run first.
        if (true == enabled) {
            presetButton1.setEnabled(true);
            presetButton2.setEnabled(true);
            presetButton3.setEnabled(true);
            presetButton4.setEnabled(true);
            presetButton5.setEnabled(true);
            presetButton6.setEnabled(true);
        }
        else {
            presetButton1.setEnabled(false);
            presetButton2.setEnabled(false);
            presetButton3.setEnabled(false);
            presetButton4.setEnabled(false);
            presetButton5.setEnabled(false);
            presetButton6.setEnabled(false);
        }
    }

    /* Show/Hide confirmation dialog */
    private void setConfirmShown(boolean shown) {
        // Showing disables the dial buttons and blanks both name texts before the confirm layout
        // appears. Hiding re-enables the dial buttons, makes confirm INVISIBLE and removes both
        // preset panels (GONE). A caller that needs the dial buttons off while confirm is hidden
        // must disable them after this call, as isServiceConnector does for code 3.
        if (true == shown) {
            /* Disable dial buttons */
            setButtonsEnabled(false);

            presetNameView.setText("");
            presetSubNameView.setText("");

            /* Show confirm dialog */
            confirmLayout.setVisibility(View.VISIBLE);
        }
        else {
            /* Enable dial buttons */
            setButtonsEnabled(true);

            /* Hide confirm dialog */
            confirmLayout.setVisibility(View.INVISIBLE);

            /* Hide preset information */
            presetInfoLayout.setVisibility(View.GONE);
            emptyPresetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With reset, both layouts are hidden and the texts cleared whatever dialogInfo holds.
     * Otherwise, if isVisible is true, the call layout is shown and the dialog hidden with its
     * texts cleared; if it is false, the dialog is shown with dialogInfo's title and message.
     */
    private void updateDialog(boolean reset) {
        if (reset) {
            /* Hide dialog */
            callLayout.setVisibility(View.GONE);
            dialogLayout.setVisibility(View.GONE);
            /* Clear message */
            dialogTitle.setText("");
            dialogMessage.setText("");
        } else {
            /* Handle dialog */
            if (dialogInfo != null) {
                if (dialogInfo.isVisible()) {
                    /* Hide dialog */
                    dialogLayout.setVisibility(View.GONE);
                    callLayout.setVisibility(View.VISIBLE);
                    /* Clear message */
                    dialogTitle.setText("");
                    dialogMessage.setText("");
                } else {
                    /* Show dialog */
                    callLayout.setVisibility(View.GONE);
                    dialogLayout.setVisibility(View.VISIBLE);
                    /* Update message */
                    dialogTitle.setText(dialogInfo.getTitle());
                    dialogMessage.setText(dialogInfo.getMessage());
                }
            }
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // Every sub-layout is looked up here and starts GONE, except the preset row, which
        // getServiceConnector leaves INVISIBLE.
        super.d(savedInstanceState);
        /* Find layouts */
        callLayout = (RelativeLayout) x().findViewById(
                R.id.BluetoothPhone_View01_CallLayout);
        /* Call layout */
        callLayout.setVisibility(View.GONE);

        /* Dialog layout */
        dialogLayout = (RelativeLayout) x().findViewById(
                R.id.BluetoothPhone_View01_Dialog);
        dialogTitle = (TextView) dialogLayout.findViewById(
                R.id.BluetoothPhone_View01_Dialog_Title);
        dialogMessage = (TextView) dialogLayout.findViewById(
                R.id.BluetoothPhone_View01_Dialog_Message);
        dialogLayout.setVisibility(View.GONE);

        /* Confirm layout */
        confirmLayout = (RelativeLayout) x().findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout);
        presetNumber = (TextView) confirmLayout.findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout_PresetNumber);
        // Both number views stay VISIBLE; updatePresetInfo decides which one shows by blanking the
        // other.
        presetNumber.setVisibility(View.VISIBLE);
        presetNumberLabel = (TextView) confirmLayout.findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout_PresetNumber_Msg);
        presetNumberLabel.setVisibility(View.VISIBLE);
        presetNameView = (TextView) confirmLayout.findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout_Name);
        presetSubNameView = (TextView) confirmLayout.findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout_Name_Message);

        Button connectButton = (Button) confirmLayout.findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout_ExectButton);
        Button cancelButton = (Button) confirmLayout.findViewById(
                R.id.BluetoothPhone_View01_ConfirmLayout_CancelButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_DIALOG_OK);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The texts are cleared only after the action is forwarded, so onKeyAction still
                // sees them set.
                onKeyAction(KeyAction.KEY_DIALOG_CANCEL);
                presetNameView.setText("");
                presetSubNameView.setText("");
            }
        });
        confirmLayout.setVisibility(View.GONE);
        /* Preset information layout over confirm */
        presetInfoLayout = (RelativeLayout) x().findViewById(
                R.id.BluetoothPhone_View01_PresetInformationLayout);
        presetInfoLayout.setVisibility(View.GONE);
        emptyPresetLayout = (RelativeLayout) x().findViewById(
                R.id.BluetoothPhone_View01_EmptyPresetInformationLayout);
        emptyPresetLayout.setVisibility(View.GONE);

        /* Re-dial Layout */
        redialLayout = (LinearLayout) x().findViewById(
                R.id.BluetoothPhone_View01_RedialLayout);
        redialButton = (Button) redialLayout.findViewById(
                R.id.BluetoothPhone_View01_RecentsCallButton);
        redialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onKeyAction(KeyAction.KEY_REDIAL);
            }
        });

        voiceDialButton = (Button) redialLayout.findViewById(
                R.id.BluetoothPhone_View01_VoiceDialButton);
        voiceDialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Example: with the last accepted click at 10000 ms, a click at 12000 (gap 2000)
                // is dropped, and one at 13000 passes and becomes the new mark. Because
                // lastVoiceDialTime starts at 0, the first click always passes.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastVoiceDialTime) >= clickIntervalMs) {
                    onKeyAction(KeyAction.KEY_VOICEDIAL);
                    lastVoiceDialTime = currentTime;
                }
            }
        });
        redialLayout.setVisibility(View.GONE);

        /* Busy Layout */
        busyLayout = (RelativeLayout) x().findViewById(
                R.id.BluetoothPhone_View01_BusyLayout);
        // Starts GONE here, while registerHandler later switches between VISIBLE and INVISIBLE.
        busyLayout.setVisibility(View.GONE);

        /* Set up preset layout */
        getServiceConnector();
    }

    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
    }

    @Override
    public void y() {
        // Casts the host to ActionBarFragmentActivity, which throws ClassCastException for any
        // other host. setConfirmShown(false) then re-enables the dial buttons and hides the
        // confirm and preset panels every time this runs.
        super.y();
        View v = ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView();
        ((TextView) v.findViewById(R.id.actionbar_title)).setText(R.string.call_title);
        v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setConfirmShown(false);
    }

    @Override
    public void z() {
        // Pending timeout messages are dropped only when the activity is finishing; otherwise a
        // queued message can still be handled later.
        if (n().isFinishing()) {
            handler2.removeMessages(2);
        }
        // Removes the listener from the same custom view's observer that y registered it on,
        // before delegating to super.z().
        GlobalLayoutHelper.removeOnGlobalLayoutListener(
                ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView()
                .getViewTreeObserver(), layoutListener);
        super.z();
    }

    /**
     * A non-static inner class, so every instance needs an enclosing CallFragment. Its title and
     * message start empty and its visible flag starts false.
     */
    public class DialogInfo {
        private boolean visible = false;
        private String title = "";
        private String message = "";

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Code values 0 to 3 select the cases in setDialogInfo, isServiceConnector and
     * registerHandler; the default of 0 takes the reset and hidden path.
     */
    public class CallState {
        /* Properties */
        private int code = 0;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Name and number start null, which updatePresetInfo treats as empty; preset starts at 0,
     * which displays as a space.
     */
    public class PresetInfo {
        private String name;
        private String number;
        private int preset;

        public int getPreset() {
            return preset;
        }

        public void setPreset(int preset) {
            this.preset = preset;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
