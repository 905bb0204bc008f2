/*
 * Hosts one child controller fragment in R.id.controller_container and routes state-controller
 * events to it. onServiceReady registers the listener and passes the current settings to
 * switchController. Each later settings event either forwards the settings to the child already
 * shown or replaces it with a new instance chosen by brightness, then updates the action bar
 * title. Key info, commands and track info go to the child found by the simple name of
 * currentController, only while t() is true. currentController is saved under
 * "usb_current_controller_key" in e() and read back in a(). z() removes the listener before
 * calling super.
 */
package com.draratro.evc.app.launcher.tandem;

import android.os.Bundle;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.ArrayHolder;
import com.draratro.evc.app.launcher.BaseMenuFragment;
import com.draratro.evc.app.launcher.ColorSettings;
import com.draratro.evc.app.launcher.DeviceCommand;
import com.draratro.evc.app.launcher.IndexPair;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ServiceImageFragment;
import com.draratro.evc.app.launcher.StatusEventHandler;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.Logger;

public class MainControllerFragment extends ServiceImageFragment implements BaseMenuFragment.ControllerProvider, ServiceImageFragment.ServiceConnectListener {
    /**
     * Log tag, taken from the runtime class, so a subclass logs under its own name.
     */
    private String tag5 = getClass().getSimpleName();
    /*package*/ Class<?> currentController = null;

    /*
     * 状態の変更イベントを受け取り、表示するフラグメントを切り替えます。
     */
    private void switchController(final ColorSettings _status) {
        Logger.debug(tag5, Logger.callerMethodName());
        try {
            // Brightness 0 selects TandemMainFragment, 1 TandemFragmentImpl, 2
            // ExtraControllerFragment and 3 TandemMainFragment2. Any other value leaves
            // currentController as it is, so the transaction below re-creates the current
            // controller, or throws NullPointerException into the catch when none is set.
            switch (_status.getBrightness()) {
                case 0:
                    // When the selected controller is already current, the existing instance gets
                    // the new settings through onUsbStatus and is not replaced. It is found by
                    // simple name, the same tag used when it was added.
                    if (null != currentController && currentController.getSimpleName().equals(TandemMainFragment.class.getSimpleName())) {
                        ((TandemBaseFragment) q().a(TandemMainFragment.class.getSimpleName())).onUsbStatus(_status);
                        return;
                    } else {
                        currentController = TandemMainFragment.class;
                    }
                    break;
                case 1:
                    if (null != currentController && currentController.getSimpleName().equals(TandemFragmentImpl.class.getSimpleName())) {
                        ((TandemBaseFragment) q().a(TandemFragmentImpl.class.getSimpleName())).onUsbStatus(_status);
                        return;
                    } else {
                        currentController = TandemFragmentImpl.class;
                    }
                    break;
                case 2:
                    if (null != currentController && currentController.getSimpleName().equals(ExtraControllerFragment.class.getSimpleName())) {
                        ((TandemBaseFragment) q().a(ExtraControllerFragment.class.getSimpleName())).onUsbStatus(_status);
                        return;
                    } else {
                        currentController = ExtraControllerFragment.class;
                    }
                    break;
                case 3:
                    // Brightness 3 has no forwarding, so a repeated 3 changes nothing.
                    if (null != currentController && currentController.getSimpleName().equals(TandemMainFragment2.class.getSimpleName())) {
                        // already shown, nothing to forward
                        return;
                    } else {
                        currentController = TandemMainFragment2.class;
                    }
                    break;
                default:
            }
            r transaction = q().a();
            // The tag is the controller's simple name, which every forward method and the
            // same-controller check use to find the instance again. newInstance needs a public
            // no-argument constructor.
            transaction.b(R.id.controller_container, (android.support.v4.a.h) currentController.newInstance(), currentController.getSimpleName());
            transaction.c();
            // Only reached when a new child was placed; the forwarding branches return before the
            // title is touched.
            updateTitle(currentController);
        } catch (Exception e) {
            // Any failure here, including instantiation or cast errors, is printed and swallowed.
            // currentController has already been set to the new class by then.
            e.printStackTrace();
        }
    }

    private void forwardKeyInfo(final ArrayHolder _array) {
        // A null currentController or a missing child both end in NullPointerException, and a
        // child that is not a TandemBaseFragment ends in ClassCastException. Both are printed and
        // the event is dropped. forwardStatus, forwardDeviceInfo and getServiceConnector follow
        // the same pattern.
        try {
            if (t()) {
                ((TandemBaseFragment)q().a(currentController.getSimpleName())).onTunerKeyInfo(_array);
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a DeviceCommand to the current child's onCommand.
     */
    private void forwardStatus(final DeviceCommand _result) {
        try {
            if (t()) {
                ((TandemBaseFragment)q().a(currentController.getSimpleName())).onCommand(_result);
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes an IndexPair to the current child's onTrackInfo.
     */
    private void forwardDeviceInfo(final IndexPair _pair) {
        try {
            if (t()) {
                ((TandemBaseFragment)q().a(currentController.getSimpleName())).onTrackInfo(_pair);
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls resetPlayback on the current child; the listener's onStop calls it.
     */
    private void getServiceConnector() {
        try {
            if (t()) {
                ((TandemBaseFragment)q().a(currentController.getSimpleName())).resetPlayback();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the state controller in onServiceReady and removed in z(). Each callback
     * delegates to one method above and prints any NullPointerException that escapes it.
     */
    StatusEventHandler listener = new StatusEventHandler() {
        @Override
        public void onStop() {
            try {
                getServiceConnector();
            } catch (final NullPointerException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public void process(final ColorSettings _status) {
            try {
                switchController(_status);
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void process(final ArrayHolder _array) {
            try {
                // Logs at error level for every key info event before forwarding it.
                Logger.error(tag5, "OnNotifyKeyInfo().");
                forwardKeyInfo(_array);
            } catch (final NullPointerException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void process(final DeviceCommand command) {
            try {
                forwardStatus(command);
            } catch (final NullPointerException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void process(final IndexPair _info) {
            try {
                forwardDeviceInfo(_info);
            } catch (final NullPointerException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Chooses the action bar title from the target class. TandemMainFragment and any unlisted
     * class get the phone title when the selected launcher mode is 2, and the music title
     * otherwise.
     */
    private void updateTitle(Class<?> target) {
        try {
            Logger.debug(tag5, Logger.callerMethodName() + " " + target.getSimpleName());
            // If the activity has no custom action bar view, or the service connection or its
            // selection is missing, the NullPointerException is swallowed and the title stays as
            // it was.
            final TextView title = ((TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView()
                    .findViewById(R.id.simple_action_bar_title));
            // Classes are compared with equals here, while switchController compares simple names.
            if (target.equals(TandemMainFragment.class)) {
                if (2 == getServiceConnection().getLauncherListener().getSelected().getMode()) {
                    title.setText(R.string.phone_remote_title);
                } else {
                    title.setText(R.string.music_remote_title);
                }
            } else if (target.equals(ExtraControllerFragment.class)) {
                title.setText(R.string.oneseg_remote_title);
            } else if (target.equals(TandemMainFragment2.class)) {
                title.setText(R.string.oneseg_remote_title2);
            } else if (target.equals(TandemFragmentImpl.class)) {
                title.setText(R.string.voice_remote_title2);
            } else {
                if (2 == getServiceConnection().getLauncherListener().getSelected().getMode()) {
                    title.setText(R.string.phone_remote_title);
                } else {
                    title.setText(R.string.music_remote_title);
                }
            }
        } catch (final NullPointerException e) {
        }
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restores the controller class stored by e(), so the forward methods can find an existing
        // child before the service is ready.
        if (null != savedInstanceState) {
            currentController = (Class<?>) savedInstanceState.getSerializable("usb_current_controller_key");
        }

        // Reuses the view from x() when there is one; otherwise it inflates
        // active_controller_container.
        View view = x();
        if (view == null) {
            view = inflater.inflate(R.layout.active_controller_container, container, false);
        }
        return view;
    }

    /**
     * Serves BaseMenuFragment.ControllerProvider with the same connection this fragment uses.
     */
    @Override
    public TandemServiceConnection getController() {
        return getServiceConnection();
    }


    /*
     * UsbControllerTitle表示処理を追加するため、setTargetClassをoverrideします。
     */
    @Override
    public void setTargetClass(Class<?> _target) {
        super.setTargetClass(_target);
        // The title follows the class passed in, not currentController.
        this.updateTitle(_target);
    }

    @Override
    public void onServiceReady() {
        Logger.debug(tag5, Logger.callerMethodName());
        /*
         * register the status listener.
         */
        final TandemServiceConnection con = this.getServiceConnection();
        // The listener is registered before the current settings are read, so a change made after
        // this point still reaches switchController.
        con.getStateController().addListener(listener);
        /*
         * update fragment
         */
        try {
            // If the service has no state controller, the NullPointerException is swallowed and no
            // child is shown.
            switchController(con.getStateController().getSettings());
            // Needed when switchController only forwarded to an existing child, because that path
            // returns before setting the title.
            updateTitle(currentController);
        } catch (final NullPointerException e) {
        }
    }

    @Override
    public void e(final Bundle outState) {
        // Class is Serializable; a null currentController is stored as null and read back as null
        // in a().
        outState.putSerializable("usb_current_controller_key", currentController);
    }

    @Override
    public void y() {
        super.y();
        Logger.info(tag5, Thread.currentThread().getStackTrace()[2].getMethodName());
    }

    @Override
    public void z() {
        Logger.info(tag5, Thread.currentThread().getStackTrace()[2].getMethodName());
        final TandemServiceConnection con = this.getServiceConnection();
        try {
            // The listener is removed before super.z(); a missing connection or state controller
            // is ignored.
            con.getStateController().removeListener(listener);
        } catch (final NullPointerException e) {
        }
        super.z();
    }
}
