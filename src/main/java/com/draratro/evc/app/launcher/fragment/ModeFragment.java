/*
 * Drives the bl1_main layout from a TunerState. setTunerState runs five steps in turn, and each
 * reads the source type on its own, using 20 when the state is null, which sends every step to its
 * hide or stop branch. The steps handle the progress frame animation (frame_5, frame_3), the band
 * indicator (text_8), the label, title and footer panel, the check subtitle with its status view
 * (text_11, text_4), and the warning message (text_1). Private helpers pair one view id with
 * setText, setTextResource, setVisible or setImageById from TunerStateController. initViews hides
 * the panel views before any state arrives.
 */
package com.draratro.evc.app.launcher.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SearchState;

public class ModeFragment extends TunerStateController {
    
    /**
     * Puts the search text into text_10, treating null as empty and cutting anything over 8
     * characters to its first 8; for example a 10-character text ABCDEFGHIJ shows as ABCDEFGH.
     */
    private void showTitle(SearchState state) {
        String title = state.getSearchText();
        if (title == null) {
            title = "";
        }
        if (title.length() > 8) {
            setText(R.id.text_10, title.substring(0, 8));
        } else {
            setText(R.id.text_10, title);
        }
    }
    
    private void setStatusVisible(boolean visible) {
        setVisible(R.id.text_4, visible);
    }
    
    /**
     * Shows or hides the footer, title, labels and footer2 as one group. When visible is true,
     * extraContent decides only the title (text_10); when visible is false all four are hidden and
     * extraContent is ignored. Callers in applyStatus may call setFooterVisible afterwards, and
     * that later call wins.
     */
    private void setPanelState(boolean visible, boolean extraContent) {
        
        if (visible) {
            if (extraContent) {
                setFooterVisible(true);
                setTitleVisible(true);
                setLabelsVisible(true);
                setButtonVisible(true);
            } else {
                setFooterVisible(true);
                setTitleVisible(false);
                setLabelsVisible(true);
                setButtonVisible(true);
            }
        } else {
            setFooterVisible(false);
            setTitleVisible(false);
            setLabelsVisible(false);
            setButtonVisible(false);
        }
    }
    
    /**
     * Swaps frame_5's background for the blink animation and always restarts it: stopping a
     * running AnimationDrawable first makes start() begin again from the first frame instead of
     * leaving the current run going.
     */
    private void startBlinkAnimation() {
        FrameLayout layout = (FrameLayout) (x().findViewById(R.id.frame_5));
        layout.setBackgroundResource(R.drawable.animation_progress_blink);
        AnimationDrawable anim = (AnimationDrawable) layout.getBackground();
        anim.setOneShot(false);
    
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
    }
    
    /**
     * Same restart pattern as startBlinkAnimation, with the pulse animation as frame_5's
     * background.
     */
    private void startPulseAnimation() {
        FrameLayout layout = (FrameLayout) (x().findViewById(R.id.frame_5));
        layout.setBackgroundResource(R.drawable.animation_progress_pulse);
        AnimationDrawable anim = (AnimationDrawable) layout.getBackground();
        anim.setOneShot(false);
    
        if (anim.isRunning()) {
            anim.stop();
        }
        anim.start();
    }
    
    /**
     * Unlike blink and pulse, a running drawable is not stopped and restarted; start() is called
     * only when isRunning reports false.
     */
    private void startLoopAnimation() {
        FrameLayout layout = (FrameLayout) (x().findViewById(R.id.frame_5));
        layout.setBackgroundResource(R.drawable.animation_progress_loop);
        AnimationDrawable anim = (AnimationDrawable) layout.getBackground();
        
        if (!anim.isRunning()) {
            anim.setOneShot(false);
            anim.start();
        }
    }
    
    /**
     * Resets the progress area: clears any view animation on frame_3, stops frame_5's background
     * if it is a running AnimationDrawable, then restores the static rounded background.
     */
    private void stopAnimations() {
        View v = x();
        FrameLayout layout = (FrameLayout) (v.findViewById(R.id.frame_5));
        FrameLayout layout2 = (FrameLayout) (v.findViewById(R.id.frame_3));
        layout2.clearAnimation();
        
        // The catch covers a background that is not an AnimationDrawable (a ClassCastException,
        // for instance when the rounded background is already set) or that is null, so the reset
        // below still runs.
        try {
            AnimationDrawable anim = (AnimationDrawable) layout.getBackground();
            if (anim.isRunning()) {
                anim.stop();
            }
        } catch (Exception e) {
        }
        layout.setBackgroundResource(R.drawable.background_progress_rounded);
    }
    
    /**
     * Fills and shows the band indicator text_8. A null state throws inside the try and leaves
     * source 20, which hides it. Source 6 passes tuning step 0, so no number is appended. Every
     * other source passes band and tuning step; for example band 1 with step 2 gives the FM string
     * followed by 2.
     */
    private void applyDisplayState(TunerState state) {
        int sourceId = 20;
        int selectedStation = 0;
        int selectedType = 0;
        try {
            sourceId = state.getSourceType();
            selectedStation = state.getBand();
            selectedType = state.getTuningStep();
        } catch (NullPointerException e) {
        }
        switch (sourceId) {
        case 20:
            setIconVisible(false);
            break;
        case 6:
            setCountText(selectedStation, 0);
            setIconVisible(true);
            break;
        default:
            setCountText(selectedStation, selectedType);
            setIconVisible(true);
            break;
        }
    }
    
    private void setMessage(String msg) {
        setText(R.id.text_1, msg);
    }
    
    /**
     * Channel value 1 or 2 writes text_9 and the matching return string into text_3. Any other
     * value clears both, so a label from an earlier channel does not stay on screen.
     */
    private void setLabels(String first, int second) {
        switch (second) {
        case 1:
            setText(R.id.text_9, first);
            setTextResource(R.id.text_3, R.string.label_return_head);
            break;
        case 2:
            setText(R.id.text_9, first);
            setTextResource(R.id.text_3, R.string.label_return_abort);
            break;
        default:
            setText(R.id.text_9, "");
            setText(R.id.text_3, "");
            break;
        }
    }
    
    /**
     * Clears any animation on text_9, text_3 and text_10 before deciding, so passing false stops a
     * fade left over from source 12. With true, a single loaded alpha animation is started on all
     * three views, so they fade together.
     */
    private void setTextAnimating(boolean visible) {
        View v = x();
        TextView aViewResId = (TextView) v.findViewById(R.id.text_9);
        TextView aViewResId2 = (TextView) v.findViewById(R.id.text_3);
        TextView aViewResId3 = (TextView) v.findViewById(R.id.text_10);
        aViewResId.clearAnimation();
        aViewResId2.clearAnimation();
        aViewResId3.clearAnimation();
    
        if (visible) {
            Animation slideInAnimation = AnimationUtils.loadAnimation(c(), R.anim.alpha);
            aViewResId.startAnimation(slideInAnimation);
            aViewResId2.startAnimation(slideInAnimation);
            aViewResId3.startAnimation(slideInAnimation);
        }
    }
    
    /**
     * Chooses the panel layout by source type. A null state gives 20 and takes the default hide
     * branch, which reads nothing more from the state. The branches that do read the state also
     * call methods on getSeekInfo(), so those sources need a non-null seek info.
     */
    private void applyStatus(TunerState state) {
        int sourceId = 20;
        if (state != null) {
            sourceId = state.getSourceType();
        }
        switch (sourceId) {
        case 0:
        case 9:
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
            // Sources 0, 9, 10, 11, 13, 14 and 15 show the labels, title, stereo icon and footer;
            // hasSearchText decides whether the title shows.
            setLabels(state.getLabel(), state.getChannel());
            showTitle(state.getSeekInfo());
            setIconFor(state.getStereoMode());
            setPanelState(true, state.getSeekInfo().hasSearchText());
            setFooterVisible(true);
            setTextAnimating(false);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
            setPanelState(false, false);
            setFooterVisible(false);
            setTextAnimating(false);
            break;
        // Source 5 fills the same texts but sets no stereo icon, and the setFooterVisible(false)
        // after setPanelState overrides the footer that setPanelState has just shown.
        case 5:
            setLabels(state.getLabel(), state.getChannel());
            showTitle(state.getSeekInfo());
            setPanelState(true, state.getSeekInfo().hasSearchText());
            setFooterVisible(false);
            setTextAnimating(false);
            break;
        // Source 12 matches the first group but also starts the fade on the three text views.
        case 12:
            setLabels(state.getLabel(), state.getChannel());
            showTitle(state.getSeekInfo());
            setIconFor(state.getStereoMode());
            setPanelState(true, state.getSeekInfo().hasSearchText());
            setFooterVisible(true);
            setTextAnimating(true);
            break;
        default:
            setPanelState(false, false);
            setFooterVisible(false);
            setTextAnimating(false);
            break;
        }
    }
    
    private void setSubtitle(String txt) {
        setText(R.id.text_11, txt);
    }
    
    /**
     * Builds the band text for text_8 from type (the band) and c (the tuning step). FM takes a
     * suffix for 1 to 3, AM and SXM for 1 to 2, and DRM and DAB never do, so band 3 with step 3
     * shows the AM string alone. Unknown bands write a single space rather than an empty string.
     */
    private void setCountText(int type, int c) {
        String text = "";
        switch (type) {
        case 1:
            text = b(R.string.text_fm);
            if (c >= 1 && c <= 3) {
                text += Integer.toString(c);
            }
            break;
        case 3:
            text = b(R.string.source_am);
            if (c >= 1 && c <= 2) {
                text += Integer.toString(c);
            }
            break;
        case 4:
            text = b(R.string.label_drm);
            break;
        case 5:
            text = b(R.string.label_dab);
            break;
        case 6:
            text = b(R.string.text_sxm);
            if (c >= 1 && c <= 2) {
                text += Integer.toString(c);
            }
            break;
        default:
            text = " ";
            break;
        }
        setText(R.id.text_8, text);
    }
    
    /**
     * Shows text_1 with a warning chosen by source type, where 1 and 8 share one message. For
     * every other source, including the 20 left by a null state, text_1 is hidden.
     */
    private void applyMode(TunerState state) {
        int sourceType = 20;
    
        try {
            sourceType = state.getSourceType();
        } catch (NullPointerException e) {
        }
    
        switch (sourceType) {
        case 1:
        case 8:
            setMessage(b(R.string.msg_warning_mixradio));
            setMessageVisible(true);
            break;
        case 2:
            setMessage(b(R.string.msg_warning_voicemusic));
            setMessageVisible(true);
            break;
        case 3:
            setMessage(b(R.string.msg_warning_idevice));
            setMessageVisible(true);
            break;
        case 4:
            setMessage(b(R.string.msg_warning_voicemusic_3d2));
            setMessageVisible(true);
            break;
        case 6:
            setMessage(b(R.string.msg_warning_bluetooth));
            setMessageVisible(true);
            break;
        case 7:
            setMessage(b(R.string.msg_warning_mirroring_3d2));
            setMessageVisible(true);
            break;
        default:
            setMessageVisible(false);
            break;
        }
    }
    
    /**
     * Maps stereo modes 1 to 6 to a footer drawable; any other mode passes resource id 0 to
     * setImageById.
     */
    private void setIconFor(int type) {
        switch (type) {
        case 1:
            setImageById(R.id.footer, R.drawable.p_icon_mono);
            break;
        case 2:
            setImageById(R.id.footer, R.drawable.p_icon_auto);
            break;
        case 3:
            setImageById(R.id.footer, R.drawable.p_icon_stereo);
            break;
        case 4:
            setImageById(R.id.footer, R.drawable.p_icon_depth);
            break;
        case 5:
            setImageById(R.id.footer, R.drawable.p_icon_hd);
            break;
        case 6:
            setImageById(R.id.footer, R.drawable.p_icon_activity);
            break;
        default:
            setImageById(R.id.footer, 0);
            break;
        }
    }
    
    /**
     * Picks the frame_5 animation by source: blink for 1, 3, 6, 7 and 8 and pulse for 2 and 4,
     * both with frame_3 hidden, and the loop for 5 with frame_3 shown. Any other source runs
     * stopAnimations before showing frame_3, so frame_3's view animation is already cleared when
     * it becomes visible.
     */
    private void applyAnimationState(TunerState state) {
        int sourceType = 20;
        try {
            sourceType = state.getSourceType();
        } catch (NullPointerException e) {
        }
        switch (sourceType) {
        case 1:
        case 3:
        case 6:
        case 7:
        case 8:
            setLoadingVisible(false);
            startBlinkAnimation();
            break;
        case 2:
        case 4:
            setLoadingVisible(false);
            startPulseAnimation();
            break;
        case 5:
            setLoadingVisible(true);
            startLoopAnimation();
            break;
        default:
            stopAnimations();
            setLoadingVisible(true);
            break;
        }
    }
    
    /**
     * Sources 9, 10, 11, 13, 14 and 15 each put their own string into text_11 and show text_4; any
     * other source clears text_11 and hides text_4.
     */
    private void applyCheckState(TunerState state) {
        int sourceId = 20;
    
        try {
            sourceId = state.getSourceType();
        } catch (NullPointerException e) {
        }
    
        switch (sourceId) {
        case 9:
            setSubtitle(b(R.string.sw_status_fm));
            setStatusVisible(true);
            break;
        case 10:
            setSubtitle(b(R.string.label_check_checkingSDAM));
            setStatusVisible(true);
            break;
        case 11:
            setSubtitle(b(R.string.label_check_checkingSDDRM));
            setStatusVisible(true);
            break;
        case 13:
            setSubtitle(b(R.string.label_check_checkingSDDAB));
            setStatusVisible(true);
            break;
        case 14:
            setSubtitle(b(R.string.sw_status_sxm));
            setStatusVisible(true);
            break;
        case 15:
            setSubtitle(b(R.string.text_state_storage));
            setStatusVisible(true);
            break;
        default:
            setSubtitle("");
            setStatusVisible(false);
            break;
        }
    }
    
    private void setIconVisible(boolean visible) {
        setVisible(R.id.text_8, visible);
    }
    
    private void setLabelsVisible(boolean visible) {
        setVisible(R.id.text_9, visible);
        setVisible(R.id.text_3, visible);
    }
    
    private void setTitleVisible(boolean visible) {
        setVisible(R.id.text_10, visible);
    }
    
    private void setFooterVisible(boolean visible) {
        setVisible(R.id.footer, visible);
    }
    
    /**
     * Clearing first drops any fade still attached to text_1. setAnimation, unlike the
     * startAnimation used in setTextAnimating, only attaches the fade, which runs when the view is
     * next drawn, here just after it is made visible.
     */
    private void setMessageVisible(boolean visible) {
        View v = x();
        TextView aViewResId = (TextView) v.findViewById(R.id.text_1);
        aViewResId.clearAnimation();
    
        if (visible) {
            Animation slideInAnimation = AnimationUtils.loadAnimation(c(), R.anim.alpha);
            aViewResId.setAnimation(slideInAnimation);
        }
        setVisible(R.id.text_1, visible);
    }
    
    private void setButtonVisible(boolean visible) {
        setVisible(R.id.footer2, visible);
    }
    
    private void setLoadingVisible(boolean visible) {
        setVisible(R.id.frame_3, visible);
    }
    
    /**
     * Returns the view from x() when that is non-null, so the layout is inflated only when x()
     * gives null.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View v = x();
        if (v == null) {
            v = inflater.inflate(R.layout.bl1_main, container, false);
        }
        return v;
    }
    
    /**
     * Applies one state in a fixed order. Each step reads the source type by itself, so a null
     * state is handled inside every step rather than once here.
     */
    @Override
    protected void setTunerState(TunerState state) {
        applyAnimationState(state);
        applyDisplayState(state);
        applyStatus(state);
        applyCheckState(state);
        applyMode(state);
    }
    
    /**
     * Calls the superclass first, then hides the band, label, title, footer, message, footer2 and
     * status views until the first state arrives.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setIconVisible(false);
        setLabelsVisible(false);
        setTitleVisible(false);
        setFooterVisible(false);
        setMessageVisible(false);
        setButtonVisible(false);
        setStatusVisible(false);
    }
}
