package com.draratro.evc.app.launcher;

import android.os.Bundle;

import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

/**
 * Test host for the source screens until TandemActivity's own path runs: an activity on
 * ActionBarFragmentActivity with TandemActivity's theme (its action bar's title view), which,
 * like TandemActivity, takes no gestures itself, so they reach the screens.
 */
public class SourceHostActivity extends ActionBarFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Tandem);
        super.onCreate(savedInstanceState);
    }
}
