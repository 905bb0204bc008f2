/*
 * Stand-in for android.support.v4.app.Fragment of the obfuscated support library the code was
 * written against (one-letter members). It hands its work to the SDK's android.app fragments,
 * which, unlike support-v4 r7, have the child fragment manager and parent fragment the code
 * uses (q(), s()). It is built on the SDK's DialogFragment with the dialog switched off, so
 * that g (the dialog, cast from h) can extend it; each one-letter lifecycle member is reached
 * from the real lifecycle call of the same name, so subclasses may use either form.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's Fragment does not descend from DialogFragment. This stub does, from the
 * SDK's, so every plain fragment here is also a DialogFragment.
 */
public class h extends DialogFragment {

    /** instantiate */
    public static h a(Context context, String fname) {
        return (h) Fragment.instantiate(context, fname);
    }

    /** instantiate with arguments */
    public static h a(Context context, String fname, Bundle args) {
        return (h) Fragment.instantiate(context, fname, args);
    }

    // Lifecycle: the real call runs the served fragment first, then the one-letter member.

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof g)) {
            // SDK DialogFragment turns showsDialog on for fragments not in a container. Switching
            // it off keeps plain fragments without the dialog window that a support Fragment never
            // has.
            setShowsDialog(false);
        }
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        f();
    }

    @Override
    public void onResume() {
        super.onResume();
        y();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        z();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        h();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        A();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        e();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        c(hidden);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        a(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        a(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        a(requestCode, permissions, grantResults);
    }

    /** onAttach */
    public void a(Activity activity) {
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** onStart */
    public void f() {
    }

    /** onResume */
    public void y() {
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    /** onPause */
    public void z() {
    }

    /** onDestroyView */
    public void h() {
    }

    /** onDestroy */
    public void A() {
    }

    /** onDetach */
    public void e() {
    }

    /** onHiddenChanged */
    public void c(boolean hidden) {
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onPrepareOptionsMenu */
    public void a(Menu menu) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** onRequestPermissionsResult */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
    }

    // Accessors.

    /** getActivity */
    public final i n() {
        return (i) getActivity();
    }

    /** getResources */
    public final Resources o() {
        return getResources();
    }

    /** getContext */
    public Context c() {
        return getContext();
    }

    /** getString */
    public final String b(int resId) {
        return getString(resId);
    }

    /** getText */
    public final CharSequence a(int resId) {
        return getText(resId);
    }

    /** getArguments */
    public final Bundle k() {
        return getArguments();
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getId */
    public final int j() {
        return getId();
    }

    /** getView */
    public View x() {
        return getView();
    }

    /** getParentFragment */
    public final h s() {
        return (h) getParentFragment();
    }

    /** getTargetFragment */
    public final h m() {
        return (h) getTargetFragment();
    }

    /** setTargetFragment */
    public void a(h fragment, int requestCode) {
        setTargetFragment(fragment, requestCode);
    }

    /** getFragmentManager */
    public final m p() {
        return m.wrap(getFragmentManager());
    }

    /** getChildFragmentManager */
    public final m q() {
        return m.wrap(getChildFragmentManager());
    }

    /** isAdded */
    public final boolean t() {
        return isAdded();
    }

    /** isDetached */
    public final boolean u() {
        return isDetached();
    }

    /** isRemoving */
    public final boolean v() {
        return isRemoving();
    }

    /** isHidden */
    public final boolean w() {
        return isHidden();
    }

    /** setRetainInstance */
    public void d(boolean retain) {
        setRetainInstance(retain);
    }

    /** requestPermissions */
    public final void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    /** setHasOptionsMenu */
    public void e(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** registerForContextMenu */
    public void a(View view) {
        registerForContextMenu(view);
    }

    /** unregisterForContextMenu */
    public void b(View view) {
        unregisterForContextMenu(view);
    }
}
