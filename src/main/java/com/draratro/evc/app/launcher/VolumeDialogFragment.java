/*
 * Shows a master volume and an optional sub volume, each with up and down buttons whose presses
 * dispatchVolumeStep forwards to m() cast to BaseLauncherFragment when non-null, else to n() cast
 * to VolumeDialogListener. A click sends one step. A long click sends one step, sets holdingButton
 * and posts a delayed message that messageHandler re-posts with one step each time. The repeat
 * runs until a touch listener clears the flag and removes the message. d() wires the views through
 * setupViews, updateVolumeDisplay renders caller-supplied values, and e() drops pending master
 * repeats and four view references.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.a.g;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.util.Logger;

/**
 * Volume Control Dialog.
 */
public class VolumeDialogFragment extends g {
    /**
     * Message codes 1 and 2 repeat master up and down at longpress_retry_interval. Codes 3 and 4
     * repeat sub up and down at longpress_retry_interval_subvolume. Each handled message re-posts
     * the same code only while holdingButton is true, so one removeMessages on release ends the
     * chain.
     */
    private Handler messageHandler = new Handler() {
        /*
         * (non-Javadoc)
         * 
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                synchronized (holdingButton) {
                    if (holdingButton) {
                        dispatchVolumeStep(0, 0);

                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1),
                                                          o().getInteger(R.integer.longpress_retry_interval));
                    }
                }

                break;
            case 2:
                synchronized (holdingButton) {
                    if (holdingButton) {
                        dispatchVolumeStep(0, 1);

                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2),
                                                          o().getInteger(R.integer.longpress_retry_interval));
                    }
                }

                break;
            case 3:
                synchronized (holdingButton) {
                    // Sub repeats stop without re-posting once n() returns null. Returning here
                    // also skips super.handleMessage.
                    if (n() == null) {
                        return;
                    }

                    if (holdingButton) {
                        dispatchVolumeStep(1, 0);

                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(3),
                                                          o().getInteger(R.integer.longpress_retry_interval_subvolume));
                    }
                }

                break;
            case 4:
                synchronized (holdingButton) {
                    if (n() == null) {
                        return;
                    }

                    if (holdingButton) {
                        dispatchVolumeStep(1, 1);

                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4),
                                                          o().getInteger(R.integer.longpress_retry_interval_subvolume));
                    }
                }

                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * View references filled by setupViews. updateVolumeDisplay dereferences them, so it must run
     * after d() and not after e(), which nulls all of them except subVolumeEmptyText.
     */
    TextView	masterVolumeText	  = null;
    TextView	subVolumeText		  = null;
    TextView	subVolumeLabel		  = null;
    TextView	subVolumeEmptyText	  = null;
    TextView	subVolumeUnit		  = null;
    /**
     * Last values rendered by updateVolumeDisplay. Master is clamped into 0 to MASTER_VOLUME_STEP,
     * and sub is capped below SUB_VOLUME_STEP.
     */
    int         masterVolume          = 0;
    int         subVolume             = 0;

    /**
     * True from a long click until the matching touch listener sees a release, a cancel or a move
     * off the button. It is shared by all four buttons, and the repeat messages test it before
     * each step.
     */
    private Boolean holdingButton = false;

    /**
     * Wires the master up and down buttons. Each gets three listeners: a click for one step, a
     * long click to start the repeat, and a touch listener to stop it.
     */
    private void bindMasterButtons(Dialog v) {
        // Set volume master Up
        Button btVolumeMasterUp = (Button) v.findViewById(R.id.buttonUp);

        btVolumeMasterUp.setOnClickListener(new View.OnClickListener() {
                                                @Override
        public void onClick(View v) {
            dispatchVolumeStep(0, 0);
        }
    });

        btVolumeMasterUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
        public boolean onLongClick(View v) {
            synchronized (holdingButton) {
                dispatchVolumeStep(0, 0);
                // The flag is set before the delayed message is posted, so that message finds it
                // true. The first repeat comes one interval after the long press.
                holdingButton = true;

                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1),
                                                  o().getInteger(R.integer.longpress_retry_interval));
            }

            // Returning true consumes the long click.
            return true;
        }
    });

        btVolumeMasterUp.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every kind of pointer-up, and a cancel, stops the repeat. Any other action only
            // stops it once the touch point leaves the button.
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            case MotionEvent.ACTION_CANCEL:

                synchronized (holdingButton) {
                    holdingButton = false;
                    messageHandler.removeMessages(1);
                }

                break;
            default:

                // The event coordinates are relative to the button, while getHitRect reports the
                // button in its parent's coordinates. Shifting a copy by the button's left and top
                // puts both in one space and leaves the original event unchanged for the button.
                MotionEvent newEvent = MotionEvent.obtain(event);
                newEvent.offsetLocation(v.getLeft(), v.getTop());

                Rect r = new Rect();
                v.getHitRect(r);

                // A point outside the button means the finger slid off. That ends the repeat even
                // though no up event has arrived.
                if(!r.contains((int) newEvent.getX(), (int) newEvent.getY())) {
                    synchronized (holdingButton) {
                        holdingButton = false;
                        messageHandler.removeMessages(1);
                    }
                }

                break;
            }

            // Returning false leaves the event to the button's own handling, which produces the
            // click and long-click callbacks set above.
            return false;
        }
    });

        // Set volume master Down
        Button btVolumeMasterDown = (Button) v.findViewById(R.id.buttonDown);

        btVolumeMasterDown.setOnClickListener(new View.OnClickListener() {

                                                  @Override
        public void onClick(View view) {
            dispatchVolumeStep(0, 1);
        }
    });

        btVolumeMasterDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
        public boolean onLongClick(View view) {
            synchronized (holdingButton) {
                dispatchVolumeStep(0, 1);
                holdingButton = true;

                // Code 2 belongs to the down button. Its touch listener removes only code 2, so
                // master up and master down repeats are cancelled separately.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2),
                                                  o().getInteger(R.integer.longpress_retry_interval));
            }

            return true;
        }
    });

        btVolumeMasterDown.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            case MotionEvent.ACTION_CANCEL:

                synchronized (holdingButton) {
                    holdingButton = false;
                    messageHandler.removeMessages(2);
                }

                break;
            default:

                MotionEvent newEvent = MotionEvent.obtain(event);
                newEvent.offsetLocation(v.getLeft(), v.getTop());

                Rect r = new Rect();
                v.getHitRect(r);

                if(!r.contains((int) newEvent.getX(), (int) newEvent.getY())) {
                    synchronized (holdingButton) {
                        holdingButton = false;
                        messageHandler.removeMessages(2);
                    }
                }

                break;
            }

            return false;
        }
    });
    }

    /**
     * Looks up every view through getDialog(), which is why d() calls it after super.d().
     */
    private void setupViews() {
        Logger.debugCurrentMethod();

        Dialog v = getDialog();

        WindowManager.LayoutParams windowParams = v.getWindow().getAttributes();
        RelativeLayout volumeLayout             = (RelativeLayout) v.findViewById(R.id.layoutVolume);

        // Size the dialog window to its content
        windowParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        v.getWindow().setAttributes(windowParams);

        masterVolumeText = (TextView) v.findViewById(R.id.textVolumeMasterNum);
        // The number stays empty until updateVolumeDisplay supplies a value.
        masterVolumeText.setText("");

        subVolumeText = (TextView) v.findViewById(R.id.textVolumeSubNum);
        subVolumeText.setText("");

        subVolumeLabel = (TextView) v.findViewById(R.id.textVolumeSubLabel);
        subVolumeLabel.setText("");

        subVolumeUnit = (TextView) v.findViewById(R.id.textVolumeSubUnit);

        subVolumeEmptyText = (TextView) v.findViewById(R.id.textVolumeSubEmptyLabel);

        bindMasterButtons(v);

        int protocolInfo = k().getInt("PROTOCOL_INFO");
        int modelInfo    = k().getInt("MODEL_INFO");

        // A negative SUB_VOLUME_STEP means there is no sub volume: the sub buttons get no
        // listeners, and the sub number and separator are hidden. A value of 0 still binds the
        // buttons.
        if (k().getInt("SUB_VOLUME_STEP") >= 0) {
            bindSubButtons(v);
        } else {
            subVolumeText.setVisibility(View.GONE);
            v.findViewById(R.id.textVolumeSubSeparator).setVisibility(View.GONE);
        }

        // Either check hides the master number: model 4, or a protocol value below 8192. The
        // master buttons stay bound in both cases.
        if (4 == modelInfo) {
            masterVolumeText.setVisibility(View.GONE);
        }

        if (8192 > protocolInfo) {
            masterVolumeText.setVisibility(View.GONE);
        }
    }

    /**
     * Asks m() cast to BaseLauncherFragment when it is non-null, otherwise n() cast to
     * VolumeDialogListener.
     */
    private boolean isVolumeAvailable() {
        boolean                       result = false;
        BaseLauncherFragment          f      = (BaseLauncherFragment) m();

        if (null != f) {
            if (f.canControlVolume()) {
                result = true;
            }
        } else {
            VolumeDialogListener listener = (VolumeDialogListener) n();

            if (listener.canControlVolume()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses the same three-listener pattern as bindMasterButtons, with codes 3 and 4 and the
     * sub-volume repeat interval.
     */
    private void bindSubButtons(Dialog v) {
        Button btVolumeSubUp = (Button) v.findViewById(R.id.buttonUpSub);

        btVolumeSubUp.setOnClickListener(new View.OnClickListener() {
                                             @Override
        public void onClick(View view) {
            dispatchVolumeStep(1, 0);
        }
    });

        btVolumeSubUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
        public boolean onLongClick(View view) {
            synchronized (holdingButton) {
                dispatchVolumeStep(1, 0);
                holdingButton = true;

                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(3),
                                                  o().getInteger(R.integer.longpress_retry_interval_subvolume));
            }

            return true;
        }
    });

        btVolumeSubUp.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            case MotionEvent.ACTION_CANCEL:

                synchronized (holdingButton) {
                    holdingButton = false;
                    messageHandler.removeMessages(3);
                }

                break;
            default:

                MotionEvent newEvent = MotionEvent.obtain(event);
                newEvent.offsetLocation(v.getLeft(), v.getTop());

                Rect r = new Rect();
                v.getHitRect(r);

                if(!r.contains((int) newEvent.getX(), (int) newEvent.getY())) {
                    synchronized (holdingButton) {
                        holdingButton = false;
                        messageHandler.removeMessages(3);
                    }
                }

                break;
            }

            return false;
        }
    });

        Button btVolumeSubDown = (Button) v.findViewById(R.id.buttonDownSub);

        btVolumeSubDown.setOnClickListener(new View.OnClickListener() {
                                               @Override
        public void onClick(View view) {
            dispatchVolumeStep(1, 1);
        }
    });

        btVolumeSubDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
        public boolean onLongClick(View view) {
            synchronized (holdingButton) {
                dispatchVolumeStep(1, 1);

                holdingButton = true;

                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(4),
                                                  o().getInteger(R.integer.longpress_retry_interval_subvolume));
            }

            return true;
        }
    });

        btVolumeSubDown.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            case MotionEvent.ACTION_CANCEL:

                synchronized (holdingButton) {
                    holdingButton = false;
                    messageHandler.removeMessages(4);
                }

                break;
            default:

                MotionEvent newEvent = MotionEvent.obtain(event);
                newEvent.offsetLocation(v.getLeft(), v.getTop());

                Rect r = new Rect();
                v.getHitRect(r);

                if(!r.contains((int) newEvent.getX(), (int) newEvent.getY())) {
                    synchronized (holdingButton) {
                        holdingButton = false;
                        messageHandler.removeMessages(4);
                    }
                }

                break;
            }

            return false;
        }
    });
    }

    /**
     * type is 0 for master and 1 for sub, and direction is 0 for up and 1 for down, as in
     * VolumeDialogListener. The step goes to m() when it is non-null, else to n(). If both are
     * null the step is dropped.
     */
    private void dispatchVolumeStep(int type, int direction) {
        BaseLauncherFragment f = (BaseLauncherFragment) m();

        if (null != f) {
            f.onVolumeStep(type, direction);
        } else {
            android.support.v4.a.i activity = n();

            if(activity != null) {
                VolumeDialogListener listener = (VolumeDialogListener) activity;
                listener.onVolumeStep(type, direction);
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First load the layout
        View rootView = inflater.inflate(R.layout.dialog_volume, container, false);

        return rootView;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(1, 0);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Builds the dialog on n() with the TransparentDialog style. A touch outside the dialog
        // cancels it.
        Dialog d = new Dialog(n(), R.style.TransparentDialog);
        d.setCanceledOnTouchOutside(true);

        return d;
    }

    /**
     * Does nothing unless isVolumeAvailable returns true. Sub volume is shown as a distance from
     * the centre SUB_VOLUME_STEP / 2. With a step of 11 the centre is 5: sv 8 shows 3 with the
     * high label, sv 2 shows 3 with the low label, and sv 5 shows 0 with no label. sv 14 is first
     * clamped to 10 and shows 5 high. A value of 255 or below 0 shows only the empty text.
     */
    public void updateVolumeDisplay(int mv, int sv) {
        if (isVolumeAvailable()) {
            int subVolumeStep       = k().getInt("SUB_VOLUME_STEP");
            // Integer division puts the centre off the middle when the step is even. With a step
            // of 10 the centre is 5, so the top value 9 shows 4 high while 0 shows 5 low.
            int subVolumeCenterStep = subVolumeStep / 2;
            String subVolumeStr     = new String();

            if ((255 == sv) || (0 > sv)) {

                // invalid volume
                subVolumeEmptyText.setVisibility(View.VISIBLE);
                subVolumeLabel.setVisibility(View.INVISIBLE);
                subVolumeText.setVisibility(View.INVISIBLE);
                subVolumeUnit.setVisibility(View.INVISIBLE);

                subVolumeText.setText(subVolumeStr);
            } else {
                if (sv >= subVolumeStep) {
                    subVolumeEmptyText.setVisibility(View.INVISIBLE);
                    subVolumeLabel.setVisibility(View.VISIBLE);
                    subVolumeText.setVisibility(View.VISIBLE);
                    subVolumeUnit.setVisibility(View.VISIBLE);

                    // Clamps to the highest valid step before measuring the distance from the
                    // centre. This clamped value is also what subVolume stores.
                    sv            = subVolumeStep - 1;
                    subVolumeStr += Integer.toString(Math.abs(subVolumeCenterStep - sv));
                    subVolumeText.setText(subVolumeStr);
                    subVolumeLabel.setText(R.string.dialog_title_volume_high);
                } else if (sv > subVolumeCenterStep) {
                    subVolumeEmptyText.setVisibility(View.INVISIBLE);
                    subVolumeLabel.setVisibility(View.VISIBLE);
                    subVolumeText.setVisibility(View.VISIBLE);
                    subVolumeUnit.setVisibility(View.VISIBLE);

                    subVolumeStr += Integer.toString(Math.abs(subVolumeCenterStep - sv));
                    subVolumeText.setText(subVolumeStr);
                    subVolumeLabel.setText(R.string.dialog_title_volume_high);
                } else if (sv < subVolumeCenterStep) {
                    subVolumeEmptyText.setVisibility(View.INVISIBLE);
                    subVolumeLabel.setVisibility(View.VISIBLE);
                    subVolumeText.setVisibility(View.VISIBLE);
                    subVolumeUnit.setVisibility(View.VISIBLE);

                    subVolumeStr += Integer.toString(Math.abs(sv - subVolumeCenterStep));
                    subVolumeText.setText(subVolumeStr);
                    subVolumeLabel.setText(R.string.dialog_title_volume_low);
                } else {
                    subVolumeEmptyText.setVisibility(View.INVISIBLE);
                    subVolumeLabel.setVisibility(View.INVISIBLE);
                    subVolumeText.setVisibility(View.VISIBLE);
                    subVolumeUnit.setVisibility(View.VISIBLE);

                    subVolumeStr += Integer.toString(0);
                    subVolumeText.setText(subVolumeStr);
                }
            }

            int masterVolumeStep = k().getInt("MASTER_VOLUME_STEP");

            // Master is clamped into 0 to MASTER_VOLUME_STEP. With a step of 40, mv 45 shows 40
            // and mv -3 shows 0.
            if (masterVolumeStep <= mv) {
                masterVolumeText.setText(Integer.toString(masterVolumeStep));
                mv = masterVolumeStep;
            } else if (mv <= 0) {
                masterVolumeText.setText(Integer.toString(0));
                mv = 0;
            } else {
                masterVolumeText.setText(Integer.toString(mv));
            }

            // Only the upper clamp rewrites sv, so 255 or a negative sub value is stored
            // unchanged.
            masterVolume = mv;
            subVolume    = sv;
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        Logger.debugCurrentMethod();

        super.d(savedInstanceState);

        setupViews();
    }

    @Override
    public void e() {
        // Pending master repeats (codes 1 and 2) are removed before the view references are
        // cleared.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        masterVolumeText = null;
        subVolumeText    = null;
        subVolumeLabel   = null;
        subVolumeUnit    = null;

        super.e();
    }

    @Override
    public void y() {
        // After the superclass step, calls onBackgroundCheck on n() cast to TandemActivity. z()
        // below does the same with onForegroundActivity.
        super.y();

        ((TandemActivity) n()).onBackgroundCheck();
    }

    @Override
    public void z() {
        super.z();

        ((TandemActivity) n()).onForegroundActivity();
    }

    /**
     * Used when m() is null. It receives the volume steps and answers canControlVolume, which
     * gates updateVolumeDisplay.
     */
    public interface VolumeDialogListener {

        /**
         * Sets volume step.
         *
         * @param type	   0:Master, 1:Sub
         * @param direction 0:Up, 1:Down
         */
        void onVolumeStep(int type, int direction);

        /**
         * When this returns false, updateVolumeDisplay leaves every view and both stored values
         * unchanged.
         */
        boolean canControlVolume();
    }
}
