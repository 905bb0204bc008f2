/*
 * Binds to TandemService in the launcher package and relays connection events to a Handler as
 * CONNECT and DISCONNECT messages. bind keeps the caller's handler; onServiceConnected takes the
 * service from the binder and posts CONNECT. The getters forward to the service and return null
 * while none is held. unbind and onServiceDisconnected drop the service and handler and remove
 * that handler's pending messages.
 */
package com.draratro.evc.app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

public class TandemServiceConnection implements ServiceConnection {
    
    public static class ServiceState {
        
        /**
         * Used as Message.what; ServiceImageFragment's handler acts on CONNECT only.
         */
        public static final int CONNECT    = 0x0010;
        public static final int DISCONNECT = 0x0020;
    }
    
    private TandemService service = null;
    private Handler        handler = null;
    
    public TandemService getService() {
        return service;
    }
    
    public void unbind(Context context) {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // swallowing it lets unbind be called more than once.
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
        }
        try {
            // service is cleared first; when handler is already null the next line throws and the
            // catch ends the cleanup.
            this.service = null;
            this.handler.removeMessages(ServiceState.CONNECT, null);
            this.handler.removeMessages(ServiceState.DISCONNECT, null);
            this.handler = null;
        } catch (NullPointerException e) {
        }
    }
    
    public void bind(Context context, Handler handler) {
        try {
            ComponentName componentName = new ComponentName(
                    "com.draratro.evc.app.launcher",
                    "com.draratro.evc.app.launcher.TandemService");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // The handler is stored after the bind request; onServiceConnected ignores the
            // connection while handler is null.
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            this.handler = handler;
            
        } catch (SecurityException e) {
            // On SecurityException the handler stays null, so any later connect callback is
            // ignored.
            this.handler = null;
            e.printStackTrace();
        }
    }
    
    public boolean isTandemService(final ComponentName name) {
        // Package, short class name and full class name must all match before an event is
        // accepted.
        return name.getPackageName().equals("com.draratro.evc.app.launcher")
                && name.getShortClassName().equals(".TandemService")
                && name.getClassName().equals("com.draratro.evc.app.launcher.TandemService");
    }
    
    public LauncherListener getLauncherListener() {
        // Each getter maps to one accessor of the bound service and yields null until
        // onServiceConnected has stored it.
        return this.service != null ? this.service.getDeviceManager() : null;
    }
    
    public SettingsHost getSettingsHost() {
        return this.service != null ? this.service.getSppInterface() : null;
    }
    
    public StateController2 getStateController() {
        return this.service != null ? this.service.getTunerHandler() : null;
    }
    
    public MenuController getMenuController() {
        return this.service != null ? this.service.getTapHandler() : null;
    }
    
    public ItemController getItemController() {
        return this.service != null ? this.service.getSecondHandler() : null;
    }
    
    @Override
    protected void finalize() throws Throwable {
        this.service = null;
        this.handler = null;
        super.finalize();
    }
    
    public ScreenController getScreenController() {
        return this.service != null ? this.service.getFourthHandler() : null;
    }
    
    public AppControl getAppControl() {
        return this.service != null ? this.service.getSmsManager() : null;
    }
    
    public ConnectionManager getConnectionManager() {
        return this.service != null ? this.service.getSourceState() : null;
    }
    
    public DeviceInterface getDeviceInterface() {
        return this.service != null ? this.service.getMediaManager() : null;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (this.isTandemService(name)) {
            if (this.handler != null) {
                // The binder is cast to TandemService.TandemBinder; CONNECT is posted only when
                // getService returns non-null.
                this.service = ((TandemService.TandemBinder) service).getService();
                if (this.service != null) {
                    this.handler.obtainMessage(ServiceState.CONNECT).sendToTarget();
                }
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (this.isTandemService(name)) {
            if (this.handler != null) {
                // DISCONNECT is posted before the service and handler are cleared.
                this.handler.obtainMessage(ServiceState.DISCONNECT).sendToTarget();
            }
            this.service = null;
            this.handler.removeMessages(ServiceState.CONNECT, null);
            this.handler.removeMessages(ServiceState.DISCONNECT, null);
            this.handler = null;
        }
    }
    
}
