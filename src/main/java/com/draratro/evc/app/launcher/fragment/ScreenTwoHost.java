package com.draratro.evc.app.launcher.fragment;

import android.support.v4.a.r;

public class ScreenTwoHost extends BaseTunerFragment {
    
    @Override
    protected TunerStateController getTunerStateController() {
        TunerStateController controller = (TunerStateController) q().a(ScreenTwoFragment.class.getSimpleName());
        return controller;
    }
    
    /**
     * type is not read, and every call installs a new ScreenTwoFragment under the tag
     * getTunerStateController looks up.
     */
    @Override
    public void onModeChanged(int type) {
        r trans = q().a();
        ScreenTwoFragment newFrag = new ScreenTwoFragment();
        trans.b(getLayoutId(), newFrag, ScreenTwoFragment.class.getSimpleName());
        trans.c();
    }
}
