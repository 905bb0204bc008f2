/*
 * Declares a connection service: CountEventHandler listener registration, a connected check, and a
 * connect call that takes a request of address, port and timeout and returns a result.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;

public interface ConnectionManager {
    public static class ConnectRequest {
        public int port;
        public String address;
        public int timeout;
    }

    /**
     * The no-argument constructor marks failure with code -1; the one-argument constructor marks
     * success with the given code.
     */
    public static class ConnectResult {
        public final boolean success;
        public final int code;

        public ConnectResult() {
            this.code = -1;
            this.success = false;
        }

        public ConnectResult(int iCode) {
            this.code = iCode;
            this.success = true;
        }
    }


    public void addListener(CountEventHandler listener);
    public void removeListener(CountEventHandler listener);
    public boolean isConnected();
    public ConnectResult connect(Context context, ConnectRequest request);
}
