/*
 * Escape screen that fetches a LauncherListener from the controller when onConnect fires and sets
 * it to null in z(). On onDisconnect it builds a StatusPacket whose text is the e_screen_escape
 * string and passes it to the listener's removeView. That call therefore uses whatever onConnect
 * stored.
 */
package com.draratro.evc.app.launcher.escape;

import android.os.Bundle;

import com.draratro.evc.app.launcher.BaseLauncherFragment;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.StatusPacket;
import com.draratro.evc.app.launcher.util.Logger;

public class ServiceScreen extends BaseScreen implements BaseLauncherFragment.ServiceConnector {

	final static String TAG = ServiceScreen.class.getSimpleName();

	private LauncherListener service = null;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
	}

	@Override
	public void y() {
		super.y();
	}

	@Override
	public void onConnect() {
		resumeService();
	}

	@Override
	public void z() {
		super.z();
		service = null;
	}

	@Override
	public void onDisconnect() {
		StatusPacket packet = new StatusPacket();
		packet.setCode(0);
		packet.setType(16);
		packet.setFlag(true);
		packet.setText(o().getString(R.string.e_screen_escape));
		service.removeView(packet);
	}

	private void resumeService() {
		// A null listener is only logged; the field stays null.
		service = getController().getLauncherListener();

		if (service == null) {
			Logger.error(TAG, "ResumeProcess() mApplicationService is Null");
		}
	}

}
