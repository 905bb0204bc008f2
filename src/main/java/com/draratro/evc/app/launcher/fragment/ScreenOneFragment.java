/*
 * Drives the bl2_main layout from a TunerState. setTunerState runs four steps, and each reads the
 * source type itself, using 20 when the state is null. The steps manage a counter in text_8 and a
 * detail panel (heading, three text rows, stereo icon, rating and footer_icon) that is shown only
 * for sources 0 and 15. They also show text_4 only for source 15 and put a warning in text_1 for
 * sources 1, 2, 17, 18 and 19. initViews hides these views before the first state arrives.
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

public class ScreenOneFragment extends TunerStateController {
    
    /**
     * Writes text_5: a type-one state shows the empty-panel string resource, and anything else
     * shows its search text.
     */
    private void showPrimaryText(SearchState state) {
        if (state.isTypeOne()) {
            setTextResource(R.id.text_5, R.string.text_panel_empty);
        } else {
            setText(R.id.text_5, state.getSearchText());
        }
    }
    
    /**
     * Shows or hides the seven panel views together; text_8 and text_4 are left to applyTrackState
     * and applyRatingState.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            setIconVisible(true);
            setHeadingVisible(true);
            setPrimaryVisible(true);
            setSecondaryVisible(true);
            setTertiaryVisible(true);
            setRatingVisible(true);
            setFooterVisible(true);
        } else {
            setIconVisible(false);
            setHeadingVisible(false);
            setPrimaryVisible(false);
            setSecondaryVisible(false);
            setTertiaryVisible(false);
            setRatingVisible(false);
            setFooterVisible(false);
        }
    }
    
    private void showSecondaryText(SearchState state) {
        if (state.isTypeOne()) {
            setTextResource(R.id.text_6, R.string.text_panel_empty);
        } else {
            setText(R.id.text_6, state.getSearchText());
        }
    }
    
    /**
     * Source 20, which is also what a null state leaves, hides the counter; every other source
     * writes the counter and shows it.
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
        case 20:
            setCounterVisible(false);
            break;
        default:
            setCountText(selectedStation, selectedType);
            setCounterVisible(true);
            break;
        }
    }
    
    private void setMessage(String msg) {
        setText(R.id.text_1, msg);
    }
    
    
    private void setCounterVisible(boolean visible) {
        setVisible(R.id.text_8, visible);
    }
    
    /**
     * Same rule as showPrimaryText, applied to text_7, except that a type-one state shows the
     * not-available string instead of the empty-panel one.
     */
    private void showTertiaryText(SearchState state) {
        if (state.isTypeOne()) {
            setTextResource(R.id.text_7, R.string.text_panel_na);
        } else {
            setText(R.id.text_7, state.getSearchText());
        }
    }
    
    /**
     * For sources 0 and 15, when all four info objects are type one, the rows get a placeholder
     * built here instead of the state's info. Otherwise text_5, text_6 and text_7 show extra, mode
     * and source info, in that order.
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
            setHeading(state.getDisplayText());
            
            if (hasAllDetails(state)) {
                // One SearchState carries the not-available text. Its type is 2 for the primary
                // row and is then changed to 0 for the other two rows, so each call sees the type
                // set just before it.
                SearchState aStatus = new SearchState();
                aStatus.setText(c().getString(R.string.text_panel_na));
                aStatus.setType(2);
                showPrimaryText(aStatus);
                
                aStatus.setType(0);
                showSecondaryText(aStatus);
                showTertiaryText(aStatus);
            } else {
                showPrimaryText(state.getExtraInfo());
                showSecondaryText(state.getModeInfo());
                showTertiaryText(state.getSourceInfo());
            }
            setIconFor(state.getStereoMode());
            setPanelVisible(true);
            break;
        default:
            setPanelVisible(false);
            break;
        }
    }
    
    private void setHeading(String txt) {
        setText(R.id.text_15, txt);
    }
    
    /**
     * The text depends on c alone: the selection-index string, with c appended only for 1 to 3. So
     * c = 2 gives the string followed by 2, and c = 0 gives the string alone.
     */
    private void setCountText(int type, int c) {
        String text = b(R.string.label_selection_index);
        if (c < 1 || c > 3) {
            setText(R.id.text_8, text);
        } else {
            text += Integer.toString(c);
            setText(R.id.text_8, text);
        }
    }
    
    /**
     * A null state is checked here rather than caught. It gives 20, which hides text_1, as does
     * any source without its own warning.
     */
    private void applyNoticeState(TunerState state) {
        int sourceType = 20;
        if (state != null) {
            sourceType = state.getSourceType();
        }
        switch (sourceType) {
        case 1:
            setMessage(b(R.string.msg_warning_mixradio));
            setNoticeVisible(true);
            break;
        case 2:
            setMessage(b(R.string.msg_warning_voicemusic));
            setNoticeVisible(true);
            break;
        case 17:
            setMessage(b(R.string.msg_warning_17));
            setNoticeVisible(true);
            break;
        case 18:
            setMessage(b(R.string.msg_warning_18));
            setNoticeVisible(true);
            break;
        case 19:
            setMessage(b(R.string.msg_warning_19));
            setNoticeVisible(true);
            break;
        default:
            setNoticeVisible(false);
            break;
        }
    }
    
    /**
     * Same mode-to-drawable mapping as in ModeFragment, applied to this layout's footer view.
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
     * text_4 is shown only for source 15; a null state gives 20 and hides it.
     */
    private void applyRatingState(TunerState state) {
        int sourceId = 20;
        if (state != null) {
            sourceId = state.getSourceType();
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
     * True only when extra, option, mode and source info are all type one. A null info object
     * throws.
     */
    private boolean hasAllDetails(TunerState state) {
        // applyItemState uses this result to replace every row with a placeholder instead of
        // showing each info object.
        return state.getExtraInfo().isTypeOne()
                && state.getOptionInfo().isTypeOne()
                && state.getModeInfo().isTypeOne()
                && state.getSourceInfo().isTypeOne();
    }
    
    private void setHeadingVisible(boolean visible) {
        setVisible(R.id.text_15, visible);
    }
    
    private void setPrimaryVisible(boolean visible) {
        setVisible(R.id.text_5, visible);
    }
    
    private void setSecondaryVisible(boolean visible) {
        setVisible(R.id.text_6, visible);
    }
    
    private void setFooterVisible(boolean visible) {
        setVisible(R.id.footer_icon, visible);
    }
    
    private void setTertiaryVisible(boolean visible) {
        setVisible(R.id.text_7, visible);
    }
    
    private void setIconVisible(boolean visible) {
        setVisible(R.id.footer, visible);
    }
    
    /**
     * Clears any fade on text_1, then attaches a new one only when showing, so the fade runs when
     * the view is next drawn.
     */
    private void setNoticeVisible(boolean visible) {
        View v = x();
        TextView aViewResId = (TextView) v.findViewById(R.id.text_1);
        aViewResId.clearAnimation();
        
        if (visible) {
            Animation slideInAnimation = AnimationUtils.loadAnimation(c(), R.anim.alpha);
            aViewResId.setAnimation(slideInAnimation);
        }
        setVisible(R.id.text_1, visible);
    }
    
    private void setRatingVisible(boolean visible) {
        setVisible(R.id.rating, visible);
    }
    
    private void setRatingLabelVisible(boolean visible) {
        setVisible(R.id.text_4, visible);
    }
    
    /**
     * Inflates bl2_main only when x() gives null; otherwise that existing view is returned.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = x();
        if (v == null) {
            v = inflater.inflate(R.layout.bl2_main, container, false);
        }
        return v;
    }
    
    /**
     * The steps run in this order: counter, detail panel, text_4, warning. Each step does its own
     * null handling.
     */
    @Override
    protected void setTunerState(TunerState state) {
        applyTrackState(state);
        applyItemState(state);
        applyRatingState(state);
        applyNoticeState(state);
    }
    
    /**
     * Calls the superclass first, then hides the counter, heading, first two rows, stereo icon,
     * notice, rating and text_4.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setCounterVisible(false);
        setHeadingVisible(false);
        setPrimaryVisible(false);
        setSecondaryVisible(false);
        setIconVisible(false);
        setNoticeVisible(false);
        setRatingVisible(false);
        setRatingLabelVisible(false);
    }
}
