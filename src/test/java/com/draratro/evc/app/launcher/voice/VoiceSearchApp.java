/*
 * Registers a voice search app with Robolectric's shadow package manager. Robolectric gives each
 * test a fresh application, so tests call install again before anything creates a recogniser.
 */
package com.draratro.evc.app.launcher.voice;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The phone's voice search app, as a device with a speech recogniser has it: a web-search
 * activity naming its language-details receiver, which RecognizerIntent.getVoiceDetailsIntent
 * looks up, and a recognition service.
 */
public final class VoiceSearchApp {

    public static void install() {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.example.voicesearch";
        activity.name = "com.example.voicesearch.SearchActivity";
        activity.metaData = new Bundle();
        // This meta-data entry names the receiver that getVoiceDetailsIntent targets.
        activity.metaData.putString(RecognizerIntent.DETAILS_META_DATA, "com.example.voicesearch.DetailsReceiver");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), info);
        // Its speech recognition service, which SpeechRecognizer.isRecognitionAvailable looks for.
        ServiceInfo service = new ServiceInfo();
        // The recognition service sits in the same package as the search activity.
        service.packageName = activity.packageName;
        service.name = "com.example.voicesearch.RecognitionService";
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = service;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
    }

    /**
     * The private constructor keeps the class to its static install.
     */
    private VoiceSearchApp() {
    }
}
