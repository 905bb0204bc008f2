/*
 * Runs the downloader with a track, artist and album and a main-looper handler that records each
 * message's what code. execute works off the main thread and posts its result, so the test polls
 * up to 200 times, 10 ms apart (about two seconds), idling the main looper each time. It expects
 * exactly one message, with what 0.
 */
package com.draratro.evc.app.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverArtDownloaderTest {

    @Test
    public void withoutLicenceAssetPostsNoImage() throws Exception {
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        CoverArtDownloader downloader = new CoverArtDownloader(RuntimeEnvironment.getApplication(), handler);
        downloader.execute("Track", "Artist", "Album");
        // The loop stops at the first message, so the test is over as soon as the result arrives.
        for (int i = 0; i < 200 && messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one message had arrived when polling stopped; a message posted later would go
        // unseen.
        assertEquals(1, messages.size());
        assertEquals(0, (int) messages.get(0));
    }
}
