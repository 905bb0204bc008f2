/*
 * Stand-in for android.support.v4.app.FragmentActivity of the obfuscated support library the
 * code was written against (one-letter members), handing its work to the SDK's activity and
 * fragment manager.
 */
package android.support.v4.a;

import android.app.Activity;

public class i extends Activity {

    /** getSupportFragmentManager */
    public m f() {
        return m.wrap(getFragmentManager());
    }

    /** supportInvalidateOptionsMenu */
    public void d() {
        invalidateOptionsMenu();
    }
}
