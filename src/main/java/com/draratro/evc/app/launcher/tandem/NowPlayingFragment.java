/*
 * Drives a now-playing screen made of track texts, artwork, a play/pause icon, a mode indicator, a
 * blinking message and a digit-by-digit time display. The stored PlaybackState decides the layout:
 * setState and handleAction store it, and applyState maps its type to refreshState, showPlaying,
 * resetAll with a loading or Bluetooth message, or showPrepared. refreshState pulls items and time
 * from the host, which must be an InfoProvider. setEntry, showBitmap and showTimeInfo push single
 * updates whose effect depends on the stored state. d() looks up the views and A() releases them,
 * and artwork built by applyArtMask is held in artBitmap and recycled before it is replaced.
 */
package com.draratro.evc.app.launcher.tandem;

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

import com.draratro.evc.app.launcher.ListEntry;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Timecode;
import com.draratro.evc.app.launcher.ViewFragment;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.util.ShadowBitmapCreator;

public class NowPlayingFragment extends ViewFragment {
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    /**
     * Last icon drawable chosen by updateArtIcon; its default branch reuses it, and it starts at
     * 0.
     */
    private int iconRes;
    private TextView artistView;
    private TextView albumView;
    private TextView statusView;
    private LinearLayout controlsLayout;
    private ImageView indicatorView;
    private ImageView artView;
    /**
     * Bitmap built by applyArtMask and owned here; recycleArt recycles it before new art or
     * teardown.
     */
    private Bitmap artBitmap;
    private ProgressBar progressBar;
    /**
     * Last non-null state passed in; it is null before the first setState or handleAction and
     * again after A().
     */
    PlaybackState state;
    private TextView hourOnesView;
    private TextView hourTensView;
    private TextView colonView;
    private TextView minOnesView;
    private TextView minTensView;
    private TextView secOnesView;
    private TextView secTensView;
    private int indicatorRes;
    private int placeholderRes;

    /**
     * showTimeInfo passes minutes, seconds and frames as _hour, _min and _sec. For example 1, 5,
     * 30 gives seconds digits "3" and "0", minute digits "0" and "5", and hour digits "0" and "1"
     * with the colon shown.
     */
    private void showTime(int _hour, int _min, int _sec, boolean faded) {
        // A _min of -1 means there is no time: every digit shows "-" and the hour digits and colon
        // are hidden.
        if (-1 == _min) {
            setTextIfChanged(secOnesView, "-", faded);
            setTextIfChanged(secTensView, "-", faded);
            setTextIfChanged(minOnesView, "-", faded);
            setTextIfChanged(minTensView, "-", faded);
            setTextIfChanged(hourOnesView, "-", faded);
            setTextIfChanged(hourTensView, "-", faded);
            hourTensView.setVisibility(View.GONE);
            hourOnesView.setVisibility(View.GONE);
            colonView.setVisibility(View.GONE);
        } else {
            final int MAX_HOUR = 99;
            final int MAX_MIN = 59;
            final int MAX_SEC = 59;
            // Caps each part so it fits two digits; for example _hour 123 becomes 99 and shows as
            // "9" and "9".
            if (MAX_HOUR < _hour) {
                _hour = MAX_HOUR;
            }
            if (MAX_MIN < _min) {
                _min = MAX_MIN;
            }
            if (MAX_SEC < _sec) {
                _sec = MAX_SEC;
            }
            final String _sec1 = Integer.toString(_sec % 10);
            setTextIfChanged(secOnesView, _sec1, faded);
            final String _sec2 = Integer.toString(_sec / 10);
            setTextIfChanged(secTensView, _sec2, faded);
            final String _min1 = Integer.toString(_min % 10);
            setTextIfChanged(minOnesView, _min1, faded);
            // For _min of 9 or less the tens digit is "0"; after the cap at 59 it is at most "5".
            final String _min2 = (_min > 9 ? Integer.toString(_min / 10 % 10) : "0");
            setTextIfChanged(minTensView, _min2, faded);
            // The hour digits and colon appear only when _hour is above zero.
            if (_hour > 0) {
                colonView.setVisibility(View.VISIBLE);
                hourOnesView.setVisibility(View.VISIBLE);
                hourTensView.setVisibility(View.VISIBLE);
                final String _hour1 = Integer.toString(_hour % 10);
                setTextIfChanged(hourOnesView, _hour1, faded);
                final String _hour2 = (_hour > 9 ? Integer.toString(_hour / 10 % 10) : "0");
                setTextIfChanged(hourTensView, _hour2, faded);
            } else {

                colonView.setVisibility(View.GONE);
                hourOnesView.setVisibility(View.GONE);
                hourTensView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Count 0 clears the view, 1 shows the unknown_string resource, and 2 shows the label cut by
     * truncateToWidth to 128. The untruncated label is used when truncation returns null, and any
     * other count or a null item clears the view.
     */
    private void setEntryText(final TextView _view, final ListEntry _item) {
        if (_item != null) {
            switch (_item.getCount()) {
                case 0:
                    _view.setText("");
                    break;
                case 1:
                    _view.setText(b(R.string.unknown_string));
                    break;
                case 2:
                    /*
                     * Truncate the string.
                     */
                    final String label = truncateToWidth(_item.getLabel(), 128);
                    if (null != label) {
                        _view.setText(label);
                    } else {
                        _view.setText(_item.getLabel());
                    }
                    break;
                default:
                    _view.setText("");
                    break;
            }
        } else {
            _view.setText("");
        }
    }

    /**
     * Skips setText when the view already shows the text. With faded set, a null view is skipped.
     */
    private void setTextIfChanged(TextView view, String text, boolean faded) {
        if (view == null || !text.equals(view.getText().toString())) {
            if (faded) {
                if (view != null) {
                    view.setText(text);
                }
            } else {
                view.setText(text);
            }
        }
    }

    /**
     * Used for the loading and Bluetooth states: it hides every part, shows placeholder art and
     * clears the texts. The message is left visible and blinking, with its text already set by
     * applyState.
     */
    private void resetAll() {
        // indicator
        setIndicatorVisible(false);
        // art
        setArtVisible(false);
        showArt((Bitmap) null);
        // progress
        setProgressVisible(false);
        // icon
        setIconVisible(false);
        // panel
        setControlsLayoutVisible(false);
        // track texts
        setControlsVisible(false);
        // status
        setStatusVisible(false);
        // set text value
        clearTexts();
        // loading
        setMessageVisible(true);
    }

    /**
     * Used for state type 9: the indicator shows only when the state value is 1, and every other
     * part is hidden with its texts cleared.
     */
    private void showPrepared() {
        // indicator
        if (state != null) {
            if (1 == state.getValue()) {
                updateIndicator(state);
                setIndicatorVisible(true);
            } else {
                setIndicatorVisible(false);
            }
        } else {
            setIndicatorVisible(false);
        }
        // updateIndicator settles the indicator image and visibility again; with a null state its
        // NullPointerException is caught inside.
        updateIndicator(state);
        // art
        setArtVisible(false);
        showArt((Bitmap) null);
        setProgressVisible(false);
        // icon
        setIconVisible(false);
        // panel
        setControlsLayoutVisible(false);
        // track texts
        setControlsVisible(false);
        // status
        setStatusVisible(false);
        // set text value
        clearTexts();
    }

    /**
     * Used for metadata type 112: the texts are emptied and hidden, and the panel, placeholder art
     * and status text are shown.
     */
    private void showBlank() {
        // set text value
        titleView.setText("");
        artistView.setText("");
        albumView.setText("");
        // progress
        setProgressVisible(false);
        // track texts
        setControlsVisible(false);
        // loading
        setMessageVisible(false);
        // panel
        setControlsLayoutVisible(true);
        // art
        showArt((Bitmap) null);
        setArtVisible(true);
        // status
        setStatusVisible(true);
    }

    /**
     * Used for state types 1, 3, 4 and 7: art is shown as the placeholder and the texts are
     * cleared and hidden.
     */
    private void showPlaying() {
        // track texts
        setControlsVisible(false);
        // status
        setStatusVisible(false);
        // text value
        clearTexts();
        // loading message
        setMessageVisible(false);
        // icon
        setIconVisible(false);
        // art
        showArt((Bitmap) null);
        // progress
        setProgressVisible(false);
        setArtVisible(true);
        // Mode 2 fills the time with "-" and hides the hour digits, then mode 1 shows the controls
        // panel. state is non-null here because applyState was reached with it.
        setLayoutMode(2);
        setLayoutMode(1);
    }

    private void clearTexts() {
        titleView.setText("");
        artistView.setText("");
        albumView.setText("");
    }

    /**
     * Recycles the owned bitmap and detaches it from artView, so the view does not keep drawing a
     * recycled bitmap.
     */
    private void recycleArt() {
        if (artBitmap != null) {
            artBitmap.recycle();
            artBitmap = null;
            artView.setImageBitmap(null);
        }
    }

    /**
     * With no stored state any bitmap is ignored and the placeholder is shown. With a state, the
     * progress bar is hidden, old art is recycled and the new bitmap is masked, or the placeholder
     * is used when the bitmap is null.
     */
    private void showArt(final Bitmap _artBmap) {
        Logger.debugCurrentMethod();

        if (null == state) {
            placeholderRes = R.drawable.ic_mnow_defartwork_25;
            if (null != artView) {
                recycleArt();
                Logger.debug(Logger.callerMethodName() + "setRidResource");
                artView.setImageResource(placeholderRes);
            }
        } else {
            setProgressVisible(false);
            if (null != artView) {
                recycleArt();
                if (null != _artBmap) {
                    if (artView.isShown()) {
                        applyArtMask(_artBmap);
                    } else {
                        applyArtMask(_artBmap);
                    }
                } else {
                    Logger.debug(Logger.callerMethodName() + "setRidResource2");
                    placeholderRes = R.drawable.ic_mnow_defartwork_25;
                    artView.setImageResource(placeholderRes);
                }
            }
        }
    }

    /**
     * Type 0 fills the title, 1 the artist and 2 the album, each hiding the status text; type 112
     * switches to showBlank, and other types are ignored.
     */
    private void applyEntry(final ListEntry _metadata) {
        if (_metadata != null) {
            switch (_metadata.getType()) {
                case 0:
                    setStatusVisible(false);
                    setEntryText(titleView, _metadata);
                    break;
                case 1:
                    setStatusVisible(false);
                    setEntryText(artistView, _metadata);
                    break;
                case 2:
                    setStatusVisible(false);
                    setEntryText(albumView, _metadata);
                    break;
                case 112:
                    showBlank();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Types 0, 2 and 6 rebuild the screen from the host, 1, 3, 4 and 7 show the playing layout, 5
     * shows loading, 8 shows the Bluetooth message and 9 the prepared layout. Any other type
     * leaves the screen unchanged, including 10, the default type of a new PlaybackState. A null
     * state throws NullPointerException, which setState and handleAction catch.
     */
    private void applyState(final PlaybackState state) {
        switch (state.getType()) {
            case 0:
            case 2:
            case 6:
                setMessageVisible(false);
                refreshState(state);
                break;
            case 1:
            case 3:
            case 4:
            case 7:
                setMessageVisible(false);
                showPlaying();
                break;
            case 5:
                // The message text is set before resetAll, which then makes the message visible
                // and blinking.
                messageView.setText(R.string.loading);
                resetAll();
                break;
            case 8:
                messageView.setText(R.string.bluetooth_not_connected_message);
                resetAll();
                break;
            case 9:
                showPrepared();
                setMessageVisible(false);
                break;
            default:
                break;
        }
    }

    private void setIndicatorVisible(final boolean visible) {
        setVisible(R.id.image_indicator, visible);
    }

    private void applyArtMask(final Bitmap _artwork) {

        Logger.debugCurrentMethod();

        // The shadow bitmap is sized to artView's current height and width and uses the frame
        // drawable as a mask. The mask is recycled right after use, and the result is kept in
        // artBitmap so recycleArt can free it later.
        final ShadowBitmapCreator creator = new ShadowBitmapCreator(0xFF, artView.getHeight(), artView.getWidth());
        final Bitmap mask = BitmapFactory.decodeResource(o(),
                R.drawable.ic_artwork_frame_backgroundimage_69);
        artBitmap = creator.createShadowBitmap(_artwork, mask);
        mask.recycle();
        artView.setImageBitmap(artBitmap);
    }

    /**
     * getActionHost() must implement InfoProvider. This cast is not guarded, and only handleAction
     * catches ClassCastException.
     */
    private void refreshState(final PlaybackState _state) {
        setMessageVisible(false);
        final InfoProvider provider = (InfoProvider) getActionHost();
        final InfoItem[] items = provider.getItems();

        /*
         * indicator
         */
        if (_state != null) {
            // The indicator shows only when the state value is 1.
            if (1 == _state.getValue()) {
                updateIndicator(_state);
                setIndicatorVisible(true);
            } else {
                setIndicatorVisible(false);
            }
        } else {
            setIndicatorVisible(false);
        }
        /*
         * TextView
         */
        if (null != items) {
            // An item of type 0, 1 or 2 shows the texts and hides the status before being applied.
            // Type 112 hides the texts and shows the status, and other types go straight to
            // applyEntry.
            for (final InfoItem item : items) {
                if (item.getType() == 0 || item.getType() == 1
                        || item.getType() == 2) {
                    // Item has viewable type
                    setStatusVisible(false);
                    setControlsVisible(true);
                    applyEntry(item);
                } else if (112 == item.getType()) {
                    setControlsVisible(false);
                    setStatusVisible(true);
                } else {
                    applyEntry(item);
                }
            }
        }
        setArtVisible(true);
        // The texts are made visible after the loop whatever the items were.
        setControlsVisible(true);
        setIconVisible(true);
        try {
            // A NullPointerException from getTimeInfo is ignored; showTimeInfo itself skips a null
            // TimeInfo.
            final TimeInfo innerTime = provider.getTimeInfo();
            showTimeInfo(innerTime);
        } catch (final NullPointerException e) {
        }
        // refreshState is reached only for types 0, 2 and 6, so the icon becomes play for 0 and 2
        // and pause for 6.
        updateArtIcon(_state);
    }

    /**
     * Any type other than 0, 2 and 6 reapplies the previous iconRes.
     */
    private void updateArtIcon(final PlaybackState state) {
        switch (state.getType()) {
            case 0:
            case 2:
                iconRes = R.drawable.ic_mnow_playbutton_25;
                iconView.setImageResource(iconRes);
                break;
            case 6:
                iconRes = R.drawable.ic_mnow_pausebutton_29;
                iconView.setImageResource(iconRes);
                break;
            default:
                iconView.setImageResource(iconRes);
                break;
        }
    }

    /**
     * A new state has type 10, which applyState ignores. value 1 turns the indicator on, and
     * enabled selects the up-down image instead of the flip image. level and extra are only
     * stored.
     */
    public static class PlaybackState extends FragmentAction {
        int type = 10;
        int value = 0;
        int level = 0;
        int extra = 0;
        boolean enabled = false;

        public void setType(final int type) {
            this.type = type;
        }

        public void setEnabled(final boolean on) {
            this.enabled = on;
        }

        public int getType() {
            return type;
        }

        public void setValue(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setLevel(final int level) {
            this.level = level;
        }

        public void setExtra(final int _extra) {
            this.extra = _extra;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * The host must implement this, since refreshState casts getActionHost() to it to read the
     * items and time.
     */
    public static interface InfoProvider extends ActionHost {
        public abstract InfoItem[] getItems();

        public abstract TimeInfo getTimeInfo();
    }

    /**
     * showTimeInfo reads its minutes, seconds and frames.
     */
    public static class TimeInfo extends Timecode {

        public TimeInfo() {
            super();

        }

        public TimeInfo(final int m, final int s) {
            super(m, s);
        }

    }

    /**
     * Entries returned by InfoProvider. applyEntry reads their type, and setEntryText reads their
     * count and label.
     */
    public static class InfoItem extends ListEntry {
    }

    @Override
    protected void initViews() {
        // Every part starts hidden, including the loading message.
        super.initViews();

        // indicator
        setIndicatorVisible(false);

        // art
        setArtVisible(false);

        // progress
        setProgressVisible(false);

        // track texts
        setControlsVisible(false);

        // status
        setStatusVisible(false);

        // icon
        setIconVisible(false);

        // panel
        setControlsLayoutVisible(false);

        // loading message
        setMessageVisible(false);
    }

    @Override
    public void d(final Bundle _saved) {
        super.d(_saved);

        // All views are looked up in the view from x(), so it must already exist here.
        final View layout = x();
        // art
        placeholderRes = R.drawable.ic_mnow_defartwork_25;

        artView = (ImageView) layout.findViewById(R.id.image_art);
        artView.clearAnimation();
        // INVISIBLE rather than GONE keeps the art's space in the layout while it is hidden.
        artView.setVisibility(View.INVISIBLE);

        // progress
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_track);
        progressBar.setVisibility(View.GONE);

        // TitleView
        titleView = (TextView) layout.findViewById(R.id.text_title);
        artistView = (TextView) layout.findViewById(R.id.text_artist);
        albumView = (TextView) layout.findViewById(R.id.text_album);

        // track texts
        setControlsVisible(false);
        // indicator
        indicatorView = (ImageView) layout.findViewById(R.id.image_indicator);
        indicatorView.setVisibility(View.INVISIBLE);
        // The flip image is the default until updateIndicator sees an enabled state.
        indicatorRes = R.drawable.ic_mnow_mode_filp_33;

        // icon
        iconView = (ImageView) layout.findViewById(R.id.image_icon);

        // loading message
        messageView = (TextView) layout.findViewById(R.id.text_message);
        messageView.setText("");
        messageView.setVisibility(View.INVISIBLE);

        // status text
        statusView = (TextView) layout.findViewById(R.id.text_status);
        statusView.setVisibility(View.INVISIBLE);

        // set text value.
        clearTexts();

        // panel
        controlsLayout = (LinearLayout) layout.findViewById(R.id.layout_controls);
        // The panel starts invisible and is shown by setLayoutMode(1) or showBlank.
        controlsLayout.setVisibility(View.INVISIBLE);

        // timebar
        secOnesView = (TextView) layout.findViewById(R.id.text_sec_ones);
        secTensView = (TextView) layout.findViewById(R.id.text_sec_tens);

        minOnesView = (TextView) layout.findViewById(R.id.text_min_ones);
        minTensView = (TextView) layout.findViewById(R.id.text_min_tens);

        colonView = (TextView) layout.findViewById(R.id.text_colon_1);

        hourOnesView = (TextView) layout.findViewById(R.id.text_hour_ones);
        hourTensView = (TextView) layout.findViewById(R.id.text_hour_tens);
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Reuses the view from x() when there is one; otherwise it inflates now_playing.
        View view = x();
        if (view == null) {
            view = inflater.inflate(R.layout.now_playing, container, false);
        }
        return view;
    }

    public void showBitmap(final Bitmap bitmap) {
        // Without a stored state the bitmap is ignored and the placeholder is shown.
        showArt(bitmap);
    }

    public void setEntry(final ListEntry _item) {
        try {
            // Without a stored state the entry is dropped and the indicator is hidden.
            if (state != null) {
                if (1 == state.getValue()) {
                    setIndicatorVisible(true);
                } else {
                    setIndicatorVisible(false);
                }
                applyEntry(_item);
            } else {
                setIndicatorVisible(false);
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }

        // Re-apply the current state.
        setState((PlaybackState) null);
    }

    // timebar
    public void showTimeInfo(final TimeInfo timeInfo) {
        // Time is shown only for state types 0, 2 and 6. Type 2 sets faded, and the controls panel
        // is then shown.
        if (state != null && (state.getType() == 0 || 6 == state.getType() || 2 == state
                .getType())) {
            if (timeInfo != null) {
                final boolean faded = 2 == state.getType();
                showTime(timeInfo.getMinutes(), timeInfo.getSeconds(), timeInfo.getFrames(), faded);
                setLayoutMode(1);
            }
        }
    }

    public void setState(PlaybackState state) {
        try {
            // A null argument keeps the stored state and only re-applies it.
            if (state != null) {
                this.state = state;
            }
            applyState(this.state);
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setPanelVisible(final boolean _visible) {
        // Maps the flag to VISIBLE or GONE for setTimeVisibility.
        if (_visible) {
            setTimeVisibility(View.VISIBLE);
        } else {
            setTimeVisibility(View.GONE);
        }
    }

    private void setLayoutMode(final int _mode) {
        /*
         * initialize layout parameter.
         */
        if (_mode == 0) {
            setControlsLayoutVisible(false);
        } else if (1 == _mode) {
            setControlsLayoutVisible(true);

        } else if (2 == _mode) {
            showTime(-1, -1, -1, 2 == state.getType() ? true : false);
        }
    }

    private void updateIndicator(final PlaybackState _state) {
        try {
            // In every shown call _state is the same object as the field state, so value and
            // enabled come from one state.
            if (1 == _state.getValue()) {
                if (state.isEnabled()) {
                    indicatorRes = R.drawable.ic_mnow_mode_updown_33;
                } else {
                    indicatorRes = R.drawable.ic_mnow_mode_filp_33;
                }
                indicatorView.setImageResource(indicatorRes);
                setIndicatorVisible(true);
            } else {
                setIndicatorVisible(false);
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setTimeVisibility(final int visibility) {
        // Hiding always hides the progress bar. Showing makes it visible only for types 0, 2, 3, 4
        // and 6, and this reads state without a null check.
        if (View.VISIBLE != visibility) {
            setProgressVisible(false);
        } else {
            switch (state.getType()) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 6:
                    setProgressVisible(true);
                    break;
                default:
                    setProgressVisible(false);
                    break;
            }
        }
    }

    private void setArtVisible(final boolean visible) {
        setVisible(R.id.image_art, visible);
    }

    private void setProgressVisible(final boolean visible) {
        setVisible(R.id.progress_track, visible);
    }

    /**
     * Title, artist and album always change visibility together.
     */
    private void setControlsVisible(final boolean visible) {
        setVisible(R.id.text_title, visible);
        setVisible(R.id.text_artist, visible);
        setVisible(R.id.text_album, visible);
    }

    private void setStatusVisible(final boolean visible) {
        setVisible(R.id.text_status, visible);
    }

    private void setIconVisible(final boolean visible) {
        setVisible(R.id.image_icon, visible);
    }

    private void setControlsLayoutVisible(final boolean visible) {
        setVisible(R.id.layout_controls, visible);
    }

    private void setMessageVisible(final boolean visible) {
        // The message view is looked up from x() each time instead of read from the field, so this
        // does not depend on the messageView field.
        final TextView messageView = (TextView) x().findViewById(R.id.text_message);
        // Any running blink is cleared first; only showing the message attaches the view_blink
        // animation again.
        messageView.clearAnimation();
        if (true == visible) {
            final Animation a = AnimationUtils.loadAnimation(getAppContext(), R.anim.view_blink);
            messageView.setAnimation(a);
        }
        setVisible(R.id.text_message, visible);
    }

    @Override
    public void A() {
        // The owned art bitmap is recycled before artView is dropped, because recycleArt needs
        // artView to detach it.
        recycleArt();
        indicatorView = null;
        artView = null;
        messageView = null;
        statusView = null;
        controlsLayout = null;
        // timebar
        hourOnesView = null;
        hourTensView = null;

        minOnesView = null;
        minTensView = null;

        secOnesView = null;
        secTensView = null;
        // state.
        state = null;
        super.A();
    }

    @Override
    public boolean handleAction(final FragmentAction action) {
        try {
            // An action that is not a PlaybackState fails the cast before the assignment, so the
            // previous state is kept. A null action stores null, and applyState's
            // NullPointerException is caught. The result always comes from super.handleAction.
            state = (PlaybackState) action;
            applyState(state);
        } catch (final NullPointerException e) {
            e.printStackTrace();
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }

        return super.handleAction(action);
    }
}
