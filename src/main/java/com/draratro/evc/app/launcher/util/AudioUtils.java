/*
 * Static helpers around the system AudioManager for audio focus and the speakerphone. The focus
 * pair requests transient focus on the music stream and reports whether the request or the release
 * was granted. The speaker pair switches the audio mode together with the speakerphone, in
 * mirrored order, and reports success as a boolean.
 */
package com.draratro.evc.app.launcher.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class AudioUtils {

    public static boolean requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(
                listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Any result other than granted gives false.
        boolean isRequested = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return isRequested;
    }

    public static boolean abandonAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.abandonAudioFocus(listener);

        boolean isAbandoned = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return isAbandoned;
    }

    public static boolean enableSpeaker(Context context) {
        // Returns false on API level 8 and below without touching audio.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            return false;
        }

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // If the speaker is already on, the mode is left as it is and true is still returned.
            // Otherwise the mode is set to in-call before the speaker is turned on.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (NullPointerException npe) {
            // A null AudioManager lands here and is reported as false.
            npe.printStackTrace();
            return false;
        }

        return true;
    }


    public static boolean disableSpeaker(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            return false;
        }

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Reverse of enableSpeaker: speaker off first, then normal mode. Nothing changes if it
            // was already off, yet true is returned.
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }

        return true;
    }
}
