/*
 * AlertDialog that only forwards a context and theme to its superclass.
 */
package com.draratro.evc.app.launcher.voice;

import android.app.AlertDialog;
import android.content.Context;

public class VoiceAlertDialog extends AlertDialog {

  public VoiceAlertDialog(Context context, int theme) {
    super(context, theme);
  }
}
