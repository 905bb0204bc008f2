/*
 * Shows a grid view with a pointer, a set of labels and left and right step buttons, and keeps
 * them in step with the device interface of a TandemServiceConnection. The y() override starts a
 * TaskScheduler and binds the connection with handler. When handler receives CONNECT it builds
 * fresh BalanceRange and FaderRange objects, registers controllerListener, and then runs
 * loadState, setupFader and setupButtons in that order. controllerListener stores each
 * ThreeValueResult and places the pointer on the first one. Drags go out through a TickCounter,
 * long presses repeat through handler messages 1 and 2, and the z() override unregisters, unbinds
 * and nulls this shared state.
 */
package com.draratro.evc.app.launcher.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draratro.evc.app.launcher.DeviceInterface;
import com.draratro.evc.app.launcher.ItemEventHandler;
import com.draratro.evc.app.launcher.ModeMessage2;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.TaskScheduler;
import com.draratro.evc.app.launcher.util.TickCounter;

public class BalanceFaderFragment extends h {

    private final String logTag = getClass().getSimpleName();
    /**
     * Both ranges are null outside the span from CONNECT to z(), so listener or handler code that
     * reaches them in that gap ends in one of the NullPointerException catches.
     */
    private BalanceRange balanceRange = null;
    private FaderRange faderRange = null;
    private TaskScheduler scheduler = null;
    /**
     * True only while a long press on either step button is repeating. The two buttons share it,
     * their touch listeners clear it, and handler cases 1 and 2 read it.
     */
    private Boolean pressedFlag = false;

    /**
     * Id under which the drag TickCounter is registered. OnChange creates a new counter only when
     * scheduler.findCounter returns null for this id.
     */
    private final int pollMessage = 16;

    /**
     * Holds the fader value reported by the device (target) and the count read in loadState
     * (origin). Both stay -1 until set, and since -1/2 truncates to 0, getHalfOrigin gives 0
     * before loadState succeeds.
     */
    public class FaderRange {
        private int target = -1;
        private int origin = -1;

        public int getTarget( ) {
            return this.target;
        }

        public void setOrigin( int b ) {
            this.origin = b;
        }

        /**
         * Centre of the fader scale used by updateLabels. Integer division truncates, so an origin
         * of 15 gives 7 and an origin of 14 also gives 7.
         */
        public int getHalfOrigin( ) {
            return this.origin/2;
        }

        public void setTarget( int c ) {
            this.target = c;
        }
    }

    /**
     * centerX and centerY come from getRange in loadState. width and height have no setters:
     * controllerListener writes them directly, and they stay -1 until the first device result
     * arrives.
     */
    public class BalanceRange {
        private int centerX = -1;
        private int centerY = -1;
        private int width = -1;
        private int height = -1;

        public int getCenterX() {
            return this.centerX;
        }

        public void setCenterX( int b ) {
            this.centerX = b;
        }

        public int getCenterY() {
            return this.centerY;
        }

        public void setCenterY( int c ) {
            this.centerY = c;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }
    }

    private TandemServiceConnection controller = new TandemServiceConnection();
    private ItemEventHandler controllerListener = new ItemEventHandler() {
        @Override
        public void process(ModeMessage2 msg) {
            // parse msg
            try {
                Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName());
                // A message whose result is not a ThreeValueResult throws ClassCastException here
                // and is ignored, leaving both ranges unchanged.
                ModeMessage2.ThreeValueResult result = (ModeMessage2.ThreeValueResult) msg.getResult();

                // Both sizes at -1 means no result has arrived since CONNECT created this
                // BalanceRange. So only that first result calls restorePosition to show the
                // pointer, and later results only refresh width and height.
                if ( (balanceRange.width == -1) && (balanceRange.height == -1) ) {
                    balanceRange.width = result.getFirst();
                    balanceRange.height = result.getSecond();
                    restorePosition();
                } else {
                    balanceRange.width = result.getFirst();
                    balanceRange.height = result.getSecond();
                }

                // Labels are redrawn only when the third value changes. Since target starts at -1,
                // the first result redraws them unless its third value is also -1.
                if (faderRange.getTarget() != result.getThird()) {
                    faderRange.setTarget(result.getThird());
                    updateLabels();
                }


            } catch (ClassCastException e) {
            } catch (IndexOutOfBoundsException e) {
            } catch (NullPointerException e) {
            }
        }
    };

    /**
     * What values 1 and 2 drive the repeat of the right and left step buttons, and CONNECT comes
     * from the binding made in y().
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            Logger.error(logTag, Thread.currentThread().getStackTrace()[2].getMethodName() + ":" + Integer.toString(message.what));
            try {
                switch (message.what) {
                    case 1:
                        // Each pass re-posts the same message after the
                        // soundsetting_balance_fader_interval integer while pressedFlag is true.
                        // The touch listeners clear the flag and remove pending messages, which
                        // ends the loop.
                        synchronized (pressedFlag) {
                            if (pressedFlag) {
                                controller.getDeviceInterface().containsIndex(1);
                                handler.sendMessageDelayed(handler.obtainMessage(1), o( ).getInteger(R.integer.soundsetting_balance_fader_interval));
                            }
                        }
                        break;

                    case 2:
                        synchronized (pressedFlag) {
                            if (pressedFlag) {
                                controller.getDeviceInterface().containsIndex(0);
                                handler.sendMessageDelayed(handler.obtainMessage(2), o( ).getInteger(R.integer.soundsetting_balance_fader_interval));
                            }
                        }
                        break;

                    case TandemServiceConnection.ServiceState.CONNECT:
                        // New objects put width and height back to -1, so after every reconnect
                        // the first device result again runs restorePosition.
                        balanceRange = new BalanceRange();
                        faderRange = new FaderRange();

                        controller.getDeviceInterface().addEntry(controllerListener);
                        controller.getDeviceInterface().isChanged();

                        // loadState must come before setupFader, which places the pointer using
                        // the centre values that loadState stores.
                        loadState();
                        setupFader();
                        setupButtons();
                        break;


                }
            } catch (NullPointerException e) {
            }
        }
    };

        /**
         * Sends half of each stored centre value. With centre (30, 20) it sets the pointer offset
         * to (10, 15), y first as in every setPointerOffset call here, and passes RangePair(15,
         * 10) to acceptsRange. Runs from the bf_update button.
         */
        private void sendBalance( ) {
            BalanceFaderGridGLView bfg = (BalanceFaderGridGLView) x( ).findViewById(R.id.balancefaderview);
            if ( this.balanceRange != null ) {
                int x = this.balanceRange.getCenterX() / 2;
                int y = this.balanceRange.getCenterY() / 2;
                bfg.setPointerOffset(y, x );

                DeviceInterface.RangePair frag = new DeviceInterface.RangePair(x, y);
                controller.getDeviceInterface().acceptsRange(frag);
            }
        }

        /**
         * Found in y() and set to null in z(). updateLabels needs all four to be non-null.
         */
        private TextView valueLabel = null;
        private TextView leftLabel = null;
        private TextView rightLabel = null;
        private TextView centerLabel = null;

        /**
         * Picks one of four label states by comparing target with half of origin. rightLabel is
         * visible in every state except the 255 one.
         */
        private void updateLabels( ) {
            // A target of 255 hides the value labels and shows only centerLabel.
            if ( this.faderRange.getTarget() == 255 ) {
                this.leftLabel.setVisibility(View.INVISIBLE);
                this.valueLabel.setVisibility(View.INVISIBLE);
                this.rightLabel.setVisibility(View.INVISIBLE);
                this.centerLabel.setVisibility(View.VISIBLE);
            } else if (this.faderRange.getTarget()  < this.faderRange.getHalfOrigin()) {
                // With origin 14 (half 7) and target 3, leftLabel gets the front string and
                // valueLabel shows 4.
                this.leftLabel.setText(R.string.balance_fader_front);
                this.valueLabel.setText(Integer.toString(this.faderRange.getHalfOrigin()  - this.faderRange.getTarget()));
                this.leftLabel.setVisibility(View.VISIBLE);
                this.valueLabel.setVisibility(View.VISIBLE);
                this.rightLabel.setVisibility(View.VISIBLE);
                this.centerLabel.setVisibility(View.INVISIBLE);
            } else if (this.faderRange.getTarget()  > this.faderRange.getHalfOrigin()) {
                // With origin 14 and target 10, leftLabel gets the rear string and valueLabel
                // shows 3.
                this.leftLabel.setText(R.string.balance_fader_rear);
                this.valueLabel.setText(Integer.toString(this.faderRange.getTarget() - this.faderRange.getHalfOrigin()));
                this.leftLabel.setVisibility(View.VISIBLE);
                this.valueLabel.setVisibility(View.VISIBLE);
                this.rightLabel.setVisibility(View.VISIBLE);
                this.centerLabel.setVisibility(View.INVISIBLE);
            } else {
                // A target equal to half of origin shows 0 with leftLabel hidden.
                this.leftLabel.setVisibility(View.INVISIBLE);
                this.valueLabel.setVisibility(View.VISIBLE);
                this.rightLabel.setVisibility(View.VISIBLE);
                this.valueLabel.setText(Integer.toString(0));
                this.centerLabel.setVisibility(View.INVISIBLE);
            }
            BalanceFaderGridGLView bfg = (BalanceFaderGridGLView) x( ).findViewById(R.id.balancefaderview);
        }

        /**
         * The two reads sit in separate try blocks, so a failure in getRange does not skip
         * getGroupInfo. Whichever read fails leaves its field at -1.
         */
        private void loadState( ) {
            try {
                DeviceInterface.RangePair pair = controller.getDeviceInterface().getRange();
                this.balanceRange.setCenterX(pair.start);
                this.balanceRange.setCenterY(pair.end);
            } catch (NullPointerException e ) {

            }
            try {

                DeviceInterface.ListHolder fader = controller.getDeviceInterface().getGroupInfo();
                faderRange.setOrigin(fader.count);
            } catch (NullPointerException e ) {

            }
        }

        /**
         * Latest clamped drag values. OnChange writes them on every change and the counter's
         * onTrigger reads them when it fires, so the pair sent is the newest one, not the one seen
         * when the counter was created.
         */
        private int fader = 0;
        private int balance = 0;

        class OnChange implements BalanceFaderGridGLView.OnChangeListener {
            @Override
            public void onChange( int y, int x ) {
                try {
                    // A burst of drag events shares one pending counter instead of creating one
                    // per event.
                    if ( scheduler.findCounter(pollMessage) == null ) {
                        TickCounter counter = new TickCounter(pollMessage, 200, false) {
                            @Override
                            public void onTrigger() {
                                Logger.debug(logTag, Thread.currentThread().getStackTrace()[2].getMethodName() + "Fader:" + fader + " Balance:" + balance);
                                DeviceInterface.RangePair frag = new DeviceInterface.RangePair(fader, balance);
                                try {
                                    controller.getDeviceInterface().acceptsRange(frag);
                                } catch (NullPointerException e) {
                                }

                                super.onTrigger();
                            }
                        };
                        scheduler.addCounter(counter);
                    }

                    // The x axis is reversed and clamped to 0..centerX. With centerX 30, x 5 gives
                    // 24 and x 40 gives 0, while x -5 gives 34, which is cut to 30.
                    fader = balanceRange.getCenterX() - x - 1;
                    if( balanceRange.getCenterX() < fader){
                        fader =  balanceRange.getCenterX();
                    } else if(fader < 0){
                        fader = 0;
                    }

                    // y is used unreversed and clamped to 0..centerY.
                    balance = y;
                    if(balanceRange.getCenterY() < balance){
                        balance =balanceRange.getCenterY();
                    } else if(balance < 0){
                        balance = 0;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Hides the pointer, puts it at the stored centre and sets its offset from width and
         * height, which are -1 here unless a device result has already been stored.
         * restorePosition later moves the pointer and makes it visible.
         */
        private void setupFader( ) {
            BalanceFaderGridGLView bfg = (BalanceFaderGridGLView) x( ).findViewById(R.id.balancefaderview);
            if (bfg != null) {
                bfg.setPointerVisiblity(View.INVISIBLE);
                bfg.setPointerPosition(this.balanceRange.getCenterY(), this.balanceRange.getCenterX());
                bfg.setPointerOffset(this.balanceRange.getHeight(), this.balanceRange.getWidth());
                bfg.setOnChangeListener(new OnChange());
            }

            // The bf_update button sends the halved centre through sendBalance.
            Button update = (Button) x( ).findViewById(R.id.bf_update);
            update.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendBalance();
                }
            } );
        }

        /**
         * Rebuilds the pointer offset from the device's sizes. x inverts the drag mapping as
         * centerX - (width + 1), clamped to 0..centerX, so centerX 30 and width 10 give 19.
         */
        private void restorePosition( ) {
            try {
                BalanceFaderGridGLView bfg = (BalanceFaderGridGLView) x( ).findViewById(R.id.balancefaderview);

                int width = balanceRange.getWidth();
                int height = balanceRange.getHeight();
                int x = balanceRange.getCenterX() -  (balanceRange.getWidth() + 1);
                if( balanceRange.getCenterX() < x){
                    x =  balanceRange.getCenterX();
                } else if(x < 0){
                    x = 0;
                }
                // y takes centerY when height exceeds it, takes height when height lies in
                // 0..centerY, and stays 0 for a negative height. With centerY 20, a height of 25
                // gives 20, 8 gives 8 and -1 gives 0.
                int y = 0;
                if( balanceRange.getCenterY() < height){
                    y =  balanceRange.getCenterY();
                } else if(height >= 0){
                    y = height;
                }
                bfg.setPointerOffset(y, x );
                bfg.setPointerVisiblity(View.VISIBLE);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * Both step buttons follow one pattern: a click calls containsIndex once, a long press
         * starts the handler repeat, and the touch listener stops it. The right button uses index
         * 1 and message 1, the left uses index 0 and message 2.
         */
        private void setupButtons( ) {
            final View fragmentView = x( );
            /* Balance Control */
            final Button balanceRight = (Button) fragmentView.findViewById(R.id.bf_balanceRightStep);
            balanceRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.getDeviceInterface().containsIndex(1);
                }
            });
            balanceRight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // release of the first, second or third pointer
                    switch ( event.getAction() ) {
                        // Any up or cancel action clears pressedFlag and drops the pending repeat
                        // message.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_POINTER_2_UP:
                        case MotionEvent.ACTION_POINTER_3_UP: {
                            synchronized ( pressedFlag) {
                                pressedFlag = false;
                                handler.removeMessages(1);
                            }
                            break;
                        }
                        default: {
                            // The copy is shifted by the view's left and top so its point is in
                            // the parent's coordinates, the same space that getHitRect fills. A
                            // finger sliding off the button therefore stops the repeat just as a
                            // release does.
                            MotionEvent localMotionEvent = MotionEvent.obtain(event);
                            localMotionEvent.offsetLocation(view.getLeft(), view.getTop());
                            Rect localRect = new Rect();
                            view.getHitRect(localRect);
                            if (!localRect.contains((int)localMotionEvent.getX(), (int)localMotionEvent.getY())) {
                                synchronized ( pressedFlag) {
                                    pressedFlag = false;
                                    handler.removeMessages(1);
                                }
                            }
                            break;
                        }
                    }
                    // Returning false leaves the event to the button, so its click and long-click
                    // listeners still fire.
                    return false;
                }
            });
            balanceRight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Sends one step immediately, and the handler repeats it until release.
                    // Returning true consumes the long press, so no click follows on release.
                    synchronized ( pressedFlag) {
                        controller.getDeviceInterface().containsIndex(1);
                        pressedFlag = true;
                        handler.sendMessageDelayed(handler.obtainMessage(1), o( ).getInteger(R.integer.soundsetting_balance_fader_interval));
                    }
                    return true;
                }
            });
            // Same handling as balanceRight, with containsIndex(0) and handler message 2.
            final Button balanceLeft = (Button) fragmentView.findViewById(R.id.bf_balanceLeftStep);
            balanceLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.getDeviceInterface().containsIndex(0);
                }
            });
            balanceLeft.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // release of the first, second or third pointer
                    switch ( event.getAction() ) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                        case MotionEvent.ACTION_POINTER_2_UP:
                        case MotionEvent.ACTION_POINTER_3_UP: {
                            synchronized ( pressedFlag) {
                                pressedFlag = false;
                                handler.removeMessages(2);
                            }
                            break;
                        }
                        default: {
                            MotionEvent localMotionEvent = MotionEvent.obtain(event);
                            localMotionEvent.offsetLocation(view.getLeft(), view.getTop());
                            Rect localRect = new Rect();
                            view.getHitRect(localRect);
                            if (!localRect.contains((int)localMotionEvent.getX(), (int)localMotionEvent.getY())) {
                                synchronized ( pressedFlag) {
                                    pressedFlag = false;
                                    handler.removeMessages(2);
                                }
                            }
                            break;
                        }
                    }
                    return false;
                }
            });
            balanceLeft.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    synchronized (pressedFlag) {
                        controller.getDeviceInterface().containsIndex(0);
                        pressedFlag = true;
                        handler.sendMessageDelayed(handler.obtainMessage(2), o( ).getInteger(R.integer.soundsetting_balance_fader_interval));
                    }
                    return true;
                }
            });
        }

    @Override
    public View a(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates fragment_sound_setting_balance_fader without attaching it to container.
        return inflater.inflate(R.layout.fragment_sound_setting_balance_fader, container, false);
    }

    @Override
    public void y() {
        super.y();
        BalanceFaderGridGLView bfg = (BalanceFaderGridGLView) x( ).findViewById(R.id.balancefaderview);
        bfg.onResume();

        // The scheduler is created and started before binding, so it exists by the time CONNECT
        // installs OnChange, which registers counters on it.
        this.scheduler = new TaskScheduler();
        this.scheduler.start(handler);
        controller.bind(n().getApplicationContext(), handler);

        try {
            final View fragmentView = x( );
            this.valueLabel = (TextView) fragmentView.findViewById(R.id.balance_fader_label);
            this.leftLabel = (TextView) fragmentView.findViewById(R.id.balance_fader_front);
            this.rightLabel = (TextView) fragmentView.findViewById(R.id.balance_fader_rear);
            this.centerLabel = (TextView) fragmentView.findViewById(R.id.balance_fader_center);
            // All labels stay hidden until updateLabels picks a state from the first device
            // result.
            this.valueLabel.setVisibility(View.INVISIBLE);
            this.leftLabel.setVisibility(View.INVISIBLE);
            this.rightLabel.setVisibility(View.INVISIBLE);
            this.centerLabel.setVisibility(View.INVISIBLE);

        } catch (NullPointerException e) {
        }
    }

    @Override
    public void z() {
        BalanceFaderGridGLView bfg = (BalanceFaderGridGLView) x( ).findViewById(R.id.balancefaderview);
        bfg.onPause();

        // Each detach step has its own try, so a failure while removing the listener still lets
        // unbind run.
        try {
            controller.getDeviceInterface().removeEntry(controllerListener);
        } catch (NullPointerException e) {
        }
        try {
            controller.unbind(n().getApplicationContext());
        } catch (NullPointerException e) {
        }

        // After this, a late listener call that reaches the ranges throws NullPointerException,
        // which its catch ignores. The scheduler is stopped before its reference is dropped.
        this.balanceRange=null;
        this.faderRange=null;
        this.scheduler.stop();
        this.scheduler=null;
        this.valueLabel = null;
        this.leftLabel = null;
        this.rightLabel = null;
        this.centerLabel = null;

        super.z();

    }
}
