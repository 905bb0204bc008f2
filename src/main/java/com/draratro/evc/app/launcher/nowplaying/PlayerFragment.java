/*
 * Drives a now-playing screen from a numeric playback state code. A State is fetched in y() or
 * pushed in with setState. applyState then picks a layout: track text plus clock, stopped, idle,
 * tuning, searching or empty, and updateStateIcon sets the playing or paused badge. Track text
 * arrives as InfoItems routed by type to the title, artist or album view, and elapsed time arrives
 * as TimeInfo drawn digit by digit. Views are looked up in d() and dropped in A(), so the show and
 * set helpers assume they run between those two calls. The state field is shared by setLoading,
 * applyMode and onKeyAction, which read its code.
 */
package com.draratro.evc.app.launcher.nowplaying;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.BaseLauncherFragment.KeyActionList;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.ShadowBitmapCreator;

/**
 * Abstract base whose three hooks (getServiceConnector, isServiceConnector, registerHandler)
 * return null here. A subclass supplies the state, the info items and the time; without them y()
 * applies nothing, and the code 0, 2 and 6 branches of applyState skip the item and clock updates.
 */
public abstract class PlayerFragment extends BaseLauncherFragment {
    /**
     * One line of track text: type selects the target view in applyInfoItem, and index selects in
     * setInfoText whether text, a no-info string or blank is shown. The defaults are type 127
     * (TYPE_NONE, ignored by applyInfoItem) and index 0 (blank text).
     */
    public class InfoItem {
        private int type = 127;
        private int index = 0;
        private String text = "";

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * TYPE_NONE is skipped by applyInfoItem, 0 to 2 pick the title, artist and album views, and
     * TYPE_LABEL switches to the label layout through showSelectedInfo.
     */
    private static final int TYPE_NONE     = 0x7F;
    private static final int TYPE_LEFT     = 0;
    private static final int TYPE_CENTER   = 1;
    private static final int TYPE_RIGHT    = 2;

    private static final int TYPE_LABEL    = 3;

    public class TimeInfo {
        int minutes;
        int seconds;
        int value;

        /**
         * Splits a total second count; for example 135 gives 2 minutes and 15 seconds. A negative
         * count yields negative parts because Java integer division and remainder truncate toward
         * zero.
         */
        TimeInfo(int time, int value) {
            int min = time/60;
            int sec = time%60;

            minutes = min;
            seconds = sec;
            this.value = value;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Playback state snapshot. The code starts at 255, which matches no case in applyState,
     * updateStateIcon or setLoading, so a fresh State changes nothing on screen until a code is
     * set; info holds the key action list.
     */
    public class State {
        private int code = 255;
        private KeyActionList info = new KeyActionList();

        public int getCode() {
            return code;
        }
        public void setCode(int code) {
            this.code = code;
        }

        public void setInfo(KeyActionList info) {
            this.info = info;
        }

        public KeyActionList getInfo() {
            return info;
        }
    }

    /**
     * Current state, set by setState or by y(). While it is null, onKeyAction and setInfoItem do
     * nothing and isBookSource skips redrawing.
     */
    private State state = null;

    private int placeholderRes;

    private ImageView albumImage;
    private ProgressBar progressBar;

    private TextView titleText;
    private TextView artistText;
    private TextView albumText;
    private ImageView albumArt;
    private TextView statusText;
    private TextView labelView;

    private LinearLayout controlLayout;

    private TextView minuteOnes;
    private TextView minuteTens;
    private TextView secondOnes;
    private TextView secondTens;
    private TextView hourOnes;
    private TextView hourTens;
    private TextView colonLabel;
    private int stateIconRes;

    /**
     * Composited album bitmap owned by this fragment; recycleAlbumBitmap recycles and clears it
     * before each new image and in A().
     */
    private Bitmap bitmap;

    /**
     * Writes clock digits into six views. A minute value of -1 is the reset signal from
     * applyMode(2): every digit becomes a dash and the hour views and colon are hidden. Otherwise
     * the parts are clamped (hours to 99, minutes and seconds to 59) and split into ones and tens.
     * For example 0 h, 5 m, 7 s gives 05:07 with hours hidden, while 1 h, 2 m, 3 s also shows the
     * hours as 01.
     */
    private String updateTimeText(int h, int m, int s, boolean isPause) {
        if (m == -1) {
            setTextIfChanged(secondOnes, "-", isPause);
            setTextIfChanged(secondTens, "-", isPause);
            setTextIfChanged(minuteOnes, "-", isPause);
            setTextIfChanged(minuteTens, "-", isPause);
            setTextIfChanged(hourOnes, "-", isPause);
            setTextIfChanged(hourTens, "-", isPause);

            hourOnes.setVisibility(View.GONE);
            hourTens.setVisibility(View.GONE);
            colonLabel.setVisibility(View.GONE);
        } else {

            if (99 < h) {
                h = 99;
            }
            if (59 < m) {
                m = 59;
            }
            if (59 < s) {
                s = 59;
            }

            // After clamping, seconds are at most 59, so s / 10 is a single digit.
            String ones = Integer.toString(s % 10);
            String tens = Integer.toString(s / 10);
            setTextIfChanged(secondOnes, ones, isPause);
            setTextIfChanged(secondTens, tens, isPause);

            ones = Integer.toString(m % 10);
            tens = 9 < m ? Integer.toString((m / 10) % 10) : "0";
            setTextIfChanged(minuteOnes, ones, isPause);
            setTextIfChanged(minuteTens, tens, isPause);

            // The hour digits and the colon show only for a positive hour count; zero hides them.
            if (0 < h) {
                colonLabel.setVisibility(View.VISIBLE);
                hourOnes.setVisibility(View.VISIBLE);
                hourTens.setVisibility(View.VISIBLE);

                ones = Integer.toString(h % 10);
                tens = 9 < h ? Integer.toString((h / 10) % 10) : "0";
                setTextIfChanged(hourOnes, ones, isPause);
                setTextIfChanged(hourTens, tens, isPause);
            } else {
                colonLabel.setVisibility(View.GONE);
                hourOnes.setVisibility(View.GONE);
                hourTens.setVisibility(View.GONE);
            }
        }

        return "--:--";
    }

    /**
     * Skips setText when the view already shows the same text, avoiding needless redraws. A null
     * view passes the first test, and the pause branch checks for null before writing.
     */
    private void setTextIfChanged(TextView view, String newText, boolean isPause) {
        if ((view == null) || (false == newText.equals(view.getText().toString()))) {
            if (isPause) {
                if (view != null) {
                    view.setText(newText);
                }
            } else {
                view.setText(newText);
            }
        }
    }

    private void connectService() {
    }

    /**
     * Turning on clears any running animation and loads the looping fade again, so repeated calls
     * restart it rather than stacking. Turning off clears it and leaves the view invisible but
     * still laid out.
     */
    private void setIndicatorVisible(boolean visible) {
        if (true == visible) {
            statusText.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getAppContext(), com.draratro.evc.app.launcher.R.anim.fade_loop);
            statusText.setAnimation(animation);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.clearAnimation();
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Blank layout used for codes 5, 8 and 9: album image, art badge, progress, controls, text and
     * label are all hidden, and the text is cleared.
     */
    private void showNoInfo() {
        setBitmapVisible(false);
        setAlbumArt((Bitmap) null);
        setProgressVisible(false);
        setAlbumVisible(false);
        setLayoutVisible(false);

        setInfoVisible(false);
        setLabelVisible(false);
        clearInfoText();
    }

    /**
     * Label layout for a TYPE_LABEL item: track text is cleared and hidden, controls and the album
     * image are shown with the placeholder, and the label is made visible.
     */
    private void showSelectedInfo() {
        clearInfoText();

        setProgressVisible(false);
        setInfoVisible(false);
        setIndicatorVisible(false);
        setLayoutVisible(true);

        setAlbumArt((Bitmap) null);
        setBitmapVisible(true);
        setLabelVisible(true);
    }

    /**
     * Used for codes 1 and 7; showIdle performs the same steps for codes 3 and 4. applyMode(2)
     * resets the clock to dashes before applyMode(1) shows the control row, so the row appears
     * with a reset clock. applyMode(2) reads state, so state must already be set.
     */
    private void showStopped() {
        setInfoVisible(false);
        setLabelVisible(false);
        clearInfoText();
        setIndicatorVisible(false);
        setAlbumVisible(false);
        setAlbumArt((Bitmap) null);
        setProgressVisible(false);
        setBitmapVisible(true);
        applyMode(2);
        applyMode(1);
    }

    private void showIdle() {
        setInfoVisible(false);
        setLabelVisible(false);
        clearInfoText();
        setIndicatorVisible(false);
        setAlbumVisible(false);
        setAlbumArt((Bitmap) null);
        setProgressVisible(false);
        setBitmapVisible(true);
        applyMode(2);
        applyMode(1);
    }

    /**
     * A null return makes y() skip applying a state.
     */
    public State getServiceConnector() {
        return null;
    }

    /**
     * Hook for the track text lines applied for codes 0, 2 and 6; null here skips the item loop.
     */
    public InfoItem[] isServiceConnector() {
        return null;
    }

    /**
     * Hook for elapsed time; null here makes onKeyAction leave the clock unchanged.
     */
    public TimeInfo registerHandler() {
        return null;
    }

    private void clearInfoText() {
        titleText.setText("");
        artistText.setText("");
        albumText.setText("");
    }

    /**
     * Recycles only the bitmap this fragment composited; images set with setImageResource are
     * untouched. Nothing happens when no composited bitmap is held.
     */
    private void recycleAlbumBitmap() {
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
            albumImage.setImageBitmap(null);
        }
    }

    /**
    *
    * AlbumArt
    *
    **/
    public void setAlbumArt(Bitmap data) {
        // A non-zero code hides the progress spinner, so setting new art ends any loading
        // indication.
        setLoading(View.GONE);
        if (null != albumImage) {
            // The previous composite is recycled before a replacement is made, so at most one is
            // held at a time.
            recycleAlbumBitmap();
            if (true == albumImage.isShown()) {
                if (null == data) {
                    albumImage.setImageResource(placeholderRes);
                } else {
                    // Decodes the frame drawable, composites the album data onto it at the view's
                    // current size, then recycles the decoded frame, which is not needed once the
                    // result exists. A null result leaves the view as last set.
                    Bitmap bitmapOriginal = null;
                    bitmapOriginal = BitmapFactory.decodeResource(o(), R.drawable.releaf_art_12);
                    ShadowBitmapCreator creator = new ShadowBitmapCreator(255, albumImage.getHeight(), albumImage.getWidth());
                    bitmap = creator.createShadowBitmap(data, bitmapOriginal);
                    bitmapOriginal.recycle();
                    if (null != bitmap) {
                        albumImage.setImageBitmap(bitmap);
                    }
                }
            } else {
               // Same steps when the view is not currently shown.
               if (null == data) {
                   albumImage.setImageResource(placeholderRes);
               } else {
                   Bitmap bitmapOriginal = BitmapFactory.decodeResource(o(), R.drawable.releaf_art_12);
                   ShadowBitmapCreator creator = new ShadowBitmapCreator(255, albumImage.getHeight(), albumImage.getWidth());
                   bitmap = creator.createShadowBitmap(data, bitmapOriginal);
                   bitmapOriginal.recycle();
                   if (null != bitmap) {
                       albumImage.setImageBitmap(bitmap);
                   }
               }
            }
        }
    }

    private void setAlbumVisible(boolean visible) {
        if (true == visible) {
            albumArt.setVisibility(View.VISIBLE);
        } else {
            albumArt.setVisibility(View.INVISIBLE);
        }
    }

    private void setProgressVisible(boolean visible) {
        if (true == visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     *
     * Bitmap
     *
     **/
    private void setBitmapVisible(boolean visible) {
        if (true == visible) {
            albumImage.setVisibility(View.VISIBLE);
        } else {
            albumImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     *
     * Layout
     *
    **/
    private void setLayoutVisible(boolean visible) {
        if (true == visible) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void A() {
        // Frees the composite bitmap and drops view and state references before the base class
        // finishes. Helpers called later hit null views, which isBookSource catches.
        recycleAlbumBitmap();
        albumImage = null;

        albumArt = null;
        labelView = null;
        statusText = null;

        controlLayout = null;
        hourOnes = null;
        hourTens = null;

        minuteOnes = null;
        minuteTens = null;
        secondOnes = null;
        secondTens = null;

        state = null;

        super.A();
    }

    @Override
    public View a(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the view from x() when there is one; otherwise inflates the layout without
        // attaching it to container.
        View view = x();
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        }

        return view;
    }

    void setInfoText(TextView text, InfoItem data) {
        // Index 1 shows the no-info string, index 2 shows the item's text cut to at most 128 units
        // by truncateTo128Bytes, and index 0 or any other value blanks the view.
        switch (data.getIndex()) {
        case 1:
            text.setText(R.string.str_no_info_music);
            break;
        case 0:
            text.setText("");
            break;
        case 2:
            String modText = truncateTo128Bytes(data.getText());
            if (null != modText) {
                text.setText(modText);
            } else {
                text.setText(data.getText());
            }
            break;
        default:
            text.setText("");
        }
    }

    private String truncateTo128Bytes(String text) {
        // Sums a width per character and, once the running total passes 128, keeps only the
        // characters before the one that overflowed. For example, 130 Latin-1 characters become
        // 128, while 127 of them followed by a CJK character stay 127, because the last one would
        // bring the total to 129. Shorter text is returned unchanged.
        int size = 0;
        for (int index = 0; index < text.length(); index++) {
            // characters above Latin-1 count as two bytes
            size += text.charAt(index) <= '\u00ff' ? 1 : 2;
            if (size > 128) {
                text = text.substring(0, index);
                break;
            }
        }
        return text;
    }

    public void onKeyAction(TimeInfo time) {
        // Updates the clock only for state codes 0, 2 and 6 with a non-null time, passing code 2
        // as the pause flag. After drawing, the control row is shown.
        if ((null != state) && ((state.getCode() == 0) ||
                                (6 == state.getCode()) ||
                                (2 == state.getCode()))) {
            if (null != time) {
                boolean isPause = (2 == state.getCode());
                updateTimeText(time.getMinutes(), time.getSeconds(), time.getValue(), isPause);
                applyMode(1);
            }
        }
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setInfoItem(InfoItem item) {
        // Applies one item and then redraws the whole state; ignored until a state is set.
        if ((null != state)) {
            applyInfoItem(item);
            isBookSource();
        }
    }

    /**
     * Views are nulled in A(), so a late call ends in the caught NullPointerException
     * instead of a crash.
     */
    public void isBookSource() {
        try {
            if ((null != state)) {
                applyState(state);
                updateStateIcon(state);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void applyState(State state) {
        // Picks the layout by state code. Codes 2, 0 and 6 apply every info item in order and then
        // draw the clock through onKeyAction. Each non-label item hides the label and each label
        // item hides the text, so the last item in the array decides which of the two stays
        // visible. Codes 1 and 7 stop, 3 and 4 idle, 5 and 8 blank the screen with a pulsing
        // status string, and 9 blanks it without a status. Any other code, such as 255, leaves the
        // screen as it is.
        switch (state.getCode()) {
        case 2:
            setIndicatorVisible(false);
            InfoItem[] items = isServiceConnector();
            if (null != items) {
                for (InfoItem item : items) {
                    if (TYPE_NONE == item.getType()) {
                        applyInfoItem(item);
                    } else if (TYPE_LABEL == item.getType()) {
                        setInfoVisible(false);
                        setLabelVisible(true);
                    } else {
                        setLabelVisible(false);
                        setInfoVisible(true);
                        applyInfoItem(item);
                    }
                }
            }
            setBitmapVisible(true);
            setAlbumVisible(true);
            onKeyAction(registerHandler());
            break;
        // Same steps as code 2, except that onKeyAction treats 0 and 6 as not paused.
        case 0:
        case 6:
            setIndicatorVisible(false);
            InfoItem[] items2 = isServiceConnector();
            if (null != items2) {
                for (InfoItem item : items2) {
                    if (TYPE_NONE == item.getType()) {
                        applyInfoItem(item);
                    } else if (TYPE_LABEL == item.getType()) {
                        setInfoVisible(false);
                        setLabelVisible(true);
                    } else {
                        setLabelVisible(false);
                        setInfoVisible(true);
                        applyInfoItem(item);
                    }
                }
            }
            setBitmapVisible(true);
            setAlbumVisible(true);
            onKeyAction(registerHandler());
            break;
        case 1:
        case 7:
            showStopped();
            setIndicatorVisible(false);
            break;
        case 3:
        case 4:
            showIdle();
            setIndicatorVisible(false);
            break;
        case 5:
            showNoInfo();
            statusText.setText(R.string.str_tuning);
            setIndicatorVisible(true);
            break;
        case 8:
            showNoInfo();
            statusText.setText(R.string.str_searching);
            setIndicatorVisible(true);
            break;
        case 9:
            showNoInfo();
            setIndicatorVisible(false);
            break;
        default:
            break;
        }
    }

    private void applyInfoItem(InfoItem item) {
        // Null items and TYPE_NONE do nothing. TYPE_LABEL switches to the label layout, and types
        // 0 to 2 hide the label and write the title, artist or album line.
        if (null != item) {
            switch (item.getType()) {
            case TYPE_LABEL:
                showSelectedInfo();
                break;
            case TYPE_LEFT:
                setLabelVisible(false);
                TextView text1 = titleText;
                setInfoText(text1, item);
                break;
            case TYPE_CENTER:
                setLabelVisible(false);
                TextView text2 = artistText;
                setInfoText(text2, item);
                break;
            case TYPE_RIGHT:
                setLabelVisible(false);
                TextView text3 = albumText;
                setInfoText(text3, item);
                break;
            default:
                break;
            }
        }
    }

    private void setInfoVisible(boolean visible) {
        if (true == visible) {
            titleText.setVisibility(View.VISIBLE);
            artistText.setVisibility(View.VISIBLE);
            albumText.setVisibility(View.VISIBLE);
        } else {
           titleText.setVisibility(View.INVISIBLE);
           artistText.setVisibility(View.INVISIBLE);
           albumText.setVisibility(View.INVISIBLE);
        }
    }

    private void updateStateIcon(State state) {
        // Codes 0 and 2 show the playing badge and 6 the paused badge, keeping the chosen resource
        // in stateIconRes; any other code leaves the previous badge.
        if (state != null) {
            switch (state.getCode()) {
            case 0:
            case 2:
                stateIconRes = R.drawable.cover_art_playing;
                albumArt.setImageResource(stateIconRes);
                break;
            case 6:
                stateIconRes = R.drawable.cover_art_paused;
                albumArt.setImageResource(stateIconRes);
                break;
            default:
                break;
            }
        }
    }

    private void applyMode(int mode) {
        // Mode 0 hides and mode 1 shows the control row. Mode 2 resets the clock to dashes and
        // needs a non-null state; other values do nothing.
        if (0 == mode) {
            setLayoutVisible(false);
        } else if (1 == mode) {
            setLayoutVisible(true);
        } else if (2 == mode) {
            boolean isPause = (2 == state.getCode());
            updateTimeText(-1, -1, -1, isPause);
        }
    }

    private void setLabelVisible(boolean visible) {
        if (true == visible) {
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // x() must already return the inflated view, because every lookup below uses it.
        View view = x();

        // Binds the views and sets the start-up look: placeholder image and every other part
        // hidden, status text empty.
        placeholderRes = R.drawable.no_album_art;
        albumImage = (ImageView) view.findViewById(R.id.albumArtFull);
        albumImage.setImageResource(placeholderRes);
        albumImage.clearAnimation();
        albumImage.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        titleText = (TextView)view.findViewById(R.id.titleText);
        artistText = (TextView)view.findViewById(R.id.artistText);
        albumText = (TextView)view.findViewById(R.id.albumText);
        setInfoVisible(false);

        albumArt = (ImageView)view.findViewById(R.id.albumArt);
        statusText = (TextView)view.findViewById(R.id.statusText);

        statusText.setText("");
        statusText.setVisibility(View.INVISIBLE);

        labelView = (TextView) view.findViewById(R.id.labelText);
        labelView.setVisibility(View.INVISIBLE);

        controlLayout = (LinearLayout) view.findViewById(R.id.lay);
        controlLayout.setVisibility(View.INVISIBLE);

        // Text is cleared here only when no state has been set yet.
        if (null == state) {
            clearInfoText();
        }

        secondOnes = (TextView) view.findViewById(R.id.secondOnes);
        secondTens = (TextView) view.findViewById(R.id.secondTens);
        minuteOnes = (TextView) view.findViewById(R.id.minuteOnes);
        minuteTens = (TextView) view.findViewById(R.id.minuteTens);
        hourOnes = (TextView) view.findViewById(R.id.colon);
        hourTens = (TextView) view.findViewById(R.id.hourTens);
        colonLabel = (TextView) view.findViewById(R.id.colonLabel);

        connectService();
    }

    public void setLoading(int code) {
        // Code 0 asks for the progress spinner, which appears only for state codes 0, 2, 3, 4 and
        // 6 and needs state to be set. Any other code hides it, as setAlbumArt does by passing
        // View.GONE.
        if (0 == code) {
            switch (state.getCode()) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
                setProgressVisible(true);
                break;
            default:
                break;
            }
        } else {
            setProgressVisible(false);
        }
    }

    @Override
    public void y() {
        super.y();

        connectService();
        // The state comes from the subclass hook. applyState runs before the field is updated, so
        // onKeyAction and applyMode inside it still read the previous state.
        State state = getServiceConnector();
        if (null != state) {
            applyState(state);
            updateStateIcon(state);
            this.state = state;
        }

        e(true);
    }

    @Override
    public void z() {
        super.z();
    }
}
