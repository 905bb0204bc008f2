/*
 * Shows the tandem status code as text in the action bar title, and defines UsbStatus, the value
 * object that TandemMainFragment2 fills. On y() the fragment binds the title view and reads the
 * status from the TandemMainFragment2 returned by s(). Later pushes arrive through
 * updateStatusText. An update before y() meets a null view and throws, and both callers catch
 * that.
 */
package com.draratro.evc.app.launcher.tandem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

public class TandemStatusFragment extends BaseLauncherFragment {

    /**
     * Title view bound in y() and dropped in A(); updateStatusText needs it set.
     */
    private TextView statusText;
    UsbStatus status;

    @Override
    public void A() {
        statusText = null;
        status = null;
        super.A();
    }



    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_usb_status, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

    }

    @Override
    public void onKeyAction(KeyAction keyAction) {

    }

    /**
     * Codes 0 to 3 select connected, signal disconnected, loading or preparing; any other code
     * leaves the title as it was. A null status or an unset view throws NullPointerException.
     */
    void updateStatusText(UsbStatus usbStatus) {
        int code = usbStatus.getStatusCode();
        switch (code) {
            case 0:
                statusText.setText(R.string.main_predefined_connected);
                break;
            case 1:
                statusText.setText(R.string.main_predefined_signal_disconnected);
                break;
            case 2:
                statusText.setText(R.string.main_predefined_loading);
                break;
            case 3:
                statusText.setText(R.string.main_predefined_preparing);
                break;
        }

    }

    public UsbStatus isBookSource() {

        // Casts s() to TandemMainFragment2, so another type throws ClassCastException. The field
        // is null until that fragment has connected.
        return ((TandemMainFragment2) s()).usbStatus;
    }

    @Override
    public void y() {
        super.y();

        ActionBarFragmentActivity activity = (ActionBarFragmentActivity) n();

        statusText = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);

        UsbStatus usbStatus = isBookSource();

        try {
            // Caught so that a missing status leaves the title unchanged.
            updateStatusText(usbStatus);
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void z() {
        super.z();
    }


    /**
     * Plain holder of the tandem status. state starts at 10, which TandemMainFragment2 treats as
     * not ready for key commands. keyState starts as an empty list that updateKeyInfo refills in
     * place. Only state, statusCode and keyState have getters.
     */
    static public class UsbStatus extends PlaceholderHolder {
        int state = 10;
        int statusCode = 0;
        int displayMode = 0;
        int repeatMode = 0;
        boolean active = false;
        KeyActionList keyState = new KeyActionList();

        public int getState() {
            return this.state;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public KeyActionList getKeyState() {
            return this.keyState;
        }


        public void setState(int state) {
            this.state = state;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setKeyState(KeyActionList keyState) {
            this.keyState = keyState;
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }

        public void setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

}
