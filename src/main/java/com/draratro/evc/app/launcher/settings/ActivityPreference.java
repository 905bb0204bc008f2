/*
 * Preference screen bound to an activity, which it passes to its base class; it sets up no
 * preferences.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.Activity;
import android.content.Context;

public class ActivityPreference extends PreferenceActivityBase {

  public ActivityPreference(Activity activity) {
    super(activity);
  }

  @Override
  public void setupPreferences(Context context, Object param) {
    // nothing to set up
  }
}
