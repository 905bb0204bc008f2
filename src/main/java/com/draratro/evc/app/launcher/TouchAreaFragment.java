/*
 * Covers an area with an image view that swallows every touch, optionally filled with a background
 * bitmap. y() finds the view, installs listeners that consume input and registers for global
 * layout. onGlobalLayout decodes the bitmap once layout has run, z() unregisters the listener, and
 * A() clears the drawable and recycles the bitmap.
 */
package com.draratro.evc.app.launcher;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.a.h;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.draratro.evc.app.launcher.util.BitmapScaler;

public class TouchAreaFragment extends h implements ViewTreeObserver.OnGlobalLayoutListener
{
	private ImageView backgroundView = null;
    private Bitmap backgroundBitmap = null;

    @Override
    public void A()
    {
        // Each release step catches NullPointerException, so it works when y() never ran or no
        // bitmap was decoded.
        try
        {
            backgroundView.setImageDrawable(null);
            backgroundView = null;
        }
        catch(NullPointerException e)
        {
        }

        try
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        catch(NullPointerException e)
        {
        }

        super.A();
    }

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invalid_touch_area, container, false);
	}

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);
    }

    @Override
    public void onGlobalLayout()
    {
        try
        {
            // 0 is both the default for a missing key and the marker for no background, and it
            // skips the decode.
            int id = k().getInt("invalid_touch_area_background_key", 0);

            if (id != 0)
            {
                // Runs on every global layout pass while the listener is registered, after
                // backgroundView has been laid out. A NullPointerException, such as one from a
                // null backgroundView, is swallowed.
                backgroundBitmap = BitmapScaler.decodeScaledBitmap(n().getApplicationContext(), backgroundView, id);
                backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                backgroundView.setImageBitmap(backgroundBitmap);
            }
        }
        catch(NullPointerException e)
        {
        }
    }

    @Override
    public void y()
    {
        super.y();

		backgroundView = (ImageView) x().findViewById(R.id.touch_area_background_view);
        backgroundView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consume touch event.
                return true;
            }
        });
        backgroundView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Consume click event.
            }
        });
        // z() removes this listener, so each y()/z() cycle holds one registration.
        backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void z()
    {
        super.z();

        try
        {
            // removeGlobalOnLayoutListener is the older Android name for
            // removeOnGlobalLayoutListener.
            backgroundView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        catch(NullPointerException e)
        {
        }
    }
}
