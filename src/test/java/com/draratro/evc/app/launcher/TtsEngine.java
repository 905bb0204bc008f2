/*
 * Shadows TextToSpeech so it answers as an installed default engine: binding succeeds,
 * onInit(SUCCESS) comes later on the main thread, the default engine is ENGINE, and a language is
 * always reported.
 */
package com.draratro.evc.app.launcher;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The phone's text-to-speech engine, installed and set as default: Robolectric's TextToSpeech
 * binds no engine, so its binding, the default engine and its language are answered here as an
 * installed one answers them (the app checks both before it reads anything aloud).
 */
@Implements(TextToSpeech.class)
public class TtsEngine extends ShadowTextToSpeech {
    public static final String ENGINE = "com.example.tts";

    /** The engine binds and reports itself ready, on the main thread, as a bound engine does. */
    @Override
    @Implementation
    protected int initTts() {
        // onInit is posted rather than called, so the listener runs only after initTts returns and
        // the main looper is idled.
        new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected String getDefaultEngine() {
        return ENGINE;
    }

    @Implementation
    protected Locale getLanguage() {
        // Falls back to the default locale when no language has been set, so callers never get
        // null from here.
        return getCurrentLanguage() != null ? getCurrentLanguage() : Locale.getDefault();
    }
}
