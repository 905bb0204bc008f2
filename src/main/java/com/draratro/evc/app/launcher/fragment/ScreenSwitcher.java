/*
 * Switches between ModeFragment for mode 2 and PlaybackScreen for any other mode. onModeChanged
 * acts only when the new mode differs from pendingCount: it stores the mode and passes a new
 * fragment of the matching class to ft.b under that class's simple name. getTunerStateController
 * switches on the same pendingCount and looks up that same name through q().a, so both switches
 * must keep the same cases.
 */
package com.draratro.evc.app.launcher.fragment;

import android.support.v4.a.r;
import android.view.Menu;
import android.view.MenuItem;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

public class ScreenSwitcher extends BaseTunerFragment {
    @Override
    public void a(Menu menu) {
        // findItem returns null when menu_settings is absent; the catch then prints the resulting
        // NullPointerException instead of letting it propagate.
        try {
            MenuItem setupPref = menu.findItem(R.id.menu_settings);
            setupPref.setEnabled(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected TunerStateController getTunerStateController() {
        TunerStateController controller = null;
        switch (pendingCount) {
        case 2:
            controller = (TunerStateController) q().a(ModeFragment.class.getSimpleName());
            break;
            
        default:
            controller = (TunerStateController) q().a(PlaybackScreen.class.getSimpleName());
            break;
        }
        return controller;
    }
    
    @Override
    public void onModeChanged(int type) {
        Logger.debugCurrentMethod();
        // Repeating the current mode does nothing, so the fragment already shown is not replaced.
        if (pendingCount != type) {
            pendingCount = type;
            Logger.debug(BaseTunerFragment.class.getSimpleName(), "DenstinationType="+Integer.toString(pendingCount));
            r ft = q().a();
            switch (pendingCount) {
            case 2:
                ModeFragment bl1 = new ModeFragment();
                ft.b(getLayoutId(), bl1, ModeFragment.class.getSimpleName());
                break;
                
            default:
                PlaybackScreen ps = new PlaybackScreen();
                ft.b(getLayoutId(), ps, PlaybackScreen.class.getSimpleName());
                break;
            }
            ft.c();
        }
    }
}
