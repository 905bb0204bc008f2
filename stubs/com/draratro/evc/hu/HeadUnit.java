package com.draratro.evc.hu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the car head unit (a device that can't be had here). It is the RFCOMM client of
 * the app's SPP server: the caller connects it through Robolectric's Bluetooth shadows and hands
 * it the socket's two pipes. It speaks the link for real: frames {@code 3E escaped(type, seq,
 * length[4], payload, checksum) 3C}, type 00 data and 01 ack, alternating sequence numbers, an
 * ack for each data frame it receives, and the received payloads handed to its caller.
 */
public class HeadUnit {
    private final InputStream fromApp;
    private final OutputStream toApp;
    private final List<byte[]> payloads = new ArrayList<byte[]>();
    private final List<byte[]> rawFrames = new ArrayList<byte[]>();
    private int seq = 0;
    private int lastReceivedSeq = -1;
    private int acksReceived = 0;
    private volatile boolean acking = true;
    private volatile boolean connected = true;

    public HeadUnit(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        Thread reader = new Thread(this::readLoop, "head-unit-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends one payload (command code first) as a data frame with the current sequence number. */
    public void send(byte... payload) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0x00);
        synchronized (this) {
            body.write(seq);
        }
        int n = payload.length;
        body.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
        body.write(payload);
        sendRaw(frame(body.toByteArray()));
    }

    /** Writes bytes to the app as they are, e.g. a frame with a wrong checksum. */
    public void sendRaw(byte[] bytes) throws IOException {
        toApp.write(bytes);
        toApp.flush();
    }

    /** When off, the app's data frames are taken but not acked, so the app resends them. */
    public void setAcking(boolean acking) {
        this.acking = acking;
    }

    /** The payloads of the data frames received from the app, each once, in order. */
    public synchronized List<byte[]> payloads() {
        return new ArrayList<byte[]>(payloads);
    }

    /** Every data frame received from the app, resends included, as unescaped bytes. */
    public synchronized List<byte[]> rawFrames() {
        return new ArrayList<byte[]>(rawFrames);
    }

    /** False once the app has closed the link. */
    public boolean isConnected() {
        return connected;
    }

    public synchronized int acksReceived() {
        return acksReceived;
    }

    /** Frames an unescaped body: start byte, escaped body and checksum, end byte. */
    public static byte[] frame(byte[] body) {
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xff;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x3E);
        for (int i = 0; i <= body.length; i++) {
            int b = i < body.length ? body[i] & 0xff : sum & 0xff;
            if (b == 0x3E || b == 0x3C || b == 0x3D) {
                out.write(0x3D);
                out.write(b & ~0x10);
            } else {
                out.write(b);
            }
        }
        out.write(0x3C);
        return out.toByteArray();
    }

    private void readLoop() {
        ByteArrayOutputStream body = null;
        try {
            int c;
            while ((c = next()) != -1) {
                if (c == 0x3E) {
                    body = new ByteArrayOutputStream();
                } else if (c == 0x3C && body != null) {
                    received(body.toByteArray());
                    body = null;
                } else if (c == 0x3D && body != null) {
                    body.write(next() | 0x10);
                } else if (body != null) {
                    body.write(c);
                }
            }
        } catch (IOException e) {
            // The app closed the link.
        }
        connected = false;
    }

    /**
     * The next byte from the app, taken as soon as it arrives: the app writes without flushing (a
     * phone's socket sends at once), and a pipe wakes a blocked reader only on flush or after a
     * second, so the stand-in looks for arrived bytes first and blocks only when the link is idle.
     */
    private int next() throws IOException {
        try {
            for (int i = 0; fromApp.available() == 0 && i < 250; i++) {
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return fromApp.read();
    }

    private void received(byte[] body) throws IOException {
        int sum = 0;
        for (int i = 0; i < body.length - 1; i++) {
            sum += body[i] & 0xff;
        }
        if (body.length < 7 || (sum & 0xff) != (body[body.length - 1] & 0xff)) {
            return;
        }
        int frameSeq = body[1];
        if (body[0] == 0x01) {
            synchronized (this) {
                acksReceived++;
                seq = frameSeq;
            }
            return;
        }
        synchronized (this) {
            rawFrames.add(body);
        }
        if (!acking) {
            return;
        }
        synchronized (this) {
            if (frameSeq != lastReceivedSeq) {
                lastReceivedSeq = frameSeq;
                byte[] payload = new byte[body.length - 7];
                System.arraycopy(body, 6, payload, 0, payload.length);
                payloads.add(payload);
            }
        }
        sendRaw(frame(new byte[] { 0x01, (byte) (frameSeq == 0 ? 1 : 0), 0, 0, 0, 0 }));
    }
}
