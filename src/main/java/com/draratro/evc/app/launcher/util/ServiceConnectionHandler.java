/*
 * Invocation handler for a dynamic proxy. It forwards service connect and disconnect callbacks,
 * matched by method name, to a ServiceCallback.
 */
package com.draratro.evc.app.launcher.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ServiceConnectionHandler implements InvocationHandler {
    ServiceConnectionHelper.ServiceCallback listener;

    public ServiceConnectionHandler(ServiceConnectionHelper.ServiceCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the callback so that a later invocation returns early.
        listener = null;
        super.finalize();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (listener == null) return null;

        // Arguments are ignored and every call returns null; methods with other names do nothing.
        if (method.getName().equals("onServiceConnected")) {
            listener.onConnected();
        } else if (method.getName().equals("onServiceDisconnected")) {
            listener.onDisconnected();
        }

        return null;
    }
}
