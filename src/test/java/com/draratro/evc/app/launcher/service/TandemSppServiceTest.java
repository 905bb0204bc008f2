/*
 * Runs TandemSppService over Robolectric's Bluetooth shadows, with a HeadUnit at the far end of
 * its server socket. It checks the link as the app sees it through ITandemSppService and its
 * callback. Setup starts and binds the service, registers the callback, then waits for the service
 * to open its socket and takes the HU's connection there. The tests cover the connect request and
 * its broadcast, checksum and ack handling with resends, a version mismatch, and a Bluetooth
 * off-on cycle. All waiting goes through await, which idles the main looper between polls.
 */
package com.draratro.evc.app.launcher.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.Looper;

import com.draratro.evc.app.launcher.AppHost;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.hu.HeadUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The HU link: TandemSppService started and bound as TandemService does it, the HU stand-in on its server socket. */
@RunWith(RobolectricTestRunner.class)
public class TandemSppServiceTest {
    private static final String HU_ADDRESS = "00:11:22:AA:BB:CC";
    private static final byte[] CONNECT_REQUEST = { 0x00, 0x10, 0x00, 0x02, 0x03, 0x40, 0x50, (byte) 0xA0 };

    /**
     * Filled from the binder callback with what each onPayload handed over, in arrival order.
     */
    private final List<byte[]> payloads = new ArrayList<>();
    /**
     * Kept as level:message strings so a test can look for one exact pair.
     */
    private final List<String> messages = new ArrayList<>();
    private Application app;
    private ITandemSppService spp;
    private HeadUnit hu;
    private TandemSppService service;

    @Before
    public void connectHeadUnit() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The service is started first and then bound through onBind. The binder that onBind
        // returns is turned into the interface the app uses.
        service = Robolectric.buildService(TandemSppService.class).create().startCommand(0, 1).get();
        spp = ITandemSppService.TandemSppServiceStub.asInterface(service.onBind(new Intent()));
        // Registered before the HU connects, so no early payload can arrive with no callback to
        // take it.
        spp.registerCallback(new ITandemSppCallback.Stub() {
            @Override public void onPayload(Payload payload) { payloads.add(payload.getData()); }
            @Override public void onStatus(int state) { }
            @Override public void onTimeout(int seq) { }
            @Override public void onMessage(int level, String message) { messages.add(level + ":" + message); }
            @Override public void onAck(int seq) { }
        });
        hu = acceptHeadUnit();
    }

    private HeadUnit acceptHeadUnit() throws Exception {
        // The socket may not exist yet, so the private serverSocket field is polled until it is
        // set. The tests also read this field to see the socket released.
        await(() -> ReflectionHelpers.getField(service, "serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(service, "serverSocket");
        // The shadow server socket accepts a device at HU_ADDRESS, and the HeadUnit is built on
        // what that returns.
        HeadUnit headUnit = AppHost.headUnitOn(shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HU_ADDRESS)));
        // Setup is done only when the service names that device as its peer, so every test starts
        // with the link up.
        await(() -> spp.getDeviceName().equals(HU_ADDRESS));
        return headUnit;
    }

    @Test
    public void bluetoothOffReleasesTheLinkAndBluetoothOnListensForTheHuAgain() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // the adapter's state, then its broadcast
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Bluetooth comes back on after the app has seen the link end, as it does on a phone.
        await(() -> !hu.isConnected() && ReflectionHelpers.getField(service, "serverSocket") == null
                && messages.contains("7:" + HU_ADDRESS));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Listening again means a new serverSocket, which acceptHeadUnit waits for. The new HU is
        // then acked, and its request is delivered.
        HeadUnit again = acceptHeadUnit();
        again.send(CONNECT_REQUEST);
        // One ack and one payload, both for the connect request itself.
        await(() -> again.acksReceived() == 1 && payloads.size() == 1);
    }

    @Test
    public void connectRequestIsAckedAcceptedAndLaterPayloadsReachTheCallback() throws Exception {
        hu.send(CONNECT_REQUEST);
        await(() -> hu.acksReceived() == 1 && !payloads.isEmpty());
        // Broadcasts and service starts are checked only after the main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent accept = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.draratro.evc.app.launcher.service.spp_accept_connect", accept.getAction());
        assertEquals("com.draratro.evc.app.launcher.TandemSppConnectBroadcastReceiver", accept.getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.draratro.evc.app.launcher.TandemService", started.getComponent().getClassName());
        assertEquals(0, spp.getState());
        assertTrue(messages.contains("6:" + HU_ADDRESS));

        // Sent after the accept, so its payload is the second one the callback gets.
        hu.send(new byte[] { 0x40, 0x01, 0x02 });
        // Two acks and two payloads count the connect request and this frame.
        await(() -> payloads.size() == 2 && hu.acksReceived() == 2);
        // The payload reaches the callback behind its 4-byte length and with its checksum.
        assertArrayEquals(new byte[] { 0, 0, 0, 3, 0x40, 0x01, 0x02, 0x47 }, payloads.get(1));
    }

    @Test
    public void anotherVersionGetsTheToastAndTheLinkIsReleased() throws Exception {
        // Differs from CONNECT_REQUEST in its second byte and is shorter. The service answers with
        // the version-error toast and drops the link, with no accept broadcast and no payload.
        hu.send(new byte[] { 0x00, 0x30, 0x00, 0x02 });
        await(() -> !hu.isConnected());
        assertEquals(app.getString(R.string.TandemLinkVersionError), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(payloads.isEmpty());
        // Also checks that the service recovers and takes a new HU.
        connectAgain();
    }

    /** The app listens again after it dropped the link: a new HU connects and is acked. */
    private void connectAgain() throws Exception {
        await(() -> messages.contains("7:" + HU_ADDRESS)); // the app has seen the old link end
        HeadUnit again = acceptHeadUnit();
        again.send(CONNECT_REQUEST);
        await(() -> again.acksReceived() == 1);
    }

    @Test
    public void wrongChecksumIsDroppedAndAppFramesAreResentUntilAcked() throws Exception {
        hu.send(CONNECT_REQUEST);
        await(() -> payloads.size() == 1);
        byte[] bad = HeadUnit.frame(new byte[] { 0x00, 0x01, 0, 0, 0, 1, 0x40 });
        // Bumps the byte before the closing one, which is the checksum, so the frame fails its
        // check.
        bad[bad.length - 2]++;
        hu.sendRaw(bad);
        await(() -> hu.acksReceived() == 1);
        // The app drops the rest of a read after a bad frame: let it take the bad frame alone.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // A good frame after the bad one is acked and delivered. 0x41 sits at index 4, after the
        // 4-byte length.
        hu.send((byte) 0x41);
        await(() -> payloads.size() == 2 && hu.acksReceived() == 2);
        assertEquals(0x41, payloads.get(1)[4]);

        // With acks withheld the app has to resend, which shows up in rawFrames as repeats of one
        // frame.
        hu.setAcking(false);
        Payload out = new Payload();
        out.setData(new byte[] { 0x11, 0x3E, 0x3C }, 3);
        spp.setConfig(out);
        await(() -> hu.rawFrames().size() >= 2);
        byte[] first = hu.rawFrames().get(0);
        // Checksum 0x8E is the low byte of 03 + 11 + 3E + 3C. The 3E and 3C appear unescaped in
        // rawFrames.
        assertArrayEquals(new byte[] { 0x00, 0x00, 0, 0, 0, 3, 0x11, 0x3E, 0x3C, (byte) 0x8E }, first);
        // The resend is byte-identical, header included.
        assertArrayEquals(first, hu.rawFrames().get(1));
        assertFalse(hu.payloads().stream().anyMatch(p -> Arrays.equals(p, new byte[] { 0x11, 0x3E, 0x3C })));
        await(() -> !hu.isConnected()); // the app gives up after its resends
        connectAgain();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // The 15-second limit is in wall-clock time. Each pass idles the main looper and sleeps 10
        // ms so other threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
