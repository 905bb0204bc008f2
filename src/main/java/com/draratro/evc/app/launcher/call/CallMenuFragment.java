/*
 * Menu fragment that adds nothing on menu creation. On disconnect it asks appService to remove a
 * status entry built from type 17, the call title, flag true and code 0.
 */
package com.draratro.evc.app.launcher.call;

import android.view.Menu;
import android.view.MenuInflater;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.StatusPacket;

public class CallMenuFragment extends BTPhoneActivity {
    @Override
    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onDisconnect() {
        StatusPacket sp = new StatusPacket();
        sp.setType(17);
        sp.setText(o().getString(R.string.call_title));
        sp.setFlag(true);
        sp.setCode(0);
        appService.removeView(sp);
    }
}
