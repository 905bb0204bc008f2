/*
 * Renders a tuner status panel from a TunerState. setTunerState runs five binders, and each one
 * reads the source type and switches on it to set texts, visibility, backdrop animations and icons
 * in the view from x(). A null state makes every binder use mode 20, which falls to each switch's
 * default and hides or clears its part, so no binder dereferences a null state. initViews starts
 * with every part hidden.
 */
package com.draratro.evc.app.launcher.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SearchState;

public class PlaybackScreen extends TunerStateController {

	/**
	 * Only source types 9, 10, 11, 13, 14 and 15 get a label with extra_container shown; any other
	 * type, including 20 from a null state, clears the label and hides the container.
	 */
	private void bindCategory(TunerState state) {

		int mode = 20;

		try {
			mode = state.getSourceType();
		} catch (NullPointerException e) {

		}

		switch (mode) {
		case 9:
			showLabel(b(R.string.bt_media));
			setInfoVisible(true);
			break;
		case 10:
			showLabel(b(R.string.aux));
			setInfoVisible(true);
			break;
		case 11:
			showLabel(b(R.string.player_screen));
			setInfoVisible(true);
			break;
		case 13:
			showLabel(b(R.string.storage));
			setInfoVisible(true);
			break;
		case 14:
			showLabel(b(R.string.ipod));
			setInfoVisible(true);
			break;
		case 15:
			showLabel(b(R.string.adspot_search));
			setInfoVisible(true);
			break;
		default:
			showLabel("");
			setInfoVisible(false);
			break;
		}
	}

	private void bindBackground(TunerState state) {

		int mode = 20;

		try {
			mode = state.getSourceType();
		} catch (NullPointerException e) {

		}

		// Types 1, 3, 6, 7 and 8 hide the album-art view and loop the idle backdrop, and 2 and 4
		// loop the seek backdrop. Type 5 shows the album-art view and starts the idle backdrop
		// only if it is not already running. Anything else stops the backdrop and restores the
		// static album-art background.
		switch (mode) {
		case 1:
		case 3:
		case 6:
		case 7:
		case 8:
			setPanelVisible(false);
			startIdleAnimation();
			break;
		case 2:
		case 4:
			setPanelVisible(false);
			startLoadingAnimation();
			break;
		case 5:
			setPanelVisible(true);
			ensureAnimationRunning();
			break;
		default:
			stopAnimation();
			setPanelVisible(true);
			break;
		}
	}

	private void bindBadge(TunerState state) {

		int mode = 20;

		try {
			mode = state.getSourceType();
		} catch (NullPointerException e) {

		}

		// Types 1 and 8 share the AM tuning text. The default only hides the badge and leaves its
		// previous text in place.
		switch (mode) {
		case 1:
		case 8:
			showSubtitle(b(R.string.am_tuning));
			setSubtitleAnimated(true);
			break;
		case 2:
			showSubtitle(b(R.string.fm_tuning));
			setSubtitleAnimated(true);
			break;
		case 3:
			showSubtitle(b(R.string.wjt_tuning));
			setSubtitleAnimated(true);
			break;
		case 4:
			showSubtitle(b(R.string.hd_tuning));
			setSubtitleAnimated(true);
			break;
		case 6:
			showSubtitle(b(R.string.hd_seek));
			setSubtitleAnimated(true);
			break;
		case 7:
			showSubtitle(b(R.string.hd_scan));
			setSubtitleAnimated(true);
			break;
		default:
			setSubtitleAnimated(false);
			break;
		}

	}

	private void bindState(TunerState state) {
		int mode = 20;
		int band = 0;
		int step;

		// The reads share one try, so a null state leaves mode 20, band 0 and step 0. Step has no
		// initializer, so the catch must assign it.
		try {
			mode = state.getSourceType();
			band = state.getBand();
			step = state.getTuningStep();
		} catch (NullPointerException e) {
			step = 0;
		}

		switch (mode) {
		case 6:
			// Type 6 passes step 0, so showTypeLabel shows the band name with no step suffix.
			showTypeLabel(band, 0);
			setHeadingVisible(true);
			break;
		case 20:
			setHeadingVisible(false);
			break;
		default:
			showTypeLabel(band, step);
			setHeadingVisible(true);
			break;
		}

	}

	private void bindMode(TunerState state) {

		int mode = 20;

		try {
			mode = state.getSourceType();
		} catch (NullPointerException e) {

		}

		// setControlsVisible sets the icon's visibility itself, and the setIconVisible call after
		// it then overrides that. For example, type 5 shows the controls with the icon on, then
		// turns the icon off.
		switch (mode) {
		case 0:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15: {
			showTrack(state.getLabel(), state.getChannel());
			showTitle(state.getSeekInfo());
			showIcon(state.getStereoMode());
			setProgressVisible(true);

			setControlsVisible(true, state.getSeekInfo().hasSearchText());

			setIconVisible(true);
			animateLayout(false);
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8: {
			setProgressVisible(false);
			setControlsVisible(false, false);
			setIconVisible(false);
			animateLayout(false);
			break;
		}
		case 5: {

			showTrack(state.getLabel(), state.getChannel());

			showTitle(state.getSeekInfo());

			setProgressVisible(true);

			setControlsVisible(true, state.getSeekInfo().hasSearchText());

			setIconVisible(false);
			animateLayout(false);
			break;
		}
		case 12: {
			showTrack(state.getLabel(), state.getChannel());

			showTitle(state.getSeekInfo());

			showIcon(state.getStereoMode());

			setProgressVisible(true);

			setControlsVisible(true, state.getSeekInfo().hasSearchText());

			setIconVisible(true);
			// Only type 12 plays the pop-in animation on the bottom status container.
			animateLayout(true);
			break;
		}
		default: {
			setProgressVisible(false);
			setControlsVisible(false, false);
			setIconVisible(false);
			animateLayout(false);
			break;
		}

		}
	}

	private void showTrack(String label, int channel) {
		// Channels 1 and 2 show the label with the main or sub channel caption; any other channel
		// clears both texts.
		switch (channel) {
		case 1:
			setText(R.id.playback_status_channel_text, label);
			setTextResource(R.id.playback_status_channel_info_text,
					R.string.nowplaying_mode_hd_main);
			break;
		case 2:
			setText(R.id.playback_status_channel_text, label);
			setTextResource(R.id.playback_status_channel_info_text,
					R.string.nowplaying_mode_hd_sub);
			break;
		default:
			setText(R.id.playback_status_channel_text, "");
			setText(R.id.playback_status_channel_info_text, "");
			break;
		}
	}

	private void showSubtitle(String label) {
		setText(R.id.playback_status_tuner_badge, label);
	}

	private void showLabel(String text) {
		setText(R.id.playback_status_extra_text, text);
	}

	private void showTitle(SearchState info) {
		String name = info.getSearchText();

		if (name == null) {
			name = "";
		}

		// Titles longer than 8 characters are cut to their first 8; for example, a 12-character
		// name keeps characters 0 to 7.
		if (name.length() > 8) {
			setText(R.id.playback_status_title_text, name.substring(0, 8));
		} else {
			setText(R.id.playback_status_title_text, name);
		}
	}

	/**
	 * The step is appended only within range: FM 1 to 3, AM and weather radio 1 to 2. Band 1 with step 2
	 * gives the FM string plus "2"; step 4 gives the FM string alone. Unknown bands show a single
	 * space.
	 */
	private void showTypeLabel(int type, int step) {
		String name = " ";
		switch (type) {
		case 1:
			name = b(R.string.fm);

			if (step >= 1 && step <= 3) {
				name += Integer.toString(step);
			}

			break;
		case 3:
			name = b(R.string.am);

			if (step >= 1 && step <= 2) {
				name += Integer.toString(step);
			}

			break;
		case 4:
			name = b(R.string.hd_radio);
			break;
		case 5:
			name = b(R.string.dab);
			break;
		case 6:
			name = b(R.string.wjt_radio);

			if (step >= 1 && step <= 2) {
				name += Integer.toString(step);
			}

			break;
		default:
			name = " ";
			break;
		}

		setText(R.id.category_text, name);
	}

	private void showIcon(int signal) {
		// Signal levels 1 to 5 pick the matching bar image and 6 picks the max image; any other
		// value passes resource 0.
		switch (signal) {
		case 1: {
			setImageById(R.id.playback_status_icon_container,
					R.drawable.selector_sxm_icon_signalbar1);
			break;
		}
		case 2: {
			setImageById(R.id.playback_status_icon_container,
					R.drawable.selector_sxm_icon_signalbar2);
			break;
		}
		case 3: {
			setImageById(R.id.playback_status_icon_container,
					R.drawable.selector_sxm_icon_signalbar3);
			break;
		}
		case 4: {
			setImageById(R.id.playback_status_icon_container,
					R.drawable.selector_sxm_icon_signalbar4);
			break;
		}
		case 5: {
			setImageById(R.id.playback_status_icon_container,
					R.drawable.selector_sxm_icon_signalbar5);
			break;
		}
		case 6: {
			setImageById(R.id.playback_status_icon_container,
					R.drawable.selector_sxm_icon_signalbar_max);
			break;
		}
		default: {
			setImageById(R.id.playback_status_icon_container, 0);
			break;
		}
		}
	}

	private void setControlsVisible(boolean visible1, boolean visible2) {

		// visible2 carries whether the seek info has search text. With search text the title
		// caption shows and the channel labels hide; without it the labels show and the caption
		// hides, so this method never shows both. When visible1 is false, all three are hidden.
		if (visible1) {
			if (visible2) {
				setIconVisible(true);
				setCaptionVisible(true);
				setLabelsVisible(false);
			} else {
				setIconVisible(true);
				setCaptionVisible(false);
				setLabelsVisible(true);
			}
		} else {
			setIconVisible(false);
			setCaptionVisible(false);
			setLabelsVisible(false);
		}

	}

	private void setIconVisible(boolean visible) {
		setVisible(R.id.playback_status_icon_container, visible);
	}

	private void setProgressVisible(boolean visible) {
		setVisible(R.id.playback_status_update_progress, visible);
	}

	private void setSubtitleAnimated(boolean animated) {
		TextView v = (TextView) x().findViewById(R.id.playback_status_tuner_badge);
		// Clearing first drops any earlier pop-in before a new one is attached; when animated is
		// false the badge is also hidden.
		v.clearAnimation();

		if (animated) {
			v.setAnimation(AnimationUtils.loadAnimation(c(), R.anim.popin));

		}

		setVisible(R.id.playback_status_tuner_badge, animated);
	}

	private void setInfoVisible(boolean visible) {
		setVisible(R.id.extra_container, visible);
	}

	private void setLabelsVisible(boolean visible) {
		setVisible(R.id.playback_status_channel_text, visible);
		setVisible(R.id.playback_status_channel_info_text, visible);
	}

	private void setCaptionVisible(boolean visible) {
		setVisible(R.id.playback_status_title_text, visible);
	}

	private void setHeadingVisible(boolean visible) {
		setVisible(R.id.category_text, visible);
	}

	private void ensureAnimationRunning() {
		FrameLayout panel = (FrameLayout) x().findViewById(R.id.status_backdrop_container);
		// Unlike the other two animation starters, this one does not stop and restart; it calls
		// start() only when isRunning() reports false.
		panel.setBackgroundResource(R.drawable.preset_none_key_checked_idle_animation);
		AnimationDrawable display = (AnimationDrawable) panel.getBackground();

		if (!display.isRunning()) {
			display.setOneShot(false);
			display.start();
		}
	}

	private void stopAnimation() {
		View v = x();
		FrameLayout panel = (FrameLayout) v.findViewById(R.id.status_backdrop_container);
		FrameLayout image = (FrameLayout) v.findViewById(R.id.playback_status_album_art_view);
		image.clearAnimation();

		// The cast or stop can throw when the current background is absent or is not an
		// AnimationDrawable. The empty catch lets the static album-art background below still be
		// set.
		try {
			AnimationDrawable display = (AnimationDrawable) panel.getBackground();

			if (display.isRunning()) {
				display.stop();
			}

		} catch (java.lang.Exception ex) {

		}

		panel.setBackgroundResource(R.drawable.playback_status_album_art_on);
	}

	private void startIdleAnimation() {
		FrameLayout panel = (FrameLayout) x().findViewById(R.id.status_backdrop_container);
		panel.setBackgroundResource(R.drawable.hd_radio_idle_animation);

		AnimationDrawable display = (AnimationDrawable) panel.getBackground();
		display.setOneShot(false);

		// start() does nothing on an AnimationDrawable that is already running, so stopping first
		// makes the animation begin again.
		if (display.isRunning()) {
			display.stop();
		}

		display.start();

	}

	private void startLoadingAnimation() {
		FrameLayout panel = (FrameLayout) x().findViewById(R.id.status_backdrop_container);
		panel.setBackgroundResource(R.drawable.selector_hd_seek_animation);
		AnimationDrawable display = (AnimationDrawable) panel.getBackground();
		display.setOneShot(false);

		// Same stop-then-start sequence as startIdleAnimation, using the seek animation.
		if (display.isRunning()) {
			display.stop();
		}
		display.start();

	}

	private void setPanelVisible(boolean visible) {
		setVisible(R.id.playback_status_album_art_view, visible);
	}

	private void animateLayout(boolean animated) {
		RelativeLayout panel = (RelativeLayout) x()
				.findViewById(R.id.status_bar_bottom_container);
		panel.clearAnimation();

		if (animated) {
			panel.startAnimation(AnimationUtils.loadAnimation(c(), R.anim.popin));
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		// Everything stays hidden until the first setTunerState call decides what to show.
		setHeadingVisible(false);
		setLabelsVisible(false);
		setCaptionVisible(false);
		setIconVisible(false);
		setSubtitleAnimated(false);
		setProgressVisible(false);
		setInfoVisible(false);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view from x() when there is one, rather than inflating playback_screen again.
		View rootView = x();

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.playback_screen, container, false);
		}

		return rootView;
	}

	@Override
	protected void setTunerState(TunerState state) {
		// Each binder writes its own set of view ids, so their order does not change the result.
		bindBackground(state);
		bindState(state);
		bindMode(state);
		bindCategory(state);
		bindBadge(state);
	}

}
