/*
 * Custom mic indicator with three states held in status: 0 shows the idle icon, 1 shows the level
 * panel for live volume, and 2 shows only the spinning progress icon. Child views are found once
 * in onFinishInflate, which also starts the view idle, and the three public state methods only
 * call setStatus. setRmsDBLevel acts only in state 1. It posts a LevelUpdate that crops the level
 * drawable to a square, scales it to the frame size, then enlarges it by the factor from
 * dbToScale.
 */
package com.draratro.evc.app.launcher.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

public class VoiceRecogMicView extends RelativeLayout {
  private ImageView idleIcon = null;
  ImageView levelImage = null;
  private ImageView progressIcon = null;
  ImageView levelFrame = null;
  private RelativeLayout panel = null;
  /**
   * Current progress rotation, kept so stopAnimation can cancel it; null after a stop.
   */
  private RotateAnimation spinAnimation = null;
  private int status = 0;
  
  
    public VoiceRecogMicView(Context context) {
        super(context);
    }

  public VoiceRecogMicView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VoiceRecogMicView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Maps an RMS dB level (clamped to 0..30) to a scale factor between 1 and 3.
  private float dbToScale(float db) {
    float aimRatioLevel = 2f;
    float returnLevel = 1f + aimRatioLevel;
    if (30f < db) {
      returnLevel = 1f + aimRatioLevel;
    } else if (0 > db) {
      returnLevel = 1f;
    } else {
      // Linear in between: 15 dB gives 1 + (15 / 30) * 2 = 2, so 0 dB is 1x and 30 dB is 3x.
      returnLevel = 1f + (db / 30f) * aimRatioLevel;
    }
    return returnLevel;
  }

  private void stopAnimation() {
    // When no animation exists, the NullPointerException from cancel is swallowed, so states 0 and
    // 1 can call this unconditionally.
    try {
      spinAnimation.cancel();
      spinAnimation = null;
      progressIcon.setAnimation(null);
    } catch (NullPointerException e) {

    }
  }

  private Animation getProgressAnimation() {
    // One full turn about the icon's current centre in pixels, repeated forever at constant speed.
    spinAnimation = new RotateAnimation(0, 360, progressIcon.getWidth()/2, progressIcon.getHeight()/2);
    spinAnimation.setRepeatCount(Animation.INFINITE);
    spinAnimation.setInterpolator(new LinearInterpolator());
    spinAnimation.setDuration(getContext().getResources().getInteger(R.integer.VOICE_MIC_ROTATE_STYLE_PROGRESS_DURATION));
    return spinAnimation;
  }

  private int getStatus() {
    return this.status;
  }

  private void setStatus(int status) {
    try {
      // status is stored before the views change, so setRmsDBLevel sees the new state even if a
      // view update throws; any exception here is only printed.
      this.status = status;
      Logger.debug("VIEW", Integer.toString(status));
      switch (this.status) {
      case 1:
        stopAnimation();
        levelImage.setImageResource(R.drawable.voice_mic_level_red);
        idleIcon.setVisibility(View.INVISIBLE);
        progressIcon.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.VISIBLE);
        break;
      case 2:
        progressIcon.startAnimation(getProgressAnimation());
        idleIcon.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.INVISIBLE);
        progressIcon.setVisibility(View.VISIBLE);
        break;
      default:
        stopAnimation();
        panel.setVisibility(View.INVISIBLE);
        progressIcon.setVisibility(View.INVISIBLE);
        idleIcon.setVisibility(View.VISIBLE);
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void startListening() {
    setStatus(1);
  }
 
  public void setIdle() {
    setStatus(0);
  }

  public void startProgress() {
    setStatus(2);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Skipped in the layout editor, where the children are not looked up.
    if (! isInEditMode()) {
      idleIcon = (ImageView)findViewById(R.id.voice_mic_idle_icon);
      levelImage = (ImageView)findViewById(R.id.voice_mic_level_image);
      levelFrame = (ImageView)findViewById(R.id.voice_level_frame);
      panel = (RelativeLayout)findViewById(R.id.voice_mic_level_panel);
      progressIcon = (ImageView)findViewById(R.id.voice_mic_progress_image);
      setIdle();
    }
  }

  public void setRmsDBLevel(float rmsDB) {
    try {
      // Volume is ignored outside the listening state.
      if (false == (getStatus() == 1))
      {
          return;
      }
      // The scale factor is computed now and carried in the LevelUpdate; the bitmap work runs
      // later on levelImage's thread.
      levelImage.post(new LevelUpdate(dbToScale(rmsDB)) {
        @Override
        public void run() {
          // A null view or an invalid bitmap argument silently skips this update.
          try {
            levelImage.setAdjustViewBounds(true);
              Bitmap source = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.voice_mic_level_red);

              //clip circle
              float origWidth = source.getWidth();
              float origHeight = source.getHeight();
              int newSize = Math.min((int) origWidth, (int) origHeight);
              int destWidth = levelFrame.getHeight();
              int destHeight = levelFrame.getWidth();
              Matrix scale = new Matrix();
              // The centred square crop is scaled by frame size over source size on each axis; for
              // example, a 200x200 drawable and a 100x100 frame give 0.5, producing 100x100.
              float scaleX = (float) origWidth / (float) destWidth;
              float scaleY = (float) origHeight / (float) destHeight;
              scale.postScale(1f / scaleX, 1f / scaleY);
              Bitmap oval = Bitmap.createBitmap(source, (((int) origWidth - newSize) / 2), (((int) origHeight - newSize) / 2), newSize, newSize, scale, true);

              //scale bitmap
              origWidth = oval.getWidth();
              origHeight = oval.getHeight();
              newSize = Math.min((int) origWidth, (int) origHeight);
              Matrix bms = new Matrix();
              // Then enlarged by level, from 1 to 3: at level 2 the 100x100 bitmap becomes
              // 200x200.
              bms.postScale(level, level);
              Bitmap bm = Bitmap.createBitmap(oval, (((int) origWidth - newSize) / 2), (((int) origHeight - newSize) / 2), newSize, newSize, bms, true);
              levelImage.setImageBitmap(bm);
          } catch (NullPointerException e) {
          } catch (IllegalArgumentException e) {
          }
        }
      });
    } catch (NullPointerException e1) {
        e1.printStackTrace();
    }
  }

  /**
   * Runnable that carries the scale factor computed when it was posted.
   */
  abstract class LevelUpdate implements Runnable {
    protected float level;

    public LevelUpdate(float level) {
      this.level = level;
    }
  }
}
