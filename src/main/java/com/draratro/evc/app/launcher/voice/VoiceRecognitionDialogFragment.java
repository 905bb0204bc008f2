/*
 * Runs a speech-recognition session inside a dialog fragment and passes its events to abstract
 * hooks that subclasses implement. Subclasses describe the dialog through getDialogItems.
 * buildDialog turns those items into a title, a body view and positive and negative buttons, and
 * styleDialog reshapes the resulting views once the dialog is shown. createRecognizer must run
 * before startListening, which sends a free-form recognizer intent and sets the listening flag
 * shared with the listener callbacks, stopListening and z(). recognitionListener then resets
 * audioBuffer, starts the optional prompt counter, buffers audio while speech is under way, and
 * hands results or mapped error codes to onRecognitionResult and onResultCode. y() creates and
 * starts the TaskScheduler that holds the prompt counter, and z() stops it and destroys the
 * recognizer, so the recognizer must be created again before another session.
 */
package com.draratro.evc.app.launcher.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.a.g;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.evc.app.launcher.AppRemoteApplication;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.TaskScheduler;
import com.draratro.evc.app.launcher.util.TickCounter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Voice Recognition Dialog Fragment
 * A simple implementation of a dialog for voice input.
 */
public abstract class VoiceRecognitionDialogFragment extends g {
    /**
     * Log tag built from this abstract class literal, so every subclass logs under the same tag.
     */
    private final String tag = VoiceRecognitionDialogFragment.class.getSimpleName();

    /**
     * Speech recognizer
     */
    private SpeechRecognizer speechRecognizer = null;
    /**
     * Whether speech recognition is in progress.
     */
    private boolean listening = false;

    /**
     * Receives each sound-level value the recognizer reports through onRmsChanged, unchanged and
     * whether or not a session is active.
     */
    protected abstract void onVolumeChanged(float rmsdB);

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    /**
     * Holds the first toast made by showToastResource; nothing in this class clears it, so once it
     * is set, later calls to that method show nothing.
     */
    private Toast toast;

    public void showToast(String text, int duration) {
        // Shows nothing when n() yields null; the toast itself is built on getContext(), which is
        // the application context.
        if (n() != null) {
            Toast.makeText(getContext(), text, duration).show();
        }
    }

    public void showToastResource(int id, int duration) {
        if (n() == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(getContext(), b(id), duration);
            toast.show();
        }
    }

    /**
     * Builds a header followed by one line per result: for results a and b the text is the header,
     * a blank line, then a and b on their own lines. A null list shows the header alone.
     */
    public void showResultMessage(ArrayList<String> results) {
        String text = b(R.string.recognition_results);
        if (results != null) {
            text += "\n";
            for (String result : results) {
                text += "\n" + result;
            }
        }
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * Receives recognized sentences with RESULT_SUCCESS, or null with RESULT_ERROR_NO_MATCH,
     * RESULT_ERROR_NO_INPUT or RESULT_ERROR_NETWORK; these codes share numbers with onResultCode's
     * codes, so 1 here means no match rather than error.
     */
    protected abstract void onRecognitionResult(ArrayList<String> results, int resultCode);

    /**
     * Returns false, after printing the stack trace, when there is no dialog, the id is not found,
     * or the view is not an ImageView; the NullPointerException arises because findView returns
     * null in the first two cases.
     */
    public boolean setImage(int id, android.graphics.drawable.Drawable image) {
        boolean result = false;
        try {
            ImageView imageView = (ImageView) findView(id);
            imageView.setImageDrawable(image);
            result = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same contract as setImage, for a TextView: false when the dialog or view is missing or the
     * view is not a TextView.
     */
    public boolean setText(int id, String text) {
        boolean result = false;
        try {
            TextView tv = (TextView) findView(id);
            tv.setText(text);
            result = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Called from onBeginningOfSpeech after the prompt counter, if any, has been removed.
     */
    protected abstract void onSpeechStart();

    /**
     * Called from onReadyForSpeech after audioBuffer is reset and before playPrompt runs.
     */
    protected abstract void onReady();

    /**
     * Called at the start of startListening, only when setPrepareOnStart(true) was set.
     */
    protected abstract void onPrepare();

    /**
     * Called when recognition ends, fails or is cancelled.
     *
     * @param resultCode result code
     */
    protected abstract void onResultCode(int resultCode);

    /**
     * Component of the dialog (title, view or button).
     */
    public class DialogItem {
        /** Component(one of 1-4) * */
        private int type;
        /**
         * Layout inflated for type 1 (title) or type 2 (body view); 0 for button items.
         */
        private int layoutId;
        /**
         * Click listener for type 3 (positive) or type 4 (negative) buttons; null for layout
         * items.
         */
        private DialogInterface.OnClickListener listener;
        private String text;

        /**
         *
         * @param type Component(one of 1-4)
         * @param layoutId layout resource ID
         */
        public DialogItem(int type, int layoutId){
            this.type = type;
            this.layoutId = layoutId;
            this.listener = null;
            this.text = null;
        }

        /**
         *
         * @param type Component(one of 1-4)
         * @param text button text
         * @param listener button click listener
         */
        public DialogItem(int type, String text, DialogInterface.OnClickListener listener){
            this.type = type;
            this.text = text;
            this.listener = listener;
            this.layoutId = 0;
        }

        public int getLayoutId() {
            return this.layoutId;
        }

        public int getType() {
            return this.type;
        }

        public String getText() {
            return this.text;
        }

        public DialogInterface.OnClickListener getListener() {
            return this.listener;
        }
      }

    /**
     * Read once per dialog build. Items are applied in list order, so a later item of the same
     * type replaces an earlier one, and types other than 1 to 4 are ignored.
     */
    public abstract ArrayList<DialogItem> getDialogItems();

    /**
     * True from startListening until stopListening, z(), onError or the first onResults clears it;
     * onEndOfSpeech leaves it set.
     */
    public boolean isListening() {
        return listening;
    }

    /**
     * Gets the application context.
     * @return application context
     */
    public Context getContext() {
        // Falls back to the application-wide context from AppRemoteApplication when n() yields
        // null, so toasts and the recognizer can still get a context.
        Activity activity = n();
        if (activity == null) {
            return AppRemoteApplication.getAppContext();
        }
        return activity.getApplicationContext();
    }

    /**
     * Creates a SpeechRecognizer.
     */
    public void createRecognizer() {
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        // Attaches recognitionListener so that every recognizer event reaches the hooks and shared
        // fields of this fragment.
        speechRecognizer.setRecognitionListener(recognitionListener);
    }

    /**
     * Start speech recognition.
     * A developer who use this class must call createRecognizer before invoking this function .
     */
    public void startListening() {
        Logger.debug(tag, Logger.callerMethodName());
        // onPrepare runs before the intent is built, so a subclass can update the dialog before
        // listening begins.
        if (true == prepareOnStart) {
            onPrepare();
        }
        // Starts from the intent returned by getVoiceDetailsIntent; below API 11 its action is set
        // to ACTION_RECOGNIZE_SPEECH before the extras are added.
        Intent recognizerIntent = RecognizerIntent.getVoiceDetailsIntent(getContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            recognizerIntent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        }
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // getClass() is the concrete subclass, so the calling package sent is the subclass's Java
        // package name.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
        // maxResults is read here, so setMaxResults affects only sessions started afterwards; the
        // default is 10.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
        // Throws NullPointerException if createRecognizer has not been called or z() has since
        // released the recognizer.
        speechRecognizer.startListening(recognizerIntent);
        // The listener checks this flag before keeping audio, reporting end of speech or
        // delivering results.
        listening = true;
    }

    public void stopListening() {
        Logger.debug(tag, Logger.callerMethodName());
        // Does nothing unless a recognizer exists and a session is active. stopListening is
        // followed by cancel, and clearing listening makes later onResults and onEndOfSpeech
        // callbacks do nothing.
        if (speechRecognizer != null && listening) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            listening = false;
        }
    }

    /**
     * Checks the availability of a speech recognition service.
     * @return true if recognition service is available
     */
    public boolean isAvailable() {
        Logger.debug(tag, Logger.callerMethodName());
        final boolean hasRecognitionService = SpeechRecognizer.isRecognitionAvailable(getContext());
        // The service check always runs, but with a debugger attached the method returns true
        // whatever its outcome.
        if (Debug.isDebuggerConnected()) {
            return true;
        } else {
            return hasRecognitionService;
        }
    }

    /**
     * Starts the prompt counter for the sound ID set by setSoundId, if enabled.
     */
    public void playPrompt() {
        Logger.debug(tag, Logger.callerMethodName());
        // Needs speechController, which y() creates; with playSound false nothing is scheduled.
        // The counter is keyed by soundId so onBeginningOfSpeech, onEndOfSpeech and onResults can
        // find and remove it.
        if (true == playSound) {
            speechController.addCounter(new TickCounter(soundId, timeoutMs, false) {
                @Override
                public void onTrigger() {
                    // Notifies the subclass hook before the counter's own trigger handling runs.
                    onSoundPlayed(getId());
                    super.onTrigger();
                }
            });
        }
    }

    /**
     * Called when the prompt counter fires.
     * @param soundId Sound ID of the counter.
     */
    protected void onSoundPlayed(int soundId) {
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Dialog creation is handed entirely to buildDialog.
        return buildDialog();
    }

    /**
     * First installs a neutral button labelled with a single space and an empty custom title, so
     * styleDialog has a neutral button and a title area to work on. Items from getDialogItems then
     * replace the title and add the body and the buttons.
     */
    private Dialog buildDialog() {
        /*
         * AlertDialog creation
         */
        VoiceAlertDialog builder = new VoiceAlertDialog(n(), com.draratro.evc.app.launcher.R.style.AppTheme);

        // n() must be non-null here; its inflater is used for the placeholder title and for every
        // item layout.
        LayoutInflater inflater = n().getLayoutInflater();
        /*
         * Dummy button(for styleDialog())
         */
        builder.setButton(DialogInterface.BUTTON_NEUTRAL , " ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        /*
         * Dummy title(for styleDialog())
         */
        builder.setCustomTitle(inflater.inflate(R.layout.empty_title, null));
        // A null list makes the for-each throw NullPointerException, which is caught, leaving only
        // the placeholder title and neutral button; a null item ends processing at that point in
        // the same way.
        ArrayList<DialogItem> items = getDialogItems();
        try {
            for (DialogItem item : items) {
                switch (item.getType()) {
                case 1:
                    builder.setCustomTitle(inflater.inflate(item.getLayoutId(), null));
                    break;
                case 2:
                    builder.setView(inflater.inflate(item.getLayoutId(), null));
                    break;
                case 3:
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, item.getText(), item.getListener());
                    break;
                case 4:
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, item.getText(), item.getListener());
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Cancelling, including the touch outside allowed below, reports RESULT_CANCEL to the
        // subclass.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onResultCode(VoiceRecognitionDialogFragment.RESULT_CANCEL);
            }
        });
        // Styling runs on show so that getDialog() returns this dialog and its buttons, their
        // visibility and their window positions can be read.
        builder.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                styleDialog();
            }});
        builder.setCanceledOnTouchOutside(true);
        b(true);
        return builder;
    }

    /**
     * Returns false as soon as a looked-up view is missing, because the NullPointerException skips
     * every remaining step; returns true once all steps have run.
     */
    private boolean styleDialog() {
        AlertDialog dialog = (AlertDialog) getDialog();
        try {
            /*
             * remove dummy divider
             */
            View dummyDivider = dialog.findViewById(R.id.titleDivider);
            // Hides the divider's whole parent container, not just the divider; a parent that is
            // not a ViewGroup is left as it is.
            if(dummyDivider!=null){
                try{
                    ViewGroup parent = (ViewGroup) dummyDivider.getParent();
                    parent.setVisibility(View.GONE);
                }catch(ClassCastException e){
                    ;
                }
            }
            /*
             * remove padding
             */

            FrameLayout customArea = (FrameLayout) dialog.findViewById(android.R.id.custom);
            // Clears the padding around the custom body so the item layout fills that area.
            customArea.setPadding(0, 0, 0, 0);

            /*
             * button height and text size
             */
            int odd_height = o().getDimensionPixelSize(R.dimen.voice_recognition_dialog_footer_height);
            // Negative button
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Both buttons get the footer height from resources and a text size given in pixels,
            // because getDimension already returns a pixel value.
            negative.setHeight(odd_height);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, o().getDimension(R.dimen.voice_recognition_dialog_footer_textsize));
            // Positive button
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setHeight(odd_height);
            positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, o().getDimension(R.dimen.voice_recognition_dialog_footer_textsize));
            // dummy button
            Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutral.setHeight(odd_height);
            // Hides the placeholder neutral button added in buildDialog so it takes no space in
            // the footer.
            if (neutral.getText() == " ") {
                neutral.setVisibility(View.GONE);
            }
            /*
             * button style
             */
            if (negative.isShown() && positive.isShown()) {
                // Runs only when both buttons are shown. Backgrounds follow on-screen order rather
                // than button role: if the negative button's x is 40 and the positive's is 300,
                // the negative gets the left shape and the positive the right; reversed positions
                // swap them.
                int[] lNegative = { 0, 0 };
                int[] lPositive = { 0, 0 };
                negative.getLocationInWindow(lNegative);
                positive.getLocationInWindow(lPositive);
                if (lNegative[0] < lPositive[0]) { // negative button is at left
                    positive.setBackgroundResource(R.drawable.bg_dialog_button_right);
                    negative.setBackgroundResource(R.drawable.bg_dialog_button_left);
                } else {
                    positive.setBackgroundResource(R.drawable.bg_dialog_button_left);
                    negative.setBackgroundResource(R.drawable.bg_dialog_button_right);
                }
            }
            // Resizes the buttons' shared container to the footer dimensions and centers it. Its
            // layout params are cast to LinearLayout.LayoutParams, so the container must sit in a
            // LinearLayout.
            ViewGroup parent = (ViewGroup) negative.getParent();
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            lp.width = o().getDimensionPixelSize(R.dimen.voice_recognition_dialog_footer_width);
            lp.height =o().getDimensionPixelSize(R.dimen.voice_recognition_dialog_footer_height);
            ((LinearLayout.LayoutParams)lp).gravity=Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(lp);
            // Gives the footer one background behind both buttons, and clears its minimum height
            // and padding so the footer height set above is what shows.
            parent.setBackgroundResource(R.drawable.bg_dialog_button_center);
            parent.setMinimumHeight(0);
            parent.setPadding(0,0,0,0);
            /*
             * backgrounds and paddings of the parents are cleared explicitly.
             */
            
            View cursor =(View)parent.getParent();
            // One transparent drawable is shared by every ancestor in the loop.
            ColorDrawable disposableDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            // Walks up from the footer's parent, clearing each ancestor's background and padding.
            // The loop ends at a null parent, or when the top view's parent is not a View and the
            // cast throws.
            while(cursor!=null){
                try{
                    // setBackground exists only from API 16, so older versions use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        cursor.setBackgroundDrawable(disposableDrawable);
                    } else {
                        cursor.setBackground(disposableDrawable);
                    }
                    cursor.setPadding(0,0,0,0);
                    cursor =(View)cursor.getParent();
                }catch(ClassCastException e){
                    break;
                }
            }
        } catch (NullPointerException e) {
            return false;
        }
        return true;

    }

    /**
     * Returns null instead of throwing when there is no dialog; otherwise returns whatever the
     * dialog finds for the id, which may also be null.
     */
    private View findView(int id) {
        View result = null;
        try {
            result = getDialog().findViewById(id);
        } catch (NullPointerException e) {

        }
        return result;
    }

    public View findViewById(int id) {
        // Public entry point for subclasses, with the same null behavior as findView.
        return findView(id);
    }

    public boolean setViewVisibility(int id, int visibility) {
        // Returns false, with a printed stack trace, when the dialog or the view is missing.
        boolean result = false;
        try {
            View view = findView(id);
            view.setVisibility(visibility);
            result = true;

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** Handler passed to the counter controller * */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Each message is logged with its what value and then passed to the base Handler; no
            // message type is handled here.
            Logger.debug(VoiceRecognitionDialogFragment.this.tag, Logger.callerMethodName() + ":"
                      + Integer.toString(message.what));
            try {
                switch (message.what) {
                default:
                    break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            super.handleMessage(message);
        }
    };

    /**
     * Time value passed to the prompt counter
     */
    private int timeoutMs = 0;
    /**
     * Sound ID
     */
    private int soundId = 0;
    /**
     * Maximum number of search results
     */
    private int maxResults = 10;
    /**
     * Whether the sound play
     */
    private boolean playSound = false;
    /**
     * Whether onPrepare() is called when listening starts
     */
    private boolean prepareOnStart = false;
    /**
     * Voice data byte sequence
     */
    public ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();
    /**
     * Sequence controller for voice recognition
     */
    private TaskScheduler speechController = null;

    /**
     * RecognitionListener callbacks
     */
    private RecognitionListener recognitionListener = new RecognitionListener() {
        // Tracks whether the current utterance has begun, since only then are audio buffers kept;
        // it is reset on ready, on end of speech and on error.
        private boolean speechStarted = false;

        @Override
        public void onBeginningOfSpeech() {
            Logger.debug(tag, Logger.callerMethodName());
            speechStarted = true;
            // Removes the prompt counter found by soundId as soon as speech begins; this needs the
            // speechController created by y().
            if (true == playSound) {
                speechController.removeCounter(speechController.findCounter(soundId));
            }
            onSpeechStart();
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            // Audio is appended only while a session is active and after speech has begun, so data
            // sent before that is dropped; the buffer grows until onReadyForSpeech replaces it.
            if (listening) {
                try {
                    if (speechStarted) {
                        audioBuffer.write(buffer);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            Logger.debug(tag, "onEndOfSpeech");
            speechStarted = false;
            // Reports RESULT_SUCCESS through onResultCode when speech ends, but leaves listening
            // set so that the later onResults call still delivers the sentences.
            if (listening) {
                if (true == playSound) {
                    speechController.removeCounter(speechController.findCounter(soundId));
                }
                onResultCode(RESULT_SUCCESS);
            }
        }

        @Override
        public void onError(int error) {
            Logger.debug(tag, Logger.callerMethodName());
            speechStarted = false;
            // An error ends the session, so listening is cleared before the subclass hooks run and
            // a later onResults does nothing.
            listening = false;
            // Network, network-timeout and server errors map to RESULT_ERROR_NETWORK, no match
            // maps to RESULT_ERROR_NO_MATCH and speech timeout maps to RESULT_ERROR_NO_INPUT, each
            // sent through onRecognitionResult with null results. Audio, client, permission, busy
            // and any other codes go to onResultCode(RESULT_ERROR). Placing the default label
            // first has no effect on matching.
            switch (error) {

            default:
                Logger.debug(tag, "ERROR default ...");
                onResultCode(RESULT_ERROR);
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                Logger.error(tag, "ERROR_AUDIO");
                onResultCode(RESULT_ERROR);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                Logger.error(tag, "ERROR_CLIENT");
                onResultCode(RESULT_ERROR);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                Logger.error(tag, "ERROR_INSUFFICIENT_PERMISSIONS");
                onResultCode(RESULT_ERROR);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                Logger.error(tag, "ERROR NETWORK");
                onRecognitionResult(null, RESULT_ERROR_NETWORK);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                Logger.error(tag, "ERROR NETWORK TIMEOUT");
                onRecognitionResult(null, RESULT_ERROR_NETWORK);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                Logger.error(tag, "ERROR NO MATCH");
                onRecognitionResult(null, RESULT_ERROR_NO_MATCH);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                Logger.error(tag, "ERROR_RECOGNIZER_BUSY");
                onResultCode(RESULT_ERROR);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                Logger.error(tag, "ERROR_SERVER");
                onRecognitionResult(null, RESULT_ERROR_NETWORK);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                Logger.error(tag, "ERROR NO INPUT");
                onRecognitionResult(null, RESULT_ERROR_NO_INPUT);
                break;
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Logger.debug(tag, Logger.callerMethodName());
            // A fresh buffer for each session, so audio from an earlier utterance is not mixed
            // with the new one.
            audioBuffer = new ByteArrayOutputStream();
            speechStarted = false;
            onReady();
            // The prompt counter starts only once the recognizer is ready, after the subclass's
            // onReady.
            playPrompt();
        }

        @Override
        public void onResults(Bundle results) {
            Logger.debug(tag, Logger.callerMethodName());
            // Results are delivered at most once per session: the first call clears listening, and
            // results that arrive after stopListening, z() or an error are dropped.
            if (listening) {
                listening = false;
                if (true == playSound) {
                    speechController.removeCounter(speechController.findCounter(soundId));
                }
                ArrayList<String> sentences = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // A missing list and an empty list both become RESULT_ERROR_NO_MATCH with null; a
                // list holding "hello" reaches the subclass unchanged with RESULT_SUCCESS.
                if (sentences == null) {
                    onRecognitionResult(null, RESULT_ERROR_NO_MATCH);
                } else if (sentences.size() > 0) {
                    onRecognitionResult(sentences, RESULT_SUCCESS);
                } else {
                    Logger.debug(tag, "検索結果の中身が空です");
                    onRecognitionResult(null, RESULT_ERROR_NO_MATCH);
                }
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            onVolumeChanged(rmsdB);
        }
    };

    /**
     * Read at the next startListening, which passes it as EXTRA_MAX_RESULTS.
     */
    public void setMaxResults(int value) {
        maxResults = value;
    }

    /**
     * Read when playPrompt creates its counter.
     */
    public void setTimeoutMs(int value) {
        timeoutMs = value;
    }

    /**
     * Identifies the prompt counter when playPrompt adds it and when the listener callbacks look
     * it up for removal.
     */
    public void setSoundId(int value) {
        soundId = value;
    }

    /**
     * Guards the counter removal in the listener callbacks as well as the scheduling in
     * playPrompt.
     */
    public void setPlaySound(boolean value) {
        playSound = value;
    }

    public void setPrepareOnStart(boolean value) {
        prepareOnStart = value;
    }

    @Override
    /**
     * Callback DialogInterface.OnCancelListener
     */
    public void onCancel(DialogInterface dialog) {
        // Reports RESULT_CANCEL before the base cancel handling runs.
        onResultCode(RESULT_CANCEL);
        super.onCancel(dialog);
    }

    @Override
    public void y() {
        Logger.debug(tag, Logger.callerMethodName());
        super.y();
        // Creates a fresh TaskScheduler started with this fragment's handler; playPrompt and the
        // listener callbacks depend on it until z() releases it.
        speechController = new TaskScheduler();
        speechController.start(handler);

        // getDialog() must be non-null here. The loop walks up from parentPanel clearing
        // backgrounds and paddings, and ends at a null parent or when the top view's parent is not
        // a View.
        View parent1 =getDialog().findViewById(R.id.parentPanel);
        ColorDrawable disposableDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        while (parent1 != null) {
            try {
                parent1.setBackgroundDrawable(disposableDrawable);
                parent1.setPadding(0, 0, 0, 0);
                parent1 = (View) parent1.getParent();
            } catch (ClassCastException e) {
                break;
            }
        }
    }

    @Override
    public void z() {
        Logger.debug(tag, Logger.callerMethodName());
        // Stops and cancels an active session first, then destroys and drops the recognizer, so
        // createRecognizer must run again before the next startListening.
        if (speechRecognizer != null) {
            if (listening) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
                listening = false;
            }
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        // Assumes y() ran first; the scheduler is stopped and released so that a later y() creates
        // a new one.
        speechController.stop();
        speechController = null;

        super.z();
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void f() {
        super.f();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    /**
     * Result code of onResultCode() at the end of speech, and of onRecognitionResult() when results are found.
     */
    protected static final int RESULT_SUCCESS = 0;
    /**
     * Result code of onResultCode() when recognition fails.
     */
    protected static final int RESULT_ERROR = 1;
    /**
     * Result code of onResultCode() when the dialog is cancelled.
     */
    protected static final int RESULT_CANCEL = 2;
    /**
     * Result code of onRecognitionResult() when no speech input was detected.
     */
    protected static final int RESULT_ERROR_NO_INPUT= 3;

    /**
     * Result code of onRecognitionResult() when there is no result.
     */
    protected static final int RESULT_ERROR_NO_MATCH = 1;

    /**
     * Result code of onRecognitionResult() when a network or server error occurs.
     */
    protected static final int RESULT_ERROR_NETWORK = 2;
}
