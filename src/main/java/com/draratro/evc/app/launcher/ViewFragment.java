/*
 * Base fragment with helpers that set text, images and visibility on views found by id in what x()
 * returns; each returns false and logs instead of throwing when the view is missing or of another
 * type. a() takes an ActionHost from the activity or else from s(), e() clears it, and y() hands
 * the host's action to handleAction, whose base version returns false. d() calls the initViews
 * hook and h() strips drawables from the whole view tree before super.h().
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.draratro.evc.app.launcher.util.Logger;

public abstract class ViewFragment extends android.support.v4.a.h {
    
    /**
     * Base action whose execute does nothing; passed from ActionHost.getAction to handleAction in
     * y().
     */
    public static class FragmentAction {
        public void execute() {}
    }
    
    public interface ActionHost {
        public FragmentAction getAction();
    }
    
    private final String tag  = this.toString();
    
    private ActionHost   host = null;
    
    /**
     * Recursively clears drawables from v and every descendant; ImageButton is tested before
     * ImageView because it is a subclass of it.
     */
    public static final void releaseViews(View v) {
        try {
            if (v instanceof ImageButton) {
                ImageButton button = (ImageButton) v;
                button.setImageDrawable(null);
            } else if (v instanceof ImageView) {
                ImageView image = (ImageView) v;
                image.setImageDrawable(null);
            } else if (v instanceof SeekBar) {
                SeekBar seekbar = (SeekBar) v;
                seekbar.setProgressDrawable(null);
                seekbar.setThumb(null);
            }
            // Every view loses its background; a null v throws here and the catch ends this branch
            // of the walk.
            v.setBackgroundDrawable(null);
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                int count = group.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View child = group.getChildAt(i);
                    releaseViews(child);
                }
            }
        } catch (NullPointerException e) {}
    }
    
    /**
     * Counts 1 per char with code up to 255 and 2 for any other, cutting just before the char that
     * pushes the total over width; src must not be null.
     */
    protected String truncateToWidth(final String src, final int width) {
        int size = 0;
        String retStr = src;
        for (int i = 0; i < retStr.length(); ++i) {
            int code = retStr.charAt(i);
            if (code <= 255) {
                size = size + 1;
            } else {
                size = size + 2;
            }
            // Example: "ab" followed by one char above 255, width 3: sizes 1, 2, 4, so the cut at
            // index 2 returns "ab".
            if (size > width) {
                retStr = retStr.substring(0, i);
                break;
            }
        }
        return retStr;
    }
    
    @Override
    public void a(final Activity activity) {
        super.a(activity);
        try {
            // When the activity is not an ActionHost, s() is tried next; a null from s() casts to
            // null, and a failed second cast also leaves host null.
            host = (ActionHost) activity;
        } catch (ClassCastException e) {
            try {
                host = (ActionHost) s();
            } catch (ClassCastException e2) {
                host = null;
            }
        }
    }
    
    protected boolean setTextResource(final int id, final int resid) {
        try {
            TextView view = (TextView) x().findViewById(id);
            // Zero or negative resid clears the text rather than looking up a resource.
            if (resid <= 0) {
                view.setText("");
            } else {
                view.setText(resid);
            }
            return true;
        } catch (NullPointerException e) {
            Logger.debug(tag, "View ID:" + id + " Text ID:" + resid, e);
        } catch (ClassCastException e) {
            Logger.debug(tag, "View ID:" + id + " Text ID:" + resid, e);
        }
        return false;
    }
    
    protected boolean setText(final int id, String text) {
        try {
            // Null text is shown as an empty string.
            if (text == null) {
                text = "";
            }
            TextView view = (TextView) x().findViewById(id);
            view.setText(text);
            return true;
        } catch (NullPointerException e) {
            Logger.debug(tag, "View ID:" + id + " Text:" + text, e);
        } catch (ClassCastException e) {
            Logger.debug(tag, "View ID:" + id + " Text:" + text, e);
        }
        return false;
    }
    
    protected boolean setVisible(final int id, final boolean visible) {
        try {
            View view = x().findViewById(id);
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space.
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        } catch (NullPointerException e) {
            Logger.debug(tag, "View ID:" + id + " Visible:" + visible, e);
        } catch (ClassCastException e) {
            Logger.debug(tag, "View ID:" + id + " Visible:" + visible, e);
        }
        return false;
    }
    
    /**
     * Subclasses override this to act on the host's action and report whether they handled it.
     */
    public boolean handleAction(final FragmentAction action) {
        return false;
    }
    
    protected void initViews() {}
    
    protected Context getAppContext() {
        Activity activity = n();
        Context context = null;
        if (null == activity) {
            context = AppRemoteApplication.getAppContext();
        } else {
            context = activity.getApplicationContext();
        }
        return context;
    }
    
    protected boolean setImageById(final int id, final int resid) {
        try {
            ImageView view = (ImageView) x().findViewById(id);
            // resid 0 removes the current image.
            if (resid != 0) {
                view.setImageResource(resid);
            } else {
                view.setImageDrawable(null);
            }
            return true;
        } catch (NullPointerException e) {
            Logger.debug(tag, "View ID:" + id + " Image:" + resid, e);
        } catch (ClassCastException e) {
            Logger.debug(tag, "View ID:" + id + " Image:" + resid, e);
        }
        return false;
    }
    
    protected ActionHost getActionHost() {
        return host;
    }
    
    @Override
    public void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);
        initViews();
    }
    
    @Override
    public void e() {
        // Dropped here so the fragment keeps no reference to the host it got in a().
        host = null;
        super.e();
    }
    
    @Override
    public void h() {
        Logger.debug(tag, "onDestroyView : " + this.toString());
        // Drawables are released across the tree before super.h() runs.
        releaseViews(x());
        super.h();
    }
    
    @Override
    public void y() {
        super.y();
        try {
            // With no host the call throws and is skipped; a host returning null still calls
            // handleAction with null.
            handleAction(host.getAction());
        } catch (NullPointerException e) {}
    }
    
}
