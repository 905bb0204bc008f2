/*
 * Stand-in for android.support.v4.app.FragmentTransaction of the obfuscated support library the
 * code was written against (one-letter members), handing each step to the SDK's transaction.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;

public class r {

    private final FragmentTransaction ft;

    r(FragmentTransaction ft) {
        this.ft = ft;
    }

    /** add */
    public r a(int containerViewId, h fragment, String tag) {
        ft.add(containerViewId, fragment, tag);
        return this;
    }

    /** add without a container */
    public r a(h fragment, String tag) {
        ft.add(fragment, tag);
        return this;
    }

    /** replace */
    public r b(int containerViewId, h fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        return this;
    }

    /** remove */
    public r a(h fragment) {
        ft.remove(fragment);
        return this;
    }

    /** hide */
    public r b(h fragment) {
        ft.hide(fragment);
        return this;
    }

    /** detach */
    public r c(h fragment) {
        ft.detach(fragment);
        return this;
    }

    /** attach */
    public r d(h fragment) {
        ft.attach(fragment);
        return this;
    }

    /** addToBackStack */
    public r a(String name) {
        ft.addToBackStack(name);
        return this;
    }

    /** setTransition */
    public r a(int transit) {
        ft.setTransition(transit);
        return this;
    }

    /**
     * setCustomAnimations: the support library plays view animations (res/anim tweens); the SDK's
     * transaction plays only animator resources, so the tweens are not handed on.
     */
    public r a(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    /** commit */
    public int c() {
        return ft.commit();
    }
}
