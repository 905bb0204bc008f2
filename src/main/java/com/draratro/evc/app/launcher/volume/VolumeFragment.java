package com.draratro.evc.app.launcher.volume;

import android.os.Bundle;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.StatusPacket;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.Logger;

/**
 * Volume screen that forwards the volume keys to the volume control.
 *
 */
public class VolumeFragment extends BaseVolumeFragment implements
		BaseLauncherFragment.ServiceConnector {
	/**
	 * Debug information: Tag.
	 */
	private final String tag = VolumeFragment.class.getSimpleName();

	/**
	 * Process when the VOLUME key is pressed. <br>
	 * KEY_VOLUME_DOWN is processed for the VOLUME_DOWN key. <br>
	 * KEY_VOLUME_UP is processed for the VOLUME_UP key.
	 */
	@Override
	public void onKeyAction(KeyAction action) {
		// Without a service there is no volume control to step, so every key falls back to the
		// base handling.
		if (getController().getService() == null) {
			super.onKeyAction(action);
			return;
		}
		switch (action) {
		case KEY_VOLUME_DOWN:
			// The argument is 0 for a DOWN key and 1 for an UP key; the sub volume keys use the
			// same mapping.
			getController().getDeviceInterface().hasIndex(0);
			break;
		case KEY_VOLUME_UP:
			getController().getDeviceInterface().hasIndex(1);
			break;
		case KEY_SUB_VOLUME_DOWN:
			getController().getDeviceInterface().containsIndex(0);
			break;
		case KEY_SUB_VOLUME_UP:
			getController().getDeviceInterface().containsIndex(1);
			break;
		case KEY_VOLUME_CTRL:
			showDialog();
			break;
		default:
			super.onKeyAction(action);
			break;
		}
	}

	/**
	 * Sets the title and status text, using the book texts when the current
	 * source is in mode 4.
	 */
	private void isBookSource(){
		// These Disc defaults stay unless the current shortcut is in mode 4.
		int src_label= R.string.src_Disc;
		int main_label = R.string.audio_back;
		Shortcut shortcut=getController().getLauncherListener()
				.getSelected();
		try{
			// With no current shortcut, getMode() throws NullPointerException, which the catch
			// below turns into the default texts.
			if(4==shortcut.getMode()){
				src_label= R.string.src_Book;
				main_label=R.string.audio_player;
			}
		} catch (NullPointerException e) {
			// No current source: keep the default texts.
		}
		((TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar()
				.getCustomView().findViewById(R.id.action_bar_title))
				.setText(src_label);
		setStatusText(main_label);
	}

	@Override
	public void onConnect() {
		// The texts are chosen here because isBookSource reads the current shortcut from the
		// service.
		isBookSource();
	}

	/**
	 * Sends a status packet for the item of type 4.
	 */
	@Override
	public void onDisconnect() {
		// An item of type 4 must exist: its position among the main items becomes the packet code
		// and its label the text.
		LauncherManager manager=LauncherManager.getInstance(getAppContext());
		ShortcutInfo item=manager.getItemByType(4);
		StatusPacket status = new StatusPacket();
		status.setCode(manager.indexOfMainItem(item));
		status.setType(5);
		status.setFlag(true);
		status.setText(item.getLabel());
		getController().getLauncherListener().removeView(status);
	}

	private void getServiceConnector() {
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		Logger.debug(tag, "onCreate()");
	}

	@Override
	public void A() {
		super.A();
		Logger.debug(tag, "onDestroy()");
	}

	@Override
	public void y() {
		super.y();
		updateBackground();
	}

	@Override
	public void z() {
		super.z();
		getServiceConnector();
	}
}
