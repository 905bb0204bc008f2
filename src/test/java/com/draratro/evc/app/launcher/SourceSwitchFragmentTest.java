/*
 * Drives the whole app through TandemActivityHost. Each test connects the HU with a source list,
 * turns gestures on and has the HU play one source. It then checks which screen
 * SourceSwitchFragment holds, what that screen shows from the HU's status payloads, and which
 * payload a tap or button sends back. Payloads go out through app.send, which waits for the HU's
 * ack, so views can be read right after it. Outgoing payloads are matched as hex strings from
 * app.received. The fifth byte of SOURCES, 06, matches the six codes after it.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.a.h;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draratro.evc.app.launcher.call.BTPhoneActivity;
import com.draratro.evc.app.launcher.escape.ServiceScreen;
import com.draratro.evc.app.launcher.fragment.MainContainerFragment;
import com.draratro.evc.app.launcher.nowplaying.TandemCdActivity;
import com.draratro.evc.app.launcher.sxm.SxmFragment;
import com.draratro.evc.app.launcher.tandem.MainControllerFragment;
import com.draratro.evc.app.launcher.tandem.TandemBaseFragment;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment;
import com.draratro.evc.app.launcher.volume.VolumeFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The source screens in TandemActivity as the app joins itself: the HU connects with its sources,
 * plays one (launch request 32), SourceSwitchFragment shows that source's screen, the screen shows
 * the HU's data and sends a tap, button or key to the HU as the source's command.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceSwitchFragmentTest {
    /**
     * Connect request with six sources in ItemListRecord's wire codes: 07 tuner, 02 USB, 04 CD,
     * 0A BT phone, 08 satellite radio, 05 volume/disc.
     */
    static final byte[] SOURCES = { 0x00, 0x10, 0x00, 0x02, 0x06, 0x07, 0x02, 0x04, 0x0A, 0x08, 0x05 };

    /**
     * Set by play and read by every other helper, so play must run first in each test; a new host
     * is built per play call.
     */
    private TandemActivityHost app;

    /** Starts the app with these sources, gestures on (07 01 01), and has the HU play one. */
    private h play(byte[] sources, int source, Class<?> screen) throws Exception {
        // A new TandemActivityHost per call, so the given sources hold from the connect onward;
        // playNext and the view helpers dereference app and need this first.
        app = new TandemActivityHost(sources);
        // Gestures go on before the 32 request, so the setting is already in place when the
        // source's screen appears and tap() is used on it.
        app.send(0x07, 0x01, 0x01);
        return playNext(source, screen);
    }

    /** The HU plays the source (32 xx); returns the screen shown for it, or null. */
    private h playNext(int source, Class<?> screen) throws Exception {
        app.send(0x32, source);
        // Returns whatever q().a gives for the screen's full class name; the tests read null as no
        // such screen, as in withoutASatelliteSourceItsPlaySourceShowsNothingNew.
        return sources().q().a(screen.getName());
    }

    private SourceSwitchFragment sources() {
        // The cast throws ClassCastException if the lookup yields something else; a null result
        // passes the cast and fails later at the caller's q().
        return (SourceSwitchFragment) app.activity.f().a(SourceSwitchFragment.class.getName());
    }

    private String text(int id) {
        // Throws ClassCastException when the id is not a TextView, and NullPointerException when
        // the id is not in the current layout.
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    /** The action bar's title as the user reads it. */
    private List<String> bar() {
        return AppHost.shown(app.activity.getSupportActionBar().getCustomView());
    }

    /** The play time as the user reads it (the row of its minute digits). */
    private String time(int minuteOnes) {
        // Reads the parent of the minute digit so every digit and separator in that row is joined
        // in order; for example, the bytes 03 27 of a time payload come out as "03:27".
        return String.join("", AppHost.shown((View) app.activity.findViewById(minuteOnes).getParent()));
    }

    /** Runs the action and waits for the HU to receive that payload (hex). */
    private void expectSent(String hex, Runnable action) throws Exception {
        // The count is taken before the action, so only payloads the action causes are searched
        // and an equal payload sent earlier cannot end the wait.
        int before = app.hu.payloads().size();
        action.run();
        // contains compares whole payload strings, so the hex must be an entire payload, not a
        // prefix of a longer one.
        app.host.await(() -> app.received(before).contains(hex));
    }

    private void tap() {
        View pad = app.activity.findViewById(R.id.gesture_view);
        long t = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, make a tap rather than a swipe or long press;
        // both events carry the down time t.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void tunerShowsTheHuStationAndSendsBandUpOnATap() throws Exception {
        assertTrue(play(SOURCES, 0x07, MainContainerFragment.class) instanceof MainContainerFragment);
        // Tuner status: FM, frequency 8750, name FM1; then the keys it takes: band up (03).
        app.send(0x40, 0x00, 0x00, 0x01, 0x22, 0x2E, 0x01, 0x00, 0x03, 'F', 'M', '1');
        // The 43 payload lists one key, 03, and a tap sends that key back under 42, giving the
        // expected payload 42 03.
        app.send(0x43, 0x01, 0x03);
        assertEquals("FM1", text(R.id.text_8));
        // The bytes 22 2E of the 40 payload give 0x222E = 8750, the frequency text asserted here.
        assertEquals("8750", text(R.id.text_9));
        expectSent("4203", this::tap);
    }

    @Test
    public void usbShowsNowPlayingAndSendsPlayPauseOnATap() throws Exception {
        h usb = play(SOURCES, 0x02, MainControllerFragment.class);
        assertTrue(usb instanceof MainControllerFragment);
        // USB status (controller 0: now playing), then the keys it takes: play/pause (01).
        app.send(0x50, 0x01, 0x00, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
        // The 55 payload lists key 01, so the tap later sends 52 01.
        app.send(0x55, 0x01, 0x01);
        // Playing (first code 00), at 3:27.
        app.send(0x50, 0x00, 0x00, 0x01, 0x01, 0x00, 0x01, 0x23, 0x00, 0x00, 0x00, 0x00);
        // Time bytes 03 and 27 show as "03:27", the digits as written in hex.
        app.send(0x53, 0x00, 0x03, 0x27);
        assertTrue(app.activity.findViewById(R.id.text_title) instanceof TextView);
        // The action bar title of this screen is "Music remote".
        assertEquals("Music remote", text(R.id.simple_action_bar_title));
        assertEquals("03:27", time(R.id.text_min_ones));
        expectSent("5201", this::tap);

        // Cover art on in the settings: the track's title, album and artist (51) start the art download.
        PreferenceManager.getDefaultSharedPreferences(app.activity).edit()
                .putBoolean(app.activity.getString(R.string.preference_key_coverart), true).commit();
        // commit() writes at once, so the cover-art setting is stored before the 51 texts arrive.
        app.send(0x51, 0x00, 0x02, 0x04, 'S', 'o', 'n', 'g');
        app.send(0x51, 0x01, 0x02, 0x01, 'A');
        app.send(0x51, 0x02, 0x02, 0x01, 'B');
        // Looks up by simple class name, unlike the full names used with q().a elsewhere in this
        // class; a non-null bitmapFetcher shows the download started.
        assertNotNull(((TandemBaseFragment) usb.q().a(TandemMainFragment.class.getSimpleName())).bitmapFetcher);
    }

    @Test
    public void cdShowsTheTrackTextsAndTimeAndSendsPlayPauseOnATap() throws Exception {
        assertTrue(play(SOURCES, 0x04, TandemCdActivity.class) instanceof TandemCdActivity);
        // CD playing; title, album and artist without information (01): one "no information" label.
        app.send(0xA0, 0x02, 0x00, 0x00, 0x00, 0x00);
        // Texts 0, 1 and 2 all arrive with code 01 and a zero last byte.
        for (int text = 0; text < 3; text++) {
            app.send(0xA1, text, 0x01, 0x00);
        }
        // The three empty texts fold into one "No information" label, so the list has one entry,
        // not three.
        assertEquals(Arrays.asList("No information"), AppHost.shown(app.activity.findViewById(R.id.labelText)));
        // Then the texts themselves (02, as the USB source sends them), the time 3:27, keys: play/pause.
        app.send(0xA1, 0x00, 0x02, 0x05, 'H', 'e', 'l', 'l', 'o');
        app.send(0xA1, 0x01, 0x02, 0x04, 'D', 'i', 's', 'c');
        app.send(0xA1, 0x02, 0x02, 0x03, 'A', 'n', 'n');
        app.send(0xA3, 0x00, 0x03, 0x27);
        app.send(0xA5, 0x01, 0x01);
        assertEquals("Hello", text(R.id.titleText));
        // Text 1 shows in artistText and text 2 in albumText.
        assertEquals("Disc", text(R.id.artistText));
        assertEquals("Ann", text(R.id.albumText));
        assertEquals("03:27", time(R.id.minuteOnes));
        // The A5 payload listed key 01, so the tap sends A2 01.
        expectSent("A201", this::tap);
    }

    @Test
    public void btPhoneShowsTheHuTextAndSendsPresetOneOnItsButton() throws Exception {
        assertTrue(play(SOURCES, 0x0A, BTPhoneActivity.class) instanceof BTPhoneActivity);
        app.send(0xB0, 0x02);
        app.send(0xB1, 0x00, 0x02, 0x07, 0x03, 'B', 'o', 'b');
        assertEquals("Bob", text(R.id.BluetoothPhone_View01_Dialog_Title));
        // The preset button is clicked through performClick, not a touch on the gesture pad, and
        // its payload is B2 11.
        expectSent("B211", () -> app.activity.findViewById(R.id.BluetoothPhone_View01_PresetLayout_PresetButton1).performClick());
    }

    @Test
    public void satelliteShowsTheHuChannelAndSendsItsKeyOnATap() throws Exception {
        assertTrue(play(SOURCES, 0x08, SxmFragment.class) instanceof SxmFragment);
        // Status, first row "Hits" (shown: level 02), keys: band up.
        app.send(0xC0, 0x00, 0x05, 0x12, 0x34, 0x0A);
        app.send(0xC1, 0x01, 0x02, 0x04, 'H', 'i', 't', 's');
        // C4 lists key 03, so a tap sends C2 03.
        app.send(0xC4, 0x01, 0x03);
        assertEquals("SiriusXM", text(R.id.action_bar_title));
        assertEquals("Hits", text(R.id.sxm_detail_list_row1_text));
        expectSent("C203", this::tap);
    }

    @Test
    public void volumeScreenShowsTheDiscSource() throws Exception {
        // Source 05 comes from SOURCES; this screen needs no further HU payload before its texts
        // are read.
        assertTrue(play(SOURCES, 0x05, VolumeFragment.class) instanceof VolumeFragment);
        assertEquals("Disc", text(R.id.action_bar_title));
        assertEquals("Playing in the background", text(R.id.status_text));
    }

    @Test
    public void escapeScreenShowsItsTitle() throws Exception {
        // Source 00 is not among the codes in SOURCES, yet it still brings up ServiceScreen.
        assertTrue(play(SOURCES, 0x00, ServiceScreen.class) instanceof ServiceScreen);
        assertEquals("Escape", text(R.id.action_bar_title));
    }

    @Test
    public void eachPlaySourcePicksItsScreenAndTheScreenBeforeGoes() throws Exception {
        // Source type: 13 tuner (ScreenOneHost), 1 CD, 5 BT phone, 2 USB; the screen before goes.
        play(SOURCES, 0x07, MainContainerFragment.class);
        // Tuner 07 gives type 13; later CD 04 gives 1, BT phone 0A gives 5 and USB 02 gives 2.
        assertEquals(13, sources().getSourceType());
        assertTrue(playNext(0x04, TandemCdActivity.class) instanceof TandemCdActivity);
        assertEquals(1, sources().getSourceType());
        // The tuner's screen is gone once the CD one is shown.
        assertNull(sources().q().a(MainContainerFragment.class.getName()));
        // The bar reads the CD screen's title alone, the tuner's gone with its screen.
        app.host.await(() -> bar().contains("Car mode: wide"));
        assertEquals(Arrays.asList("Car mode: wide"), bar());
        assertTrue(playNext(0x0A, BTPhoneActivity.class) instanceof BTPhoneActivity);
        assertEquals(5, sources().getSourceType());
        assertTrue(playNext(0x02, MainControllerFragment.class) instanceof MainControllerFragment);
        assertEquals(2, sources().getSourceType());
    }

    @Test
    public void withoutASatelliteSourceItsPlaySourceShowsNothingNew() throws Exception {
        // Connects with AppHost.CONNECT_REQUEST instead of SOURCES; a request to play 08 then
        // yields no SxmFragment.
        play(AppHost.CONNECT_REQUEST, 0x07, MainContainerFragment.class);
        assertNull(playNext(0x08, SxmFragment.class));
        // The source type stays 13 and the tuner screen stays, so the request changes nothing.
        assertEquals(13, sources().getSourceType());
        assertNotNull(sources().q().a(MainContainerFragment.class.getName()));
    }
}
