/*
 * Stand-in for android.support.v4.app.FragmentManager of the obfuscated support library the code
 * was written against (one-letter members), with its BackStackEntry (m.a) and
 * OnBackStackChangedListener (m.c). It hands each call to the SDK's fragment manager.
 */
package android.support.v4.a;

import android.app.FragmentManager;

public class m {

    /** BackStackEntry */
    public interface a {
        /** getId */
        int a();
    }

    /** OnBackStackChangedListener */
    public interface c {
        /** onBackStackChanged */
        void a_();
    }

    final FragmentManager fm;

    m(FragmentManager fm) {
        this.fm = fm;
    }

    static m wrap(FragmentManager fm) {
        return fm == null ? null : new m(fm);
    }

    /** beginTransaction */
    public r a() {
        return new r(fm.beginTransaction());
    }

    /** findFragmentByTag */
    public h a(String tag) {
        return (h) fm.findFragmentByTag(tag);
    }

    /** findFragmentById */
    public h a(int id) {
        return (h) fm.findFragmentById(id);
    }

    /** executePendingTransactions */
    public boolean b() {
        return fm.executePendingTransactions();
    }

    /** popBackStack */
    public void c() {
        fm.popBackStack();
    }

    /** popBackStack(id, flags) */
    public void a(int id, int flags) {
        fm.popBackStack(id, flags);
    }

    /** popBackStack(name, flags) */
    public void a(String name, int flags) {
        fm.popBackStack(name, flags);
    }

    /** getBackStackEntryAt */
    public a b(int index) {
        final FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(index);
        // A new wrapper is made on every call, so two calls for the same index give different
        // objects; the support library returns the same back-stack entry each time.
        return new a() {
            public int a() {
                return entry.getId();
            }
        };
    }

    /** addOnBackStackChangedListener */
    public void a(final c listener) {
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                listener.a_();
            }
        });
    }
}
