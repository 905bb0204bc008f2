/*
 * Boots an AppHost, starts TandemService by explicit component, connects the HU and sends it a
 * connect request, so that each test begins with a connected session. Every send notes the HU's
 * ack count first and then waits through host.await until it grows, which serializes the calls:
 * each payload is acknowledged before the next one goes out. awaitPayload polls the payloads the
 * HU has received until one matches exactly.
 */
package com.draratro.evc.app.launcher;

import android.content.ComponentName;
import android.content.Intent;

import com.draratro.evc.hu.HeadUnit;

import java.util.Arrays;

/**
 * The app as it runs once its EULA is accepted (TandemService started, as the accept starts it)
 * with the HU stand-in connected and its connect request accepted.
 */
public final class HeadUnitSession {
    public final AppHost host;
    public final HeadUnit hu;

    /** A version 2 HU (connect request 20 00): it takes part in voice sessions. */
    public static final byte[] CONNECT_REQUEST_V2 = { 0x00, 0x20, 0x00, 0x02, 0x03, 0x07, 0x02, 0x04 };

    public HeadUnitSession() throws Exception {
        this(AppHost.CONNECT_REQUEST);
    }

    public HeadUnitSession(byte[] connectRequest) throws Exception {
        host = new AppHost();
        // The order is service started, then HU connected, then the connect request, which is
        // acked like any other payload.
        host.app.startService(new Intent().setComponent(new ComponentName(host.app, TandemService.class)));
        hu = host.connectHeadUnit();
        send(connectRequest);
    }

    /** Sends one payload (command first) and waits for the app's ack. */
    public void send(int... payload) throws Exception {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            // Each int is cast to a byte, so only its low 8 bits survive; 0xB8 becomes a negative
            // byte with the same bits.
            bytes[i] = (byte) payload[i];
        }
        send(bytes);
    }

    private void send(byte[] payload) throws Exception {
        // The count is read before sending, so an ack that arrives at once still counts as growth.
        int acks = hu.acksReceived();
        hu.send(payload);
        host.await(() -> hu.acksReceived() > acks);
    }

    /** Waits until the HU has received that payload from the app. */
    public void awaitPayload(int... payload) throws Exception {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        // Arrays.equals needs the whole payload to match; a prefix or a longer payload does not
        // count.
        host.await(() -> hu.payloads().stream().anyMatch(p -> Arrays.equals(p, bytes)));
    }
}
