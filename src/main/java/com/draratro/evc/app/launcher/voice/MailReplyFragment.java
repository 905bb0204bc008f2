/*
 * Runs a voice-dictated mail reply dialog on top of VoiceRecognitionDialogFragment and reports its
 * progress to the host activity through MailReplyCallback. onStart fills the header from the
 * callback's subject, resets the mic views and registers mailReceiver for three reply actions.
 * Each broadcast becomes a uiHandler message, which either starts recognition, with or without
 * prepare, or stops and resets. Recognition events then drive the views: onReady and onResultCode
 * swap the mic, progress and overlay views, onVolumeChanged feeds the mic level, and
 * onRecognitionResult forwards non-null results or handles the empty cases. Host mode is set to 0
 * in onStart, 1 in onReady and 2 on every stop or forwarded result.
 */
package com.draratro.evc.app.launcher.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ReceiverUtil;

import java.util.ArrayList;

public class MailReplyFragment extends VoiceRecognitionDialogFragment
{
  private static final String logTag = MailReplyFragment.class.getSimpleName();

  /**
   * Handler built with no looper argument, so it runs on the thread that constructs the fragment.
   * Codes 256 and 258 differ only in the prepare-on-start flag set before refreshState.
   */
  private Handler uiHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      Logger.debug(logTag, Logger.callerMethodName() +
          "what:" + String.format("%d", msg.what));
      switch (msg.what)
      {
        case 256:
          setPrepareOnStart(false);
          refreshState();
          break;
        case 258:
          setPrepareOnStart(true);
          refreshState();
          break;
        case 257:
          stopAndReset();
          break;
        default:
          super.dispatchMessage(msg);
          break;
      }
    }
  };

  /**
   * When not yet listening it builds and starts a fresh recognizer; when already listening it only
   * reapplies the ready view state and mode 1 through onReady.
   */
  private void refreshState()
  {
    Logger.debug(logTag, Logger.callerMethodName());
    if (false == isListening())
    {
      buildDialog();
    }
    else
    {
      onReady();
    }
  }

  /**
   * Set in onAttach only when the activity implements MailReplyCallback, otherwise null. The uses
   * in stopAndReset, forwardResult and onReady catch the NullPointerException and only print it.
   */
  private MailReplyCallback callback = null;

  /**
   * Stops the recognizer only if it is listening, then asks the host to enter mode 2 and stop.
   * Reached from the cancel broadcast, the Cancel button, styleDialog, and the error levels and
   * codes.
   */
  private void stopAndReset()
  {
    Logger.debug(logTag, Logger.callerMethodName());
    if (true == isListening())
    {
      stopListening();
    }
    try {
      callback.setMode(2);
      callback.stopListening();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * setMode receives 0, 1 or 2 from this fragment, getSubject supplies the header text, and
   * onResult receives the recognized candidate list with its level.
   */
  public interface MailReplyCallback
  {
    public void setMode(int mode);
    public String getSubject();
    public void stopListening();
    public void onResult(ArrayList<String> data, int level);
  }

  private void setHeaderText(String subject)
  {
    setText(R.id.voice_recog_header, subject);
  }

  /**
   * Mode 2 is set before the list is handed over, so the host handles onResult already in mode 2.
   */
  private void forwardResult(ArrayList<String> data, int level)
  {
    Logger.debug(logTag, "resultBodyCreate detail:" + Integer.toString(level));
    try {
      callback.setMode(2);
      callback.onResult(data, level);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  private void setBodyText(String body)
  {
    setText(R.id.voice_recog_body, body);
  }

  private void setFooterText(String footer)
  {
    setText(R.id.voice_recog_footer, footer);
  }

  private void setMicVisible(boolean visible)
  {
    if (true == visible)
    {
      setViewVisibility(R.id.voice_recog_mic_container, View.VISIBLE);
    }
    else
    {
      setViewVisibility(R.id.voice_recog_mic_container, View.GONE);
    }
  }

  /**
   * Shows or hides the voice_recog_progress view; GONE frees its layout space while hidden.
   */
  private void setOverlayVisible(boolean visible)
  {
    if (true == visible)
    {
      setViewVisibility(R.id.voice_recog_progress, View.VISIBLE);
    }
    else
    {
      setViewVisibility(R.id.voice_recog_progress, View.GONE);
    }
  }

  /**
   * Shows or hides the voice_recog_overlay view; INVISIBLE keeps its layout space.
   */
  private void setProgressVisible(boolean visible)
  {
    if (true == visible)
    {
      setViewVisibility(R.id.voice_recog_overlay, View.VISIBLE);
    }
    else
    {
      setViewVisibility(R.id.voice_recog_overlay, View.INVISIBLE);
    }
  }

  /**
   * Registered in onStart. It turns the start action into 256, the smartphone mic start action
   * into 258 and the cancel action into 257, so the view work runs on uiHandler's thread; any
   * other action is ignored.
   */
  private BroadcastReceiver mailReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      Logger.debug(logTag, Logger.callerMethodName() + " " + intent.getAction());
      if (true == intent.getAction().equals("com.evc.app.launcher.mail.reply.create.action.start"))
      {
        uiHandler.obtainMessage(256).sendToTarget();
      }
      else if (true == intent.getAction().equals("com.evc.app.launcher.mail.reply.create.action.smartphone.mic.start"))
      {
        uiHandler.obtainMessage(258).sendToTarget();
      }
      else if (true == intent.getAction().equals("com.evc.app.launcher.mail.reply.create.action.cancel")) {
        uiHandler.obtainMessage(257).sendToTarget();
      }
    }
  };

  @Override
  public void onDestroyView() {
    Logger.debug(logTag, "onDestroy");
    super.onDestroyView();
  }

  @Override
  public void onVolumeChanged(float dbValue)
  {
    try
    {
      // If the mic view is not found, the NullPointerException is caught and this level is
      // dropped.
      VoiceRecogMicView micView = (VoiceRecogMicView)findViewById(R.id.voice_recog_mic_view);
      micView.setRmsDBLevel(dbValue);
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // A cast failure leaves callback null instead of failing the attach.
      callback = (MailReplyCallback)activity;
    }
    catch (ClassCastException e)
    {
      callback = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.debug(logTag, Logger.callerMethodName());
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onRecognitionResult(ArrayList<String> data, int level)
  {
    Logger.debug(logTag, Logger.callerMethodName() + " detail:" + Integer.toString(level));
    // A null list means no words came back: level 1 starts a new recognition, level 2 stops with a
    // service-problem toast, level 3 stops and shows the result message, and any other level does
    // nothing.
    if (null == data)
    {
      if (level == 1)
      {
        buildDialog();
        showResultMessage(data);
      }
      else if (level == 2)
      {
        stopAndReset();
        showToastResource(R.string.problem_contact_vr_service, Toast.LENGTH_LONG);
      }
      else if (level == 3)
      {
        stopAndReset();
        showResultMessage(data);
      }
    }
    else
    {
      forwardResult(data, level);
    }
  }

  /**
   * The recognizer is created now, but the max-results and startListening calls are posted to
   * uiHandler, so they run after the current message finishes; up to 10 candidates are requested.
   */
  public void buildDialog() {
    Logger.debug(logTag, Logger.callerMethodName());
    createRecognizer();
    uiHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            setMaxResults(10);
            startListening();
          }
        });
  }

  public void styleDialog() {
    stopAndReset();
  }

  @Override
  public void onSpeechStart() {
  }
  /**
   * Starts the mic level display, shows the mic, hides the overlay view and sets host mode 1.
   */
  @Override
  public void onReady() {
    Logger.debug(logTag, Logger.callerMethodName());
    try
    {
      VoiceRecogMicView micView = (VoiceRecogMicView)findViewById(R.id.voice_recog_mic_view);
      micView.startListening();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    setMicVisible(true);
    setProgressVisible(false);
    try
    {
      callback.setMode(1);
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPrepare()
  {
    // Shows the voice_recog_progress view through setOverlayVisible.
    setOverlayVisible(true);
  }

  @Override
  public ArrayList<DialogItem> getDialogItems() {
    // The dialog has the voice_recog_dialog layout plus a single Cancel button, which stops and
    // resets.
    ArrayList<DialogItem> dialogItems = new ArrayList<DialogItem>();
    dialogItems.add(new DialogItem(2, R.layout.voice_recog_dialog));

    dialogItems.add(new DialogItem(4,
        o().getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            stopAndReset();
          }
        }));
    return dialogItems;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Logger.debug(logTag, Logger.callerMethodName());
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onResume() {
    Logger.debug(logTag, Logger.callerMethodName());
    super.onResume();
  }

  @Override
  public void onResultCode(int code) {
    // When not listening, only code 2 has an effect. While listening, code 0 hides the mic, shows
    // the overlay and spins the mic progress; 1 shows a toast and resets; 2 resets.
    if (false == isListening())
    {
      if (2 == code)
      {
        stopAndReset();
      }
    }
    else
    {
      Logger.debug(logTag, Logger.callerMethodName() + " detail:" + Integer.toString(code));
      switch (code)
      {
        case 0:
          setMicVisible(false);
          setProgressVisible(true);
          setOverlayVisible(false);
          VoiceRecogMicView micView = (VoiceRecogMicView)findViewById(R.id.voice_recog_mic_view);
          micView.startProgress();
          break;
        case 1:
          showToastResource(R.string.problem_contact_vr_service, Toast.LENGTH_LONG);
          stopAndReset();
          break;
        case 2:
          stopAndReset();
          break;
      }
    }
  }
  @Override
  public void onStart()
  {
    Logger.debug(logTag, Logger.callerMethodName());
    super.onStart();
    String subject = callback.getSubject();
    // A null subject is shown as "unknown".
    setHeaderText((null == subject)?"unknown":subject);
    setBodyText(this.getString(R.string.voice_mail_reply_ready_text));
    setFooterText(this.getString(R.string.voice_mail_reply_message_listening));
    setMicVisible(true);
    setProgressVisible(false);
    setOverlayVisible(false);
    // These three actions must match the strings that mailReceiver compares against.
    IntentFilter filter = new IntentFilter("com.evc.app.launcher.mail.reply.create.action.start");
    filter.addAction("com.evc.app.launcher.mail.reply.create.action.cancel");
    filter.addAction("com.evc.app.launcher.mail.reply.create.action.smartphone.mic.start");
    try
    {
      ReceiverUtil.registerAppReceiver(getActivity(), mailReceiver, filter);
      // setMode(0) is skipped if registration throws a NullPointerException.
      callback.setMode(0);
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy()
  {
    Logger.debug(logTag, Logger.callerMethodName());

    try
    {
      // Removes the receiver registered in onStart; a null activity is caught.
      getActivity().unregisterReceiver(mailReceiver);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }
}
