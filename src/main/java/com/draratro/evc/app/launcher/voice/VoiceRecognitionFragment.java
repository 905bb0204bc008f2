package com.draratro.evc.app.launcher.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.ThresholdHolder;
import com.draratro.evc.app.launcher.mailsend.TandemMailSendActivity;
import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.draratro.evc.app.launcher.util.ContactNameUtils;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.StringListUtils;

import java.util.ArrayList;

public class VoiceRecognitionFragment extends VoiceRecognitionDialogFragment {

    /**
     * Callbacks to the parent activity.
     */
    public interface Callback {

		public void onFailure();
		public void onCancelRequested();
		public void onRetryRequested();
		public void setUiMode(int mode);
		public void showState(ThresholdHolder th);
    }

    /**
     * Supplies the pending mail text and receives the spoken results.
     */
    public interface TextProvider {

		public void setSpokenResults(ArrayList<String> result);
		public String getPendingText();
		public boolean isTextReady();
	}

    /**
     * Keep the speech log tag.
     */
	private final static String TAG = VoiceRecognitionFragment.class.getSimpleName();

	/**
	 * Callback of the parent activity.
	 */
    private Callback callback = null;

    /**
     * Text provider of the parent activity.
     */
    private TextProvider textProvider = null;

    /**
     * Keep the recognizer's state.
     */
    private int recogState = 127;

	/**
	 *  Keep the info of the to be executed application.
	 */
	private ShortcutInfo currentAppInfo = null;

	/**
	 * Keep the user spoken text.
	 */
	private String recognizedText = null;

	/**
	 * Whether a result has been handled.
	 */
	private boolean resultReceived = false;

	/**
	 * Whether mail read can be started by voice.
	 */
	private boolean mailReadEnabled = false;

	/**
	 * Whether mail send can be started by voice.
	 */
	private boolean mailSendEnabled = false;

	/**
     * Handler used to restart the recognition.
     */
    private Handler handler3 = new Handler();

    /**
     * Retry count.
     */
    private int retryCount = 0;

    /**
     * Attach to the parent activity.
     * @param activity Parent Activity
     */
    @Override
    public void onAttach(final Activity activity) {
        try {
            // Both casts must succeed; if the activity lacks either interface, both fields stay
            // null.
            callback = (Callback) activity;
            textProvider = (TextProvider) activity;
        } catch (final ClassCastException e) {
            callback = null;
            textProvider = null;
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    /**
     * Creates the fragment.
     * @param bundle Saved state.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        Logger.debug(TAG, Logger.callerMethodName());
    }

	/**
	 * Activity create fragment. This occurs after onCreate() of the parent activity.
	 * @param savedInstanceState Saved state.
	 */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "recog_status" reads as 0, which like any unknown value starts in the command
        // state 0. Statuses 1 to 4 map to the even states 2, 4, 6 and 8, each bound to the first
        // main application that supports flag 1, 4, 2 or 8. onRecognitionResult looks up the same
        // flag again for that state.
        final int status = getArguments().getInt("recog_status");
        mailReadEnabled = getArguments().getBoolean("recog_mailread", false);
        mailSendEnabled = getArguments().getBoolean("recog_mailsend", false);

        switch (status) {

        case 0:
            recogState = 0;
            break;

        case 1:
            recogState = 2;
            currentAppInfo = findAppInfo(1);
            break;

        case 2:
            recogState = 4;
            currentAppInfo = findAppInfo(4);
            break;

        case 3:
            recogState = 6;
            currentAppInfo = findAppInfo(2);
            break;

        case 4:
            recogState = 8;
            currentAppInfo = findAppInfo(8);
            break;

        default:
            recogState = 0;
            break;
        }
        resultReceived = false;
        setPrepareOnStart(false);
    }

    /**
     * Hides the message, the buttons and the frame layout.
     */
    private void hideAllViews() {
    	setViewVisibility(R.id.voice_long_message, View.INVISIBLE);
    	setViewVisibility(R.id.voice_retry, View.INVISIBLE);
    	setViewVisibility(R.id.duplicate_button, View.GONE);
    	setViewVisibility(R.id.dynamic_frame_layout, View.GONE);
    }

	@Override
    public void onStart() {
        super.onStart();
        // All state views start hidden; styleDialog later shows the ones the state needs.
        hideAllViews();
    }

	/**
	 * Called when the fragment is done.
	 */
    @Override
    public void onDestroy() {
		Logger.debug(TAG, Logger.callerMethodName());
		if (false == resultReceived) {
			resultReceived = true;
		}
		// Removes a pending postRefresh so no recognizer is created or started after the fragment
		// is destroyed.
		handler3.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG, Logger.callerMethodName());
    }

    /**
     * Called with a set of speech results. Some states transfer the result here,
     * other states run additional states based on the result.
     * @param spokenresult List of spoken result strings.
     * @param threshold How a missing result is reported: 1 shows the result message, 2 a toast.
     */
	@Override
	public void onRecognitionResult(final ArrayList<String> spokenresult, final int threshold) {
		Logger.debug(TAG, Logger.callerMethodName());

		switch (recogState) {

		case 0:
			// Returns false only when a non-null result matched nothing; the code below then
			// reports the failure. A null result has already been reported and failed inside.
			if (true == handleResultOnStateZero(spokenresult, threshold)) {
				return;
			}
			break;

		case 1:
		case 3:
		case 5:
		case 7:
			handleRecognitionResult(spokenresult, threshold);
			return;

		case 2:
			// A new command or app name is tried first. Otherwise the first result becomes the
			// text for this state's application.
			if (true == handleResultWithApp(spokenresult, threshold, findAppInfo(1))) {
				return;
			}
			break;

		case 4:
			if (true == handleResultWithApp(spokenresult, threshold, findAppInfo(4))) {
				return;
			}
			break;

		case 6:
			if (true == handleResultWithApp(spokenresult, threshold, findAppInfo(2))) {
				return;
			}
			break;

		case 8:
			if (true == handleResultWithApp(spokenresult, threshold, findAppInfo(8))) {
				return;
			}
			break;

		case 9:
	        // In the mail body state, results go to the text provider, and a null result cancels
	        // instead of failing.
	        if (null != spokenresult) {
	        	textProvider.setSpokenResults(spokenresult);
	            callback.onRetryRequested();
	        } else {
	        	if (1 == threshold) {
	    			showResultMessage(spokenresult);
	    		} else if (2 == threshold) {
	    			showToastResource(R.string.voice_sr_noresult, Toast.LENGTH_LONG);
	    		}
	    		callback.onCancelRequested();
	        }
			resultReceived =	true;
			return;

		default:
			break;
		}

		// Nothing matched: report the result and fail.
		showResultMessage(spokenresult);
		callback.onFailure();
		return;
	}

	/**
	 * Checks the result against the keywords of one command.
	 * @param state The command to compare the result with.
	 * @param spokenResult The result from the speech recognizer.
	 * @return true if the command matched and its application was found.
	 */
	private boolean tryMatchCommand(final int state, final ArrayList<String> spokenResult) {

		switch (state) {

		case 0:
			if (true == StringListUtils.containsAny(getKeywordsForState0(), spokenResult)) {
				final ShortcutInfo appInfo = findAppInfo(1);
				if (null != appInfo) {
					currentAppInfo = appInfo;
					return true;
				}
			}
			break;

		case 1:
			if (true == StringListUtils.containsAny(getKeywordsForState1(), spokenResult)) {
				final ShortcutInfo appInfo = findAppInfo(4);
				if (null != appInfo) {
					currentAppInfo = appInfo;
					return true;
				}
			}
			break;

		case 2:
			if (true == StringListUtils.containsAny(getKeywordsForState2(), spokenResult)) {
				final ShortcutInfo appInfo = findAppInfo(2);
				if (null != appInfo) {
					currentAppInfo = appInfo;
					return true;
				}
			}
			break;

		case 3:
			if (true == StringListUtils.containsAny(getKeywordsForState3(), spokenResult)) {
				final ShortcutInfo appInfo = findAppInfo(8);
				if (null != appInfo) {
					currentAppInfo = appInfo;
					return true;
				}
			}
			break;

		case 4:

			// When mail read is off, its keywords are never checked, so those words can still
			// match a label below.
			if (false == mailReadEnabled) {
				return false;
			}

			if (true == StringListUtils.containsAny(getMailReadKeywords(), spokenResult)) {
				// These entries are built here, not looked up among the main items. Icon type 10
				// is mail read and 11 is mail send; resolveNextState checks 11 to enter state 9.
				final ShortcutInfo appInfo = new ShortcutInfo("Mail Read", getContext().getPackageName(), TandemTextReadActivity.class.getName(), 10, true);
				if (null != appInfo) {
					currentAppInfo = appInfo;
					return true;
				}
			}
			break;

		case 5:
			if (false == mailSendEnabled) {
				return false;
			}

			if (true == StringListUtils.containsAny(getMailSendKeywords(), spokenResult)) {
				Logger.debug(TAG, Logger.callerMethodName() +"Mail Send");
				final ShortcutInfo appInfo = new ShortcutInfo("Mail Send", getContext().getPackageName(), TandemMailSendActivity.class.getName(), 11, true);
				if (null != appInfo) {
					currentAppInfo = appInfo;
					return true;
				}
			}
			break;

		default:
			return false;
		}

		return false;
	}

	/**
	 * Returns true if a command or an app name matches the result.
	 * @param spokenResult The result from the recognizer.
	 * @return Returns true if a command or the app name was found in the result, otherwise false.
	 */
	private boolean matchAppName(final ArrayList<String> spokenResult) {
		Logger.debug(TAG, Logger.callerMethodName());

		// Commands 0 to 5 are tried in order and the first match wins. So keywords take priority
		// over application labels.
		for (int i = 0; i < 6; i++ ) {
			if (true == tryMatchCommand(i, spokenResult)) {
				return true;
			}
		}

		final ArrayList<ShortcutInfo> mainItems = LauncherManager.getInstance(getContext()).getMainItems();
		// Labels are compared as whole strings, ignoring case. The outer loop runs over the main
		// items, so the first item in list order wins, not the best-ranked result.
		for (final ShortcutInfo shortcutInfo : mainItems) {
			for (final String recogResultStr : spokenResult) {
				Logger.debug(TAG, String.format("result=%s", recogResultStr));
				if (recogResultStr.equalsIgnoreCase(shortcutInfo.getLabel())) {
					currentAppInfo = shortcutInfo;
					Logger.debug(TAG, String.format("AppInfo applicationName=%s", currentAppInfo
							.getLabel()));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles a result in the start state.
	 * @param spokenResult List of spoken result strings.
	 * @param threshold How a missing result is reported: 1 shows the result message, 2 a toast.
	 * @return false if the result matched nothing, otherwise true.
	 */
	private boolean handleResultOnStateZero(final ArrayList<String> spokenResult, final int threshold) {
		boolean flag = true;
		if (null != spokenResult) {
			if (true == matchAppName(spokenResult)) {
				if (true == resolveNextState()) {
					styleDialog();
				} else {
					resultReceived = true;
					callback.onRetryRequested();
				}
			} else {
				flag = false;
			}

		} else {
			if (1 == threshold) {
				showResultMessage(spokenResult);
			} else if (2 == threshold) {
				showToastResource(R.string.voice_sr_noresult, Toast.LENGTH_LONG);
			}

			resultReceived = true;
			callback.onFailure();
		}

		return flag;
	}

	/**
	 * Prepares on start and sets up the dialog.
	 */
	public void buildDialog() {

        Logger.debugCurrentMethod();

        setPrepareOnStart(true);
        styleDialog();
	}

	/**
	 * Sets up the dialog for the current state and restarts the recognizer.
	 */
	public void styleDialog() {
		Logger.debug(TAG, Logger.callerMethodName() + Integer.toString(recogState));
		applyTimeout();

		callback.setUiMode(1);

		final ThresholdHolder th = new ThresholdHolder();

		// Each odd state n shows threshold n + 1 and each even state n above 0 shows n - 1: state
		// 3 shows 4 and state 4 shows 3. States 0 and 9 show their own number, and any other
		// value, including the initial 127, shows 10.
		switch (recogState) {
		case 0:
			showStateMessage(R.string.hwr_sr_mlauncher_place_holder_text, R.integer.sr_mlauncher_suggest);
			th.setThreshold(0);
			showStateZeroButtons();
			break;

		case 1:
			showStateMessage(R.string.sr_mlauncher_place_holder_text, R.integer.sr_mlauncher_suggest1);
			th.setThreshold(2);
			showStateOddButtons();
			break;

		case 2:
			showStateMessage(R.string.voice_enter_location, R.integer.sr_mlauncher_suggest2);
			th.setThreshold(1);
			showStateTwoButtons();
			break;

		case 3:
			showStateMessage(R.string.sr_mlauncher_place_holder_text1, R.integer.sr_mlauncher_suggest3);
			th.setThreshold(4);
			showStateOddButtons();
			break;

		case 4:
			showStateMessage(R.string.voice_search_word, R.integer.sr_mlauncher_suggest4);
			th.setThreshold(3);
			showStateTwoButtons();
			break;

		case 5:
			showStateMessage(R.string.sr_mlauncher_place_holder_text2, R.integer.sr_mlauncher_suggest5);
			th.setThreshold(6);
			showStateOddButtons();
			break;

		case 6:
			showStateMessage(R.string.voice_search_artist, R.integer.sr_mlauncher_suggest6);
			th.setThreshold(5);
			showStateTwoButtons();
			break;

		case 7:
			showStateMessage(R.string.sr_mlauncher_place_holder_text3, R.integer.sr_mlauncher_suggest7);
			th.setThreshold(8);
			showStateOddButtons();
			break;

		case 8:
			showStateMessage(R.string.voice_contacts_search_start, R.integer.sr_mlauncher_suggest8);
			th.setThreshold(7);
			showStateTwoButtons();
			break;
		
		case 9:
			showStateMessage(R.string.sr_mail_send, R.integer.sr_mlauncher_suggest);
			th.setThreshold(9);
			showStateTwoButtons();
			break;

		default:
			th.setThreshold(10);
			break;
		}

		callback.showState(th);

		// The restart comes last, after the message, buttons and threshold of the new state are in
		// place.
		postRefresh();
	}
	
	/**
     * Views of the start state.
     */
    private void showStateZeroButtons() {
		setViewVisibility(R.id.voice_long_message, View.VISIBLE);
		setViewVisibility(R.id.voice_retry, View.INVISIBLE);
		setViewVisibility(R.id.duplicate_button, View.GONE);
	}

	/**
	 * Views of the even states and the mail body state.
	 */
	private void showStateTwoButtons() {
		setViewVisibility(R.id.voice_sub_layout, View.GONE);
		setViewVisibility(R.id.voice_long_message, View.INVISIBLE);
		setViewVisibility(R.id.voice_retry, View.VISIBLE);
		setViewVisibility(R.id.duplicate_button, View.VISIBLE);
	}

	/**
	 * Views of the odd states.
	 */
	private void showStateOddButtons() {
		setViewVisibility(R.id.voice_long_message, View.INVISIBLE);
		setViewVisibility(R.id.voice_retry, View.VISIBLE);
		setViewVisibility(R.id.duplicate_button, View.GONE);
	}

	/**
	 * Shows the message, the suggestion and the icon of the current state.
	 * @param textId The string resource id of the message.
	 * @param suggestId Integer resource id of the state; not used.
	 */
	private void showStateMessage(final int textId, final int suggestId) {

		switch (recogState) {

		case 0:
		    setText(R.id.voice_long_message, getResources().getString(textId));
			break;

		case 9:
     		String text;
			try {

				// A contact name, if one is found, is shown in place of the pending text. The
				// catch also covers a null textProvider after a failed cast in onAttach.
				text = textProvider.getPendingText();
				if (TextUtils.isEmpty(text)) {
					text = "";
				} else if (ContactNameUtils.hasContactName(getContext(), text)) {
					text = ContactNameUtils.lookupContactName(getContext(), text);
				}
			} catch (final NullPointerException npe) {
				text = "";
			}
		    setText(R.id.sr_speak_now_msg, getResources().getString(textId));
			setText(R.id.sr_msg_suggest, getResources().getString(R.string.sr_mail_send_to) + text);
			setImage(R.id.sr_application_icon, getResources().getDrawable(R.drawable.mail));
			// Returns early so the icon of currentAppInfo does not replace the mail icon.
			return;

		default:
		    setText(R.id.sr_speak_now_msg, getResources().getString(textId));
			setText(R.id.sr_msg_suggest, getResources().getString(R.string.sr_mlauncher_suggest_text));
			break;
		}

		if (null != currentAppInfo) {
			setImage(R.id.sr_application_icon, currentAppInfo.getIcon(getContext()));
		}
	}

	/**
	 * Apply the timeout value in accordance to the state.
	 */
	private void applyTimeout() {

		switch (recogState) {

		case 9:

			// The mail body state uses dialog_timeout; all other states use dialog_result_timeout.
			final int timeout = getResources().getInteger(R.integer.dialog_timeout);
			setTimeoutMs(timeout);
			break;

		default:

			final int resolveTimeout = getResources().getInteger(R.integer.dialog_result_timeout);
			setTimeoutMs(resolveTimeout);
			break;
		}
	}

	/**
	 * Recreates the recognizer and starts listening.
	 */
	private void postRefresh() {
        // Posted rather than run directly, so the recognizer is recreated after the current
        // callback returns. onDestroy drops any post still pending.
        handler3.post(new Runnable() {
            @Override
            public void run() {
            	createRecognizer();
            	startListening();
            }
        });
    }

	/**
	 * Set the next state from the current application info.
	 * @return true if a next state was set.
	 */
	private boolean resolveNextState() {
		Logger.debug(TAG, Logger.callerMethodName());
		
		try {
			// The order of these checks sets the priority. A mail send shortcut (icon type 11)
			// with text ready goes to state 9 before canSearch is asked. Otherwise navigate wins
			// over search, then media, then contacts. A null currentAppInfo lands in the catch and
			// returns false, and recogState is left unchanged on false.
			if (currentAppInfo.getIconType() == 11 && textProvider.isTextReady()) {
				recogState = 9;
				return true;
			}
			if (!currentAppInfo.canSearch(getContext())) {
				return false;
			}
			if ((true == currentAppInfo.hasNavigateFlag()) && (true == currentAppInfo.canNavigate(getContext()))) {
				recogState = 1;
				return true;
			}
	
			if ((true == currentAppInfo.hasSearchFlag()) && (true == currentAppInfo.canSearchAny(getContext()))) {
				recogState = 3;
				return true;
			}
	
			if ((true == currentAppInfo.hasMediaFlag()) && (true == currentAppInfo.canSearchMedia(getContext()))) {
				recogState = 5;
				return true;
			}
	
			if ((true == currentAppInfo.hasContactsFlag()) && (true == currentAppInfo.canOpenContacts(getContext()))) {
				recogState = 7;
				return true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Handles a result in a state that is bound to an application.
	 * @param spokenResult Speech recognition result set.
	 * @param toastThreshold How a missing result is reported: 1 shows the result message, 2 a toast.
	 * @param appInfo Application of the state.
	 * @return false if the result could not be used, otherwise true.
	 */
	private boolean handleResultWithApp(final ArrayList<String> spokenResult, final int toastThreshold, final ShortcutInfo appInfo) {
		boolean flag = true;
		if (null != spokenResult) {
			if (true == matchAppName(spokenResult)) {
				if (true == resolveNextState()) {
					styleDialog();
				} else {
					recogState = 0;
					resultReceived = true;
					callback.onRetryRequested();
				}
			} else {
				// Only the first result is used as text. An empty first result or a missing
				// application returns false, and the caller then reports failure.
				recognizedText = getFirstResult(spokenResult);
				if (false == TextUtils.isEmpty(recognizedText) && appInfo != null) {
					this.currentAppInfo = appInfo;
					resultReceived = true;
					callback.onRetryRequested();
				} else {
					flag = false;
				}
			}
		} else {
		    if (1 == toastThreshold) {
				showResultMessage(spokenResult);
			} else if(2 == toastThreshold) {
				showToastResource(R.string.voice_sr_noresult, Toast.LENGTH_LONG);
			}
			// A null result still ends with a retry for this application, with empty text rather
			// than null.
			this.currentAppInfo = appInfo;
			recognizedText = "";
			resultReceived = true;
			callback.onRetryRequested();
		}
		
		return flag;
	}

	/**
	 * Stores the first result as the recognized text.
	 * @param spokenResult Speech recognition result set.
	 * @param toastThreshold How a missing result is reported: 1 shows the result message, 2 a toast.
	 */
	private void handleRecognitionResult(final ArrayList<String> spokenResult, final int toastThreshold) {
		if (null != spokenResult) {
			// A retry is requested whether or not text was found; the parent reads it through
			// getRecognizedText.
			recognizedText = getFirstResult(spokenResult);
			if (false == TextUtils.isEmpty(recognizedText)) {
				callback.onRetryRequested();
			} else {
				callback.onRetryRequested();
			}
		} else {
		    if (1 == toastThreshold) {
				showResultMessage(spokenResult);
			} else if(2 == toastThreshold) {
				showToastResource(R.string.voice_sr_noresult, Toast.LENGTH_LONG);
			}
			recognizedText = "";
			callback.onRetryRequested();
		}
		resultReceived =	true;
	}

	/**
     * Given the result from the speech engine, this returns the first result.
     * @param spokenResult List of speech engine strings.
     * @return The first result, or null if it is empty.
     */
	private String getFirstResult(final ArrayList<String> spokenResult) {
		String result = null;
		try {
			for (String resultStr : spokenResult) {
				Logger.debug(TAG, resultStr);
			}
			// Only index 0 is checked. A null list is caught and yields null, and an empty first
			// string also yields null.
			if (false == TextUtils.isEmpty(spokenResult.get(0))) {
				result = spokenResult.get(0);
			}
		} catch (final NullPointerException e) {
			Logger.error(TAG, "Array String is null", e);
		}
		return result;
	}

	/**
	 * Loads the keywords of command 0.
	 * @return keywords The keywords.
	 */
	private ArrayList<String> getKeywordsForState0() {

		final ArrayList<String> keywords = loadStringArray(R.array.voice_launcher_keywords);

		return keywords;
	}

	/**
	 * Loads the keywords of command 1.
	 * @return keywords The keywords.
	 */
	private ArrayList<String> getKeywordsForState1() {

		final ArrayList<String> keywords = loadStringArray(R.array.voice_music_keywords);

		return keywords;
    }

	/**
	 * Loads the keywords of command 2.
	 * @return keywords The keywords.
	 */
	private ArrayList<String> getKeywordsForState2() {

		final ArrayList<String> keywords = loadStringArray(R.array.voice_browser_keywords);

		return keywords;
    }

	/**
	 * Loads the keywords of command 3.
	 * @return keywords The keywords.
	 */
	private ArrayList<String> getKeywordsForState3() {

		final ArrayList<String> keywords = loadStringArray(R.array.voice_contacts_keywords);

		return keywords;
    }

	/**
	 * Loads the mail read keywords.
	 * @return keywords Result.
	 */
	private ArrayList<String> getMailReadKeywords() {

		final ArrayList<String> keywords = loadStringArray(R.array.voice_mailread_keywords);

		return keywords;
    }

	/**
	 * Loads the mail send keywords.
	 * @return keywords Result.
	 */
	private ArrayList<String> getMailSendKeywords() {

		final ArrayList<String> keywords = loadStringArray(R.array.voice_mailsend_keywords);

		return keywords;
    }

	/**
	 * Load a string array resource into a list.
	 * @param arrayId Array resource id.
	 * @return The strings of the array.
	 */
	private ArrayList<String> loadStringArray(final int arrayId) {
		final ArrayList<String> strings = new ArrayList<String>();
		final String[] stringsAry = getResources().getStringArray(arrayId);
		for (String str : stringsAry) {
			strings.add(str);
		}

		return strings;
	}

	/**
	 * Returns the first main application that supports the flag.
	 * @param flag Flag the application must support.
	 * @return The application, or null if none was found.
	 */
	private ShortcutInfo findAppInfo(final int flag) {
		final ArrayList<ShortcutInfo> apps = LauncherManager.getInstance(getContext()).getMainItems();
		for (final ShortcutInfo shortcutInfo : apps) {
			// Only main items of icon type 9 are considered, and the first one in list order that
			// supports the flag is returned.
			if (9 == shortcutInfo.getIconType()) {
				if (shortcutInfo.supportsFlag(flag)) {
					return shortcutInfo;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPrepare() {
		setViewVisibility(R.id.dynamic_frame_layout, View.VISIBLE);
	}

	@Override
	public ArrayList<DialogItem> getDialogItems() {
		ArrayList<DialogItem> menuItems = new ArrayList<DialogItem>();
		menuItems.add(new DialogItem(2, R.layout.voice_recognition_dialog));
		menuItems.add(new DialogItem(4, getResources().getString(R.string.voice_dialog_android_back), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The back item cancels instead of reporting a failure.
				callback.onCancelRequested();
			}
		}));
		return menuItems;
	}

    /**
     * Return the recognized text,
     * @return recognizedText
     */
	public String getRecognizedText() {
        return recognizedText;
	}

    /**
     * Get the current recognition state.
     * @return recogState
     */
	public int getRecogState() {
		return recogState;
	}

	/**
	 * Returns the current application info.
	 * @return The shortcut info for later launching.
	 */
	public ShortcutInfo getAppInfo() {
	    return currentAppInfo;
	}

    @Override
    public void onSpeechStart() {
    }

    @Override
    public void onVolumeChanged(final float db) {
        // The mic view may be absent; the volume update is then dropped.
        try {
            ((VoiceRecogMicView) findViewById(R.id.mic)).setRmsDBLevel(db);
        } catch (final NullPointerException npe) {
        }
    }

    @Override
    public void onResultCode(final int error) {
        // Result codes are ignored unless the recognizer is listening.
        if (isListening()) {
            switch(error) {
            default:
                if (true == resolveNextState()) {
                    // resolveNextState may have set a new state, but it is reset to 0 before the
                    // retry is requested.
                    recogState = 0;
                    callback.onRetryRequested();
                } else {
                    callback.onFailure();
                }
                resultReceived = true;
                break;
            case 1:
				// retryCount starts at 0 and is only ever incremented, so counts 0, 1 and 2 listen
				// again and the fourth such error (count 3) gives up. The count carries over
				// between states.
				if (3 <= retryCount) {				
		            showToastResource(R.string.voice_sr_noresult, Toast.LENGTH_LONG);
		            if (true == resolveNextState()) {
		            	recogState = 0;
		                callback.onRetryRequested();
		            } else {
		                callback.onFailure();
		            }
		            retryCount++;
				} else {

	            	// Listen again.
		            retryCount++;
		            postRefresh();
				}
	            resultReceived = true;
                break;
            case 0:
                showListening();
                break;
            }
        }
    }

	private void showListening() {
        setText(R.id.voice_long_message, getResources().getString(R.string.hwr_msg_listening));
		setViewVisibility(R.id.voice_long_message, View.VISIBLE);
		setViewVisibility(R.id.voice_retry, View.GONE);
        try {
            ((VoiceRecogMicView) findViewById(R.id.mic)).startProgress();
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
		setViewVisibility(R.id.dynamic_frame_layout, View.INVISIBLE);
	}

    @Override
    public void onReady() {
        try {
            ((VoiceRecogMicView) findViewById(R.id.mic)).startListening();
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
    }
    
    /**
     * Sets the recognition state.
     * @param state The new state.
     */
    public void setRecogState(int state) {
    	recogState = state;
	}
}
