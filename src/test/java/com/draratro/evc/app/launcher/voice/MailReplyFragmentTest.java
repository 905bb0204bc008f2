/*
 * Drives MailReplyFragment through the two broadcasts it reacts to, start and cancel. Host is the
 * hosting activity and records every callback the fragment makes: each mode in order, the dictated
 * result with its level, and the number of stopListening calls. The tests compare these records
 * against fixed sequences.
 */
package com.draratro.evc.app.launcher.voice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.a.i;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailReplyFragmentTest {

    /**
     * Host is public static so Robolectric can create it by reflection without an outer instance.
     */
    public static class Host extends i implements MailReplyFragment.MailReplyCallback {
        final List<Integer> modes = new ArrayList<Integer>();
        ArrayList<String> data;
        /**
         * level starts at -1 so that the real level 0 reported after dictation is distinguishable
         * from "never called".
         */
        int level = -1;
        int stops;

        @Override public void setMode(int mode) { modes.add(mode); }
        @Override public String getSubject() { return "Dinner tonight"; }
        @Override public void stopListening() { stops++; }
        @Override public void onResult(ArrayList<String> d, int l) { data = d; level = l; }
    }

    @Test
    public void startBroadcastTakesDictatedReplyToTheCallback() {
        // This registers the speech recogniser the fragment needs in order to listen. The cancel
        // test does without it and never speaks.
        VoiceSearchApp.install();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MailReplyFragment reply = new MailReplyFragment();
        reply.a(host.f(), MailReplyFragment.class.getName());
        host.f().b();
        // Idling the main looper lets the added fragment build its view before the header is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Dinner tonight",
                ((TextView) reply.findViewById(R.id.voice_recog_header)).getText().toString());

        host.sendBroadcast(new Intent("com.evc.app.launcher.mail.reply.create.action.start"));
        ShadowLooper.idleMainLooper();
        // This speaks to the latest recogniser, so it only works after the start broadcast has
        // been handled.
        TandemVoiceLauncherActivityTest.speak("see you at seven");

        // Modes 0, 1, 2 in exactly this order; any reordering in the fragment fails here.
        assertEquals(Arrays.asList(0, 1, 2), host.modes);
        assertEquals(Arrays.asList("see you at seven"), host.data);
        assertEquals(0, host.level);
    }

    @Test
    public void cancelBroadcastStopsAndResets() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MailReplyFragment reply = new MailReplyFragment();
        reply.a(host.f(), MailReplyFragment.class.getName());
        host.f().b();
        ShadowLooper.idleMainLooper();

        host.sendBroadcast(new Intent("com.evc.app.launcher.mail.reply.create.action.cancel"));
        ShadowLooper.idleMainLooper();

        // Cancel yields modes 0 then 2, skipping the 1 that start produces, and exactly one
        // stopListening.
        assertEquals(Arrays.asList(0, 2), host.modes);
        assertEquals(1, host.stops);
    }
}
