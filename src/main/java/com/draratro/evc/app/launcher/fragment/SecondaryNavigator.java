/*
 * Child switching like PrimaryNavigator's, without the menu override: a pendingCount of 2 selects
 * ModeFragment, and any other value selects PlaybackScreen.
 */
package com.draratro.evc.app.launcher.fragment;

import android.support.v4.a.r;

import com.draratro.evc.app.launcher.util.Logger;

public class SecondaryNavigator extends BaseTunerFragment {
	private String tag3 = getClass().getSimpleName();

	@Override
	protected TunerStateController getTunerStateController() {
		TunerStateController screen;

		switch (pendingCount) {
		case 2:
			screen = (TunerStateController) q().a(ModeFragment.class.getSimpleName());
			break;
		default:
			screen = (TunerStateController) q().a(PlaybackScreen.class.getSimpleName());
			break;
		}

		return screen;
	}

	@Override
	public void onModeChanged(int type) {
		Logger.debugCurrentMethod();
		if (pendingCount == type) {
			return;
		}

		pendingCount = type;

		Logger.debug(BaseTunerFragment.class.getSimpleName(),
				"DenstinationType=" + Integer.toString(pendingCount));

		r manager = q().a();

		// Each child is tagged with its simple class name, the same string getTunerStateController
		// passes to q().a. The two switches stay paired only while they use the same cases.
		switch (pendingCount) {
		case 2:
			ModeFragment modeFragment = new ModeFragment();
			manager.b(getLayoutId(), modeFragment, ModeFragment.class.getSimpleName());
			break;
		default:
			PlaybackScreen playbackScreen = new PlaybackScreen();
			manager.b(getLayoutId(), playbackScreen, PlaybackScreen.class.getSimpleName());
			break;
		}

		manager.c();
	}
}
