/*
 * Shows the about box screen and closes it when the launcher service asks. Once the service is
 * ready, launcherCallback is registered with the device manager and the screen is reported as the
 * foreground top menu. onPause removes the handler again and reports background unless the pause
 * is part of an orientation change. The result starts at 0, and the callbacks replace it with 1 or
 * 2 before finishing, so the caller can tell why the screen closed.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.LauncherListener.AppControlStatus;
import com.draratro.evc.app.launcher.ModeMessage;
import com.draratro.evc.app.launcher.OnOffMessage;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.TandemActivity;
import com.draratro.evc.app.launcher.TandemBaseActivity;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.util.Logger;

public class TandemAboutBoxActivity extends TandemBaseActivity
{
	private final String logTag = "TandemAboutBoxActivity";

	/**
	 * Receives launcher events only between onServiceReady and onPause, the span in which it is
	 * registered.
	 */
	AppEventHandler launcherCallback = new AppEventHandler()
	{

		@Override
		public void process(Intent dev)
		{
			Logger.debug(logTag, "OnChangeSource");
			launchInterrupt(dev);
		}
		
		@Override
		public void process(ModeMessage info) {
			if (info == null) {
				Logger.error(logTag,
						"OnReqLauncherOnOff() LauncherOnOff instance is NULL.");
				return;
			}
			// Mode 1 finishes the screen with result 2; any other mode is ignored.
			if (1 == info.getMode()) {
				Logger.debug(logTag,
						"OnReqLauncherOnOff() Launcher OFF....");
				setResult(2);
				finish();
			}
		}
		
		@Override
		public void process(OnOffMessage ctrl) {
			if (ctrl == null) {
				Logger.error(logTag,
						"OnReqLauncherControl() LauncherControl instance is NULL.");
				return;
			}
			
			// Enabled state 0 finishes the screen with result 1; other states are only logged.
			switch (ctrl.getEnabledState()) {
			case 0:
				setResult(1);
				finish();
				Logger.error(logTag,
						"OnLauncherControl() LAUNCHER_CTRL_REQ_BACK");
				break;
			default:
				Logger.error(logTag,
						"OnLauncherControl() Unknown Req Type");
				break;
			}
		}
	};

	// ************************************************************************
	// SERVICE EVENTS
	// ************************************************************************

	@Override
	public void onServiceReady(TandemService service)
	{
		// The service is read back through getService rather than taken from the parameter; if it
		// or its device manager is missing, nothing is registered.
		TandemService s = getService();
		if (s != null)
		{
			LauncherListener device = s.getDeviceManager();
			if (device != null)
			{
				device.setHandler(launcherCallback);
				device.setStatusListener(AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND);
			}
		}
	}

	@Override
	public void onDeviceConnected(Shortcut shortcut)
	{
	}

	@Override
	public void onDisconnected()
	{
	}

	@Override
	public void onConnectError()
	{
	}

	// ************************************************************************
	// ACTIVITY EVENTS
	// ************************************************************************

	@Override
	protected void onPause()
	{
		TandemService s = getService();
		if (s != null)
		{
			LauncherListener device = s.getDeviceManager();
			if (device != null)
			{
				// The background status is skipped when the pause is part of an orientation
				// change; the handler is removed in either case.
				if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION)
				{
					device.setStatusListener(AppControlStatus.APP_CONTROL_TOP_MENU_BACKGROUND);
				}
				device.removeHandler(launcherCallback);
			}
		}
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tandem_settings_aboutbox_activity);
		// Result 0 stands when the screen is left without a launcher request.
		setResult(0);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	// ************************************************************************
	// MENU EVENTS
	// ************************************************************************

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			Intent upIntent = new Intent(this, TandemActivity.class);
			// Both branches finish, so Up only closes this screen, and upIntent is used just for
			// the check.
			if (NavUtils.shouldUpRecreateTask(this, upIntent))
			{
				finish();
			} else
			{
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDown = true;
		switch (event.getKeyCode()) {
		// Menu key events are consumed here and never reach the superclass.
		case KeyEvent.KEYCODE_MENU:
			isDown = true;
			break;
			
		case KeyEvent.KEYCODE_BACK:
			// Back acts at key up through onBackPressed; both its down and up events then still go
			// to the superclass.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				isDown = true;
				onBackPressed();
			}
			// falls through
						
			default:
				return super.dispatchKeyEvent(event);
		}
		return isDown;
	}

}
