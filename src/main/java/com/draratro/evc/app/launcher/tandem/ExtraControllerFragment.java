/*
 * Adds nothing to TandemBaseFragment; MainControllerFragment shows it when the settings brightness
 * is 2.
 */
package com.draratro.evc.app.launcher.tandem;

public class ExtraControllerFragment extends TandemBaseFragment {
}
