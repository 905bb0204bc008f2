/*
 * Inherits all of TandemBaseFragment's behaviour unchanged and adds nothing.
 */
package com.draratro.evc.app.launcher.tandem;

public class TandemMainFragment extends TandemBaseFragment {
}
