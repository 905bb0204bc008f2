/*
 * Shows a background image picked by a style preference and, when the runtime class implements
 * ServiceConnectListener, stays bound to TandemService from y() until z(). Each global layout of
 * the image view calls updateStyle, which maps the preference to an index and calls loadImage only
 * when that index differs from the one last loaded; loadImage does nothing until the view has a
 * non-zero size. TandemServiceConnection posts CONNECT to this fragment's handler, which calls
 * onServiceReady only while serviceBound is true. A() drops the view and bitmap and resets
 * styleIndex to -1.
 */
package com.draratro.evc.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import com.draratro.evc.app.launcher.util.BitmapScaler;
import com.draratro.evc.app.launcher.util.GlobalLayoutHelper;
import com.draratro.evc.app.launcher.util.Logger;

public abstract class ServiceImageFragment extends android.support.v4.a.h implements ViewTreeObserver.OnGlobalLayoutListener {
    
    /**
     * Simple name of the runtime subclass, so log lines name the concrete fragment.
     */
    private final String                  tag               = getClass().getSimpleName();
    
    public interface ServiceConnectListener {
        public void onServiceReady();
    }
    
    /**
     * Owned by this fragment: recycled before each replacement in loadImage and updateStyle, and
     * in A().
     */
    Bitmap                                bitmap            = null;
    private ImageView                     imageView         = null;
    
    private String                        sourceAction      = null;
    
    private TandemServiceConnection       serviceConnection = new TandemServiceConnection();
    private boolean                       serviceBound      = false;
    /**
     * -1 means nothing is loaded, so the first updateStyle always reaches loadImage whatever the
     * preference holds.
     */
    private int                           styleIndex        = -1;
    
    /**
     * The no-argument Handler constructor uses the Looper of the thread that creates the fragment,
     * so handleMessage runs on that thread.
     */
    public Handler                        handler           = new Handler() {
                                                                @Override
                                                                public void handleMessage(final Message msg) {
                                                                    // Messages still queued after unbindService are
                                                                    // ignored because serviceBound is already false.
                                                                    if (true == serviceBound) {
                                                                        switch (msg.what) {
                                                                            case TandemServiceConnection.ServiceState.CONNECT:
                                                                                Logger.debug(tag, Logger.callerMethodName());
                                                                                try {
                                                                                    // Null when this class does not implement
                                                                                    // ServiceConnectListener; the call on it below then
                                                                                    // throws and the catch skips the rest.
                                                                                    ServiceConnectListener connector = getServiceConnector();
                                                                                    // The result is discarded; when the connection holds
                                                                                    // no service getDeviceInterface returns null, this
                                                                                    // throws NullPointerException and onServiceReady is
                                                                                    // skipped.
                                                                                    serviceConnection
                                                                                            .getDeviceInterface()
                                                                                            .isRunning();
                                                                                    connector.onServiceReady();
                                                                                    // Cleared only after a successful ready callback, so
                                                                                    // any later CONNECT sees a null sourceAction.
                                                                                    if (true == isBookAction(sourceAction)) {
                                                                                        sourceAction = null;
                                                                                    }
                                                                                } catch (NullPointerException e) {}
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                    }
                                                                }
                                                            };
    
    protected Class<?>                    targetClass       = null;
    
    /**
     * Returns this cast to the listener, or null when isServiceConnector is false.
     */
    private ServiceConnectListener getServiceConnector() {
        try {
            if (true == isServiceConnector()) {
                return (ServiceConnectListener) this;
            }
        } catch (ClassCastException e) {
            Logger.error(tag, "getServiceConnecter class cast error", e);
        }
        return null;
    }
    
    private boolean isServiceConnector() {
        try {
            // Checks the runtime class, so any subclass that implements the listener counts.
            if (ServiceConnectListener.class.isAssignableFrom(this.getClass())) {
                return true;
            }
        } catch (NullPointerException e) {
            Logger.error(tag, "isServiceConnecter null pointer Ex", e);
        }
        return false;
    }
    
    private void bindService() {
        // Set before binding so the handler accepts the CONNECT message posted once the service
        // connects.
        serviceBound = true;
        serviceConnection.bind(getAppContext(), this.handler);
        Logger.debug(tag, Logger.callerMethodName());
    }
    
    private void unbindService() {
        // Cleared first so a message already queued is dropped; unbind also removes pending
        // CONNECT and DISCONNECT messages.
        serviceBound = false;
        serviceConnection.unbind(getAppContext());
        Logger.debug(tag, Logger.callerMethodName());
    }
    
    private boolean isBookAction(final String sourceAction) {
        try {
            // A null sourceAction throws here and the catch returns false.
            if (sourceAction.equals("com.draratro.evc.app.launcher.action.book")) {
                return true;
            }
        } catch (NullPointerException e) {}
        return false;
    }
    
    @Override
    public void A() {
        // Logs the name from stack frame 2, the method that called this one.
        Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName());
        
        try {
            // The drawable is cleared before the bitmap is recycled so the view never draws a
            // recycled bitmap; each catch lets the later steps run when a field is already null.
            this.imageView.setImageDrawable(null);
        } catch (NullPointerException e) {}
        this.imageView = null;
        
        try {
            // Reset inside the try but before recycle, so it happens even when bitmap is null.
            this.styleIndex = -1;
            this.bitmap.recycle();
            this.bitmap = null;
        } catch (NullPointerException e) {}
        super.A();
    }
    
    public void setTargetClass(final Class<?> targetClass) {
        this.targetClass = targetClass;
    }
    
    public void updateStyle() {
        try {
            // Index of the chosen colour theme: 0 by default, 1 and 2 for the other two choices
            String style = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getString(b(2131558619),
                    b(2131558673));
            int currentIndex = 0;
            if (false == style.equals(b(2131558674))) {
                if (style.equals(b(2131558675))) {
                    currentIndex = 1;
                } else if (style.equals(b(2131558676))) {
                    currentIndex = 2;
                }
            }
            // onGlobalLayout calls this on every layout pass; without this comparison each pass
            // would decode the bitmap again.
            if (this.styleIndex != currentIndex) {
                try {
                    this.imageView.setImageDrawable(null);
                } catch (NullPointerException e) {}
                try {
                    this.bitmap.recycle();
                    this.bitmap = null;
                } catch (NullPointerException e) {}
                
                loadImage(currentIndex);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    protected TandemServiceConnection getServiceConnection() {
        return serviceConnection;
    }
    
    @Override
    public void d(final Bundle savedInstanceStat) {
        super.d(savedInstanceStat);
        try {
            this.sourceAction = k().getString("com.draratro.evc.app.launcher.SOURCE_ACTION");
        } catch (NullPointerException e) {}
    }
    
    public void loadImage(final int styleIndex) {
        // Before the first layout the size is 0, nothing happens and styleIndex stays as it was,
        // so updateStyle tries again on a later pass.
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            TypedArray ids = o().obtainTypedArray(2130837504);
            // Falls back to 2131165281 when the array has no resource at styleIndex.
            int resourceId = ids.getResourceId(styleIndex, 2131165281);
            
            if (null != bitmap) {
                bitmap.recycle();
            }
            if (null != imageView) {
                imageView.setImageBitmap(null);
            }
            
            // The view is passed along with the resource, after its size was checked non-zero
            // above.
            bitmap = BitmapScaler.decodeScaledBitmap(n().getApplicationContext(), imageView, resourceId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            // A TypedArray from obtainTypedArray is recycled once its ids have been read.
            ids.recycle();
            // Recorded only after the image is set, so updateStyle compares against what is
            // actually shown.
            this.styleIndex = styleIndex;
        }
    }
    
    protected Context getAppContext() {
        // When n() yields null the context comes from AppRemoteApplication, otherwise from that
        // Activity's application context.
        Activity activity = n();
        Context context = null;
        if (null == activity) {
            context = AppRemoteApplication.getAppContext();
        } else {
            context = activity.getApplicationContext();
        }
        return context;
    }
    
    @Override
    public void onGlobalLayout() {
        // Null after A() or a failed lookup in y(), so late layout callbacks do nothing.
        if (null != imageView) {
            updateStyle();
        }
    }
    
    @Override
    public void y() {
        super.y();
        Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName());
        try {
            // A missing or non-ImageView ROOT is swallowed, leaving imageView null so no image is
            // ever loaded.
            this.imageView = (ImageView) x().findViewById(R.id.ROOT);
            this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } catch (NullPointerException | ClassCastException e) {}
        
        if (true == isServiceConnector()) {
            Logger.debug(tag, Logger.callerMethodName());
            // Only fragments that implement ServiceConnectListener bind; z() checks the same
            // condition so binds and unbinds pair up.
            bindService();
        }
        Logger.debug(tag, Logger.callerMethodName());
    }
    
    @Override
    public void z() {
        Logger.debug(tag, Logger.callerMethodName());
        // Unbinding and removing the layout listener happen before super.z(), undoing what y() set
        // up.
        if (true == isServiceConnector()) {
            Logger.debug(tag, Logger.callerMethodName());
            unbindService();
        }
        try {
            GlobalLayoutHelper.removeOnGlobalLayoutListener(this.imageView.getViewTreeObserver(), (this));
        } catch (NullPointerException e) {}
        super.z();
    }
}
