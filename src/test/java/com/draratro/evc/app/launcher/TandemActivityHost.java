/*
 * Builds a TandemActivity that is launched, EULA-accepted and HU-connected, in a fixed order:
 * launch it as the launcher does, accept the dialog, connect the HU, send its connect request,
 * then wait until the service's launcher controller has a control state. send blocks on the HU's
 * ack count, so code after it sees the app's reaction. received turns what the HU got into hex
 * strings for matching.
 */
package com.draratro.evc.app.launcher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.draratro.evc.hu.HeadUnit;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * TandemActivity started as the launcher starts it, its EULA accepted through its dialog, and the
 * HU stand-in connected with a connect request: the app as its jobs find it.
 */
public final class TandemActivityHost {
    public final AppHost host;
    public final TandemActivity activity;
    public final HeadUnit hu;
    public final ActivityController<TandemActivity> controller;

    public TandemActivityHost() throws Exception {
        this(AppHost.CONNECT_REQUEST);
    }

    /** With the HU's own connect request (its source list). */
    public TandemActivityHost(byte[] connectRequest) throws Exception {
        host = new AppHost();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = host.launch(TandemActivity.class, main);
        activity = controller.get();
        host.inFront(TandemActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pumped after the accept so the dialog's result is handled before the HU connects.
        host.pump();
        hu = host.connectHeadUnit();
        send(connectRequest);
        // tandemContr is read by reflection from the TandemService that the accept started.
        TandemLauncherController launcher = ReflectionHelpers.getField(host.service(TandemService.class), "tandemContr");
        host.await(() -> launcher.getCurrentControlState() != null);
        // The app brings its launcher to the front on the HU's connect (single top: AppHost hands
        // it to the activity as a new intent).
        host.pump();
    }

    public void send(int... payload) throws Exception {
        byte[] bytes = new byte[payload.length];
        // Each int is narrowed to a byte, so 0xA0 becomes -96 with the same bits; for larger
        // values only the low eight bits are kept.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        send(bytes);
    }

    public void send(byte[] payload) throws Exception {
        // The target is one ack past the count before sending, so the wait ends on this payload's
        // ack and not on an earlier one.
        final int acks = hu.acksReceived() + 1;
        hu.send(payload);
        host.await(() -> hu.acksReceived() >= acks);
    }

    /** The HU's payloads from index on, as hex. */
    public List<String> received(int from) {
        List<String> got = new ArrayList<String>();
        List<byte[]> all = hu.payloads();
        // subList throws if from exceeds the payload count; from equal to the count gives an empty
        // list.
        for (byte[] p : all.subList(from, all.size())) {
            StringBuilder sb = new StringBuilder();
            for (byte b : p) {
                // %02X prints a byte as unsigned, so -96 prints as "A0" and 5 as "05".
                sb.append(String.format("%02X", b));
            }
            got.add(sb.toString());
        }
        return got;
    }
}
