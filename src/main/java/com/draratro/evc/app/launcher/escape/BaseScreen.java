/*
 * Abstract screen fragment that inflates a shared title_view layout, keeps the menu_preset item
 * disabled and ignores key actions. On y() it writes the e_screen_escape string into the action
 * bar's custom title view and then calls e(true). ServiceScreen builds on these hooks.
 */
package com.draratro.evc.app.launcher.escape;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

abstract public class BaseScreen extends BaseLauncherFragment {

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.title_view, container, false);
		return view;
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

	}

	/**
	 * Menu.findItem returns null when menu_preset is absent, so the NullPointerException is caught
	 * and logged and the call still completes.
	 */
	@Override
	public void a(Menu menu) {
		try {
			menu.findItem(R.id.menu_preset).setEnabled(false);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onKeyAction(KeyAction key) {
	}

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
	}

	@Override
	public void y() {
		super.y();

		// Assumes the host from n() is an ActionBarFragmentActivity whose action bar custom view
		// holds action_bar_title; otherwise the cast or lookup throws.
		TextView actionTitle = (TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView()
				.findViewById(R.id.action_bar_title);
		actionTitle.setText(R.string.e_screen_escape);

		e(true);
	}

	@Override
	public void z() {
		super.z();
	}
}
