/*
 * Hosts ScreenOneFragment. onModeChanged creates a new ScreenOneFragment on every call, whatever
 * the type, and passes it to trans.b under the fragment's simple class name.
 * getTunerStateController looks up the controller through q().a with that same name.
 */
package com.draratro.evc.app.launcher.fragment;

import android.support.v4.a.r;

import com.draratro.evc.app.launcher.util.Logger;

public class ScreenOneHost extends BaseTunerFragment {
    
    @Override
    protected TunerStateController getTunerStateController() {
        TunerStateController controller = (TunerStateController) q().a(ScreenOneFragment.class.getSimpleName());
        return controller;
    }
    
    @Override
    public void onModeChanged(int type) {
        Logger.debugCurrentMethod();
        r trans = q().a();
        ScreenOneFragment newFrag = new ScreenOneFragment();
        trans.b(getLayoutId(), newFrag, ScreenOneFragment.class.getSimpleName());
        trans.c();
    }
}
