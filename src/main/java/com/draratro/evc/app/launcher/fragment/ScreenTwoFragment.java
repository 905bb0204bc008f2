/*
 * Drives the bl4_main layout from a TunerState through five steps in setTunerState, each reading
 * the source type itself and using 20 when the state is null. applyTrackState and applyItemState
 * fill the counter, the labels, the first text row and the stereo icon. applyNoticeState fills
 * three more rows through showLabel for sources 0 and 15. applyDetailState toggles button_1 for
 * source 15, and applyRatingState shows a warning in text_1 for sources 1, 2, 6 and 16. When
 * hasAllDetails holds, placeholders replace the state's info.
 */
package com.draratro.evc.app.launcher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SearchState;

public class ScreenTwoFragment extends TunerStateController {
    
    /**
     * text_12 shows the empty-panel string for a type-one state and the search text otherwise.
     */
    private void showPrimaryText(SearchState state) {
        if (state.isTypeOne()) {
            setTextResource(R.id.text_12, R.string.text_panel_empty);
        } else {
            setText(R.id.text_12, state.getSearchText());
        }
    }
    
    /**
     * Toggles text_12, the footer, both labels, footer2 and the background view together.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            setPrimaryVisible(true);
            setIconVisible(true);
            setLabelsVisible(true);
            setRatingVisible(true);
            setNoticeVisible(true);
        } else {
            setPrimaryVisible(false);
            setIconVisible(false);
            setLabelsVisible(false);
            setRatingVisible(false);
            setNoticeVisible(false);
        }
    }
    
    private void showSecondaryText(SearchState state) {
        showLabel(R.id.text_2, state);
    }
    
    /**
     * Counter rules: sources 0, 1, 2, 15 and 16 pass band and tuning step. Source 6 passes step 0,
     * so no digit is added. Every other source, including 20 from a null state, hides text_8.
     */
    private void applyTrackState(TunerState state) {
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
        case 0:
        case 1:
        case 2:
        case 15:
        case 16:
            setCountText(selectedStation, selectedType);
            setCountVisible(true);
            break;
        case 6:
            setCountText(selectedStation, 0);
            setCountVisible(true);
            break;
        default:
            setCountVisible(false);
            break;
        }
    }
    
    private void setMessage(String msg) {
        setText(R.id.text_1, msg);
    }
    
    /**
     * Same rule as in ModeFragment: channel 1 or 2 writes text_9 and the matching return string in
     * text_3, and anything else clears both.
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
     * Toggles text_17, text_18 and text_14 together.
     */
    private void setDetailsVisible(boolean visible) {
        if (visible) {
            setSecondaryVisible(true);
            setTertiaryVisible(true);
            setHeadingVisible(true);
        } else {
            setSecondaryVisible(false);
            setTertiaryVisible(false);
            setHeadingVisible(false);
        }
    }
    private void showTertiaryText(SearchState state) {
        showLabel(R.id.text_13, state);
    }
    
    /**
     * For sources 0 and 15, writes the labels and then text_12. text_12 comes from band info or,
     * when every info is type one, from a type 2 placeholder holding the not-available string. The
     * stereo icon and the panel follow.
     */
    private void applyItemState(TunerState state) {
        int sourceId = 20;
        try {
            sourceId = state.getSourceType();
        } catch (NullPointerException e) {
        }
        
        switch (sourceId) {
        case 0:
        case 15:
            setLabels(state.getLabel(), state.getChannel());
    
            if (hasAllDetails(state)) {
                SearchState aStatus = new SearchState();
                aStatus.setText(c().getString(R.string.text_panel_na));
                aStatus.setType(2);
                showPrimaryText(aStatus);
            } else {
                showPrimaryText(state.getBandInfo());
            }
            setIconFor(state.getStereoMode());
            setPanelVisible(true);
            break;
        default:
            setPanelVisible(false);
            break;
        }
    }

    /**
     * Only band 7 (FM, suffix for steps 1 to 3) and band 8 (AM, suffix for 1 to 2) get text. Band
     * 7 with step 3 gives the FM string followed by 3, band 8 with step 3 gives the AM string
     * alone, and any other band gives a single space.
     */
    private void setCountText(int type, int c) {
        String text;
        switch (type) {
        case 7:
            text = b(R.string.text_fm);
            if (c >= 1 && c <= 3) {
                text += Integer.toString(c);
            }
            break;
        case 8:
            text = b(R.string.source_am);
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

    private void showQuaternaryText(SearchState state) {
        showLabel(R.id.text_16, state);
    }

    /**
     * For sources 0 and 15, fills the three detail rows and shows them. When hasAllDetails holds,
     * a type 2 placeholder with empty text goes to all three rows, and showLabel writes each as an
     * empty string. Otherwise volume, sub-volume and preset info fill text_2, text_16 and text_13.
     */
    private void applyNoticeState(TunerState state) {
        int sourceId = 20;
        try {
            sourceId = state.getSourceType();
        } catch (NullPointerException e) {
        }
        
        switch (sourceId) {
        case 0:
        case 15:
            if (hasAllDetails(state)) {
                SearchState aStatus = new SearchState();
                aStatus.setText("");
                aStatus.setType(2);

                showSecondaryText(aStatus);
                showQuaternaryText(aStatus);
                showTertiaryText(aStatus);
            } else {
                showSecondaryText(state.getVolumeInfo());
                showQuaternaryText(state.getSubVolumeInfo());
                showTertiaryText(state.getPresetInfo());
            }
            setDetailsVisible(true);
            break;
        default:
            setDetailsVisible(false);
            break;
        }
    }
    
    /**
     * Same mode-to-drawable mapping as the other screens; unknown modes pass resource id 0.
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
     * Sets and shows the text_1 warning for sources 1, 2, 6 and 16, each with its own message;
     * every other source hides text_1.
     */
    private void applyRatingState(TunerState state) {
        int sourceId = 20;
    
        try {
            sourceId = state.getSourceType();
        } catch (NullPointerException e) {
        }
    
        switch (sourceId) {
        case 1:
            setMessage(b(R.string.msg_warning_mixradio));
            setMessageVisible(true);
            break;
        case 2:
            setMessage(b(R.string.msg_warning_voicemusic));
            setMessageVisible(true);
            break;
        case 6:
            setMessage(b(R.string.msg_warning_bluetooth));
            setMessageVisible(true);
            break;
        case 16:
            setMessage(b(R.string.msg_warning_16));
            setMessageVisible(true);
            break;
        default:
            setMessageVisible(false);
            break;
        }
    }
    
    /**
     * button_1 is shown only for source 15; a null state gives 20 and hides it.
     */
    private void applyDetailState(TunerState state) {
        int sourceId = 20;
        try {
            sourceId = state.getSourceType();
        } catch (NullPointerException e) {
        }
        
        switch (sourceId) {
        case 15:
            setRatingLabelVisible(true);
            break;
        default:
            setRatingLabelVisible(false);
            break;
        }
    }
    
    /**
     * True only when band, volume, preset and sub-volume info are all type one. && stops at the
     * first false, and a null info object reached before that point throws.
     */
    private boolean hasAllDetails(TunerState state) {
        return state.getBandInfo().isTypeOne() && state.getVolumeInfo().isTypeOne()
                && state.getPresetInfo().isTypeOne() && state.getSubVolumeInfo().isTypeOne();
    }
    
    private void setCountVisible(boolean visible) {
        setVisible(R.id.text_8, visible);
    }
    
    private void setLabelsVisible(boolean visible) {
        setVisible(R.id.text_9, visible);
        setVisible(R.id.text_3, visible);
    }
    
    private void setPrimaryVisible(boolean visible) {
        setVisible(R.id.text_12, visible);
    }
    
    private void setSecondaryVisible(boolean visible) {
        setVisible(R.id.text_17, visible);
    }
    
    private void setTertiaryVisible(boolean visible) {
        setVisible(R.id.text_18, visible);
    }
    
    private void setHeadingVisible(boolean visible) {
        setVisible(R.id.text_14, visible);
    }
    
    private void setIconVisible(boolean visible) {
        setVisible(R.id.footer, visible);
    }
    
    private void setNoticeVisible(boolean visible) {
        setVisible(R.id.background, visible);
    }
    
    private void setRatingVisible(boolean visible) {
        setVisible(R.id.footer2, visible);
    }
    
    /**
     * Clears any fade on text_1, then attaches a new one only when showing, so the fade runs when
     * the view is next drawn.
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
    
    private void setRatingLabelVisible(boolean visible) {
        setVisible(R.id.button_1, visible);
    }
    
    /**
     * Inflates bl4_main only when x() gives null; otherwise that existing view is returned.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = x();
        if (v == null) {
            v = inflater.inflate(R.layout.bl4_main, container, false);
        }
        return v;
    }
    
    /**
     * Maps a SearchState type to text: types 0 and unknown clear the view, type 1 shows the
     * not-available string, and type 2 shows the state's own text. A null status throws inside the
     * try, and the catch clears the view, so a missing info object leaves an empty row.
     */
    void showLabel(int resId, SearchState status) {
        try {
            switch (status.getType()) {
            case 0:
                setText(resId, "");
                break;
            case 1:
                setTextResource(resId, R.string.text_panel_na);
                break;
            case 2:
                setText(resId, status.getText());
                break;
            default:
                setText(resId, "");
                break;
            }
        } catch (NullPointerException e) {
            setText(resId, "");
        }
    }
    
    /**
     * The steps run in this order: counter, labels and first row, detail rows, button_1, warning.
     */
    @Override
    protected void setTunerState(TunerState state) {
        applyTrackState(state);
        applyItemState(state);
        applyNoticeState(state);
        applyDetailState(state);
        applyRatingState(state);
    }

    /**
     * Calls the superclass first, then hides every view this class toggles, so nothing shows until
     * the first state arrives.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setCountVisible(false);
        setLabelsVisible(false);
        setHeadingVisible(false);
        setSecondaryVisible(false);
        setTertiaryVisible(false);
        setPrimaryVisible(false);
        setIconVisible(false);
        setMessageVisible(false);
        setNoticeVisible(false);
        setRatingVisible(false);
        setRatingLabelVisible(false);
    }
}
