package com.draratro.evc.app.launcher.actionbar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Helper class that uses the platform's native action bar.
 */
public class NativeActionBarHelper extends ActionBarDelegate {
    private View actionBarView = null;


    /**
     * Simple constructor.
     *
     * @param activity the activity whose action bar is used
     */
    protected NativeActionBarHelper(Activity activity) {
        super(activity);
    }

    /**
     * the {@link ActionBarCore} wrapper instance
     */
    @Override
    public ActionBarCore getActionBarImpl() {
        // A new wrapper on each call. It holds no state, since every method asks the activity for
        // its action bar again.
        return new NativeActionBarWrapper(this);
    }

    /**
     * Wrapper around the native {@link android.app.ActionBar} of the activity.
     */
    class NativeActionBarWrapper extends ActionBarCore {
        /** the delegate holding the activity */
        private ActionBarDelegate compat;


        /**
         * Simple constructor for wrap object
         * @param compat delegate holding the activity
         */
        public NativeActionBarWrapper(ActionBarDelegate compat) {
            // Only the activity is needed from the delegate.
            this.compat = compat;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public View getCustomView() {
            return compat.activity.getActionBar().getCustomView();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void setBackgroundColor(int color) {
            ColorDrawable drawable = new ColorDrawable(color);
            this.compat.activity.getActionBar().setBackgroundDrawable(drawable);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void setBackgroundDrawable(Drawable background) {
            this.compat.activity.getActionBar().setBackgroundDrawable(background);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void setHomeEnabled(boolean state) {
            // Controls the platform's home-as-up arrow.
            this.compat.activity.getActionBar().setDisplayHomeAsUpEnabled(state);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void show() {
            this.compat.activity.getActionBar().show();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void hide() {
            this.compat.activity.getActionBar().hide();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isShowing() {
            return this.compat.activity.getActionBar().isShowing();
        }
    }
}
