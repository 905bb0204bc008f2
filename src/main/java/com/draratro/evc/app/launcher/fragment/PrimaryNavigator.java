/*
 * Tuner fragment that shows either a ModeFragment (type 2) or a PlaybackScreen (any other type) in
 * the container from getLayoutId(), and keeps menu_preset disabled. onModeChanged stores the type
 * in pendingCount and swaps in a new child only when the type differs. getTunerStateController
 * uses the same pendingCount and the child's simple class name to fetch the current child.
 */
package com.draratro.evc.app.launcher.fragment;

import android.support.v4.a.r;
import android.view.Menu;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

public class PrimaryNavigator extends BaseTunerFragment {

	@Override
	public void a(Menu menu) {
		try {
			menu.findItem(R.id.menu_preset).setEnabled(false);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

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
		// Repeating the current type returns early, so no new fragment is created.
		if (pendingCount == type) {
			return;
		}

		pendingCount = type;

		Logger.debug(BaseTunerFragment.class.getSimpleName(),
				"DenstinationType=" + Integer.toString(pendingCount));

		r manager = q().a();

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
