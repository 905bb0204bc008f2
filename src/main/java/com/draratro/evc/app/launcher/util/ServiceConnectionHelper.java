/*
 * newListener builds a java.lang.reflect.Proxy that implements only listenerClass and is defined
 * in that class's loader. Every call is routed to a ServiceConnectionHandler wrapping callback, so
 * the interface need not be visible at compile time.
 */
package com.draratro.evc.app.launcher.util;

import java.lang.reflect.Proxy;

/**
 * Makes a listener of a service interface known only by name (a hidden API) that hands its
 * onServiceConnected / onServiceDisconnected calls to a ServiceCallback.
 */
public class ServiceConnectionHelper {

	public interface ServiceCallback {
		void onConnected();

		void onDisconnected();
	}

	public static Object newListener(Class<?> listenerClass, ServiceCallback callback) {
		return Proxy.newProxyInstance(listenerClass.getClassLoader(),
				new Class[] { listenerClass }, new ServiceConnectionHandler(callback));
	}
}
