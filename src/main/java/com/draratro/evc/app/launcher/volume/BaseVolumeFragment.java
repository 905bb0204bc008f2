package com.draratro.evc.app.launcher.volume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;

/**
 * Base screen for the volume fragments, with a title and a status text.
 *
 */
public abstract class BaseVolumeFragment extends BaseLauncherFragment {
	/**
	 * Debug information: Tag.
	 */
	@SuppressWarnings("unused")
	private static final String tag = BaseVolumeFragment.class.getSimpleName();

	/**
	 * Processes event when the VOLUME key is pressed.
	 */
	@Override
	public void onKeyAction(KeyAction action) {

	}

	/**
	 * Clears the status text.
	 */
	@Override
	public void d(Bundle savedInstanceState) {
		// The status text starts empty until a subclass calls setStatusText.
		super.d(savedInstanceState);
		((TextView) x().findViewById(R.id.status_text)).setText("");
	}

	@Override
	public View a(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return arg0.inflate(R.layout.audio_volume_fragment, arg1, false);
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public void A() {
		super.A();
	}

	/**
	 * Sets the default title text.
	 */
	@Override
	public void y() {
		// The Disc title is set on every call, so a subclass that changes the title must do so
		// after this.
		super.y();

		((TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar()
				.getCustomView().findViewById(R.id.action_bar_title))
				.setText(R.string.src_Disc);
		e(true);
	}

	@Override
	public void z() {
		super.z();
	}

	/**
	 * Update the status text.
	 * 
	 * @param id
	 *            The resource ID of the string to be updated.
	 */
	protected void setStatusText(int id) {
		((TextView) x().findViewById(R.id.status_text)).setText(id);
	}

}
