/*
 * Concrete TandemBaseFragment subclass; it adds no fields, methods or overrides of its own.
 */
package com.draratro.evc.app.launcher.tandem;

public class TandemFragmentImpl extends TandemBaseFragment {
}
