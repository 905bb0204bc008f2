/*
 * Hosts one tuner child fragment at a time and routes settings-host events to it. For each
 * ProgramInfo, dispatchInfo chooses a child class from the info's id, or else from its settings
 * volume. When that class is already current, it forwards the info to the existing fragment;
 * otherwise it replaces the container contents with a new instance. Key lists go to whichever
 * class is current. The listener is added in onServiceReady and removed in z(), and the action-bar
 * label follows targetClass.
 */
package com.draratro.evc.app.launcher.fragment;

import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.BaseMenuFragment;
import com.draratro.evc.app.launcher.ConfigEventHandler;
import com.draratro.evc.app.launcher.ProgramInfo;
import com.draratro.evc.app.launcher.ServiceImageFragment;
import com.draratro.evc.app.launcher.TandemServiceConnection;
import com.draratro.evc.app.launcher.ValueArray;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.util.Logger;

public class MainContainerFragment extends ServiceImageFragment implements BaseMenuFragment.ControllerProvider,
		ServiceImageFragment.ServiceConnectListener {
	private String tag4 = getClass().getSimpleName();
	Class<?> currentClass = null;
	/**
	 * Both overloads swallow NullPointerException, so a bad event cannot escape into the settings
	 * host that delivers it.
	 */
	ConfigEventHandler listener = new ConfigEventHandler() {
		@Override
		public void process(ProgramInfo paramProgramInfo) {
			try {
				dispatchInfo(paramProgramInfo);
			} catch (NullPointerException localNullPointerException) {
				localNullPointerException.printStackTrace();
			}
		}

		@Override
		public void process(ValueArray paramKeyInfoList) {
			try {
				dispatchKeyInfo(paramKeyInfoList);
			} catch (NullPointerException localNullPointerException) {
				localNullPointerException.printStackTrace();
			}
		}
	};

	private void dispatchInfo(ProgramInfo paramProgramInfo) {
		Logger.debug(tag4, Logger.callerMethodName());
		try {
			// Id 14 selects PrimaryNavigator and id 13 ScreenSwitcher. Any other id selects by
			// volume: 7 gives ScreenOneHost, 5 or 6 give ScreenTwoHost, and 0 to 4 or anything
			// else give SecondaryNavigator. Classes are compared by simple name.
			dispatch: switch (paramProgramInfo.getId()) {
			default:
				int i = paramProgramInfo.getSettings().getVolume();
				switch (i) {
				default:
					if ((currentClass != null) && (currentClass.getSimpleName().equals(SecondaryNavigator.class.getSimpleName()))) {
						((BaseTunerFragment) findFragment(i)).onInfoChanged(paramProgramInfo);
						break dispatch;
					}
					currentClass = SecondaryNavigator.class;
					break;
				case 7:
					if ((currentClass != null) && (currentClass.getSimpleName().equals(ScreenOneHost.class.getSimpleName()))) {
						((BaseTunerFragment) findFragment(i)).onInfoChanged(paramProgramInfo);
						break dispatch;
					}
					currentClass = ScreenOneHost.class;
					break;
				case 5:
				case 6:
					if ((currentClass != null) && (currentClass.getSimpleName().equals(ScreenTwoHost.class.getSimpleName()))) {
						((BaseTunerFragment) findFragment(i)).onInfoChanged(paramProgramInfo);
						break dispatch;
					}
					currentClass = ScreenTwoHost.class;
					break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					if ((currentClass != null) && (currentClass.getSimpleName().equals(SecondaryNavigator.class.getSimpleName()))) {
						((BaseTunerFragment) findFragment(i)).onInfoChanged(paramProgramInfo);
						break dispatch;
					}
					currentClass = SecondaryNavigator.class;
					break;
				}
				Logger.debug(this.tag4, Logger.callerMethodName() + ":" + currentClass.getSimpleName());
				r localFragmentTransaction = q().a();
				// newInstance needs a public no-argument constructor, and its checked exceptions
				// land in the catch below. The simple name is both the tag given here and the key
				// used later to reach the fragment. This info is not passed to the new instance.
				localFragmentTransaction.b(2131230895, (h) currentClass.newInstance(), currentClass.getSimpleName());
				localFragmentTransaction.c();
				break;
			case 14:
				if ((currentClass != null) && (currentClass.getSimpleName().equals(PrimaryNavigator.class.getSimpleName()))) {
					((BaseTunerFragment) q().a(PrimaryNavigator.class.getSimpleName())).onInfoChanged(paramProgramInfo);
				} else {
					currentClass = PrimaryNavigator.class;
					r localr = q().a();
					localr.b(2131230895, (h) currentClass.newInstance(), currentClass.getSimpleName());
					localr.c();
				}
				break;
			case 13:
				if ((currentClass != null) && (currentClass.getSimpleName().equals(ScreenSwitcher.class.getSimpleName()))) {
					((BaseTunerFragment) q().a(ScreenSwitcher.class.getSimpleName())).onInfoChanged(paramProgramInfo);
				} else {
					currentClass = ScreenSwitcher.class;
					Logger.debug(tag4, Logger.callerMethodName() + ":" + currentClass.getSimpleName());
					r localr = q().a();
					localr.b(2131230895, (h) currentClass.newInstance(), currentClass.getSimpleName());
					localr.c();
				}
				break;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Forwards only when t() is true. It also covers currentClass still being null and a current
	 * fragment that is not a BaseTunerFragment.
	 */
	private void dispatchKeyInfo(ValueArray paramKeyInfoList) {
		try {
			if (t())
				((BaseTunerFragment) q().a(this.currentClass.getSimpleName())).onKeyInfoChanged(paramKeyInfoList);
		} catch (NullPointerException localNullPointerException) {
			localNullPointerException.printStackTrace();
		} catch (ClassCastException localClassCastException) {
			localClassCastException.printStackTrace();
		}
	}

	/**
	 * Uses the same volume grouping as dispatchInfo, and any value other than 0 to 7 gives null.
	 */
	private h findFragment(int paramInt) {
		switch (paramInt) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return q().a(SecondaryNavigator.class.getSimpleName());
		case 7:
			return q().a(ScreenOneHost.class.getSimpleName());
		case 5:
		case 6:
			return q().a(ScreenTwoHost.class.getSimpleName());
		}
		return null;
	}

	@Override
	public View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = x();
		if (localView == null)
			localView = paramLayoutInflater.inflate(2131361886, paramViewGroup, false);
		return localView;
	}

	@Override
	public TandemServiceConnection getController() {
		return getServiceConnection();
	}

	@Override
	public void setTargetClass(Class<?> paramClass) {
		super.setTargetClass(paramClass);
		try {
			TextView label = (TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView()
					.findViewById(2131230896);
			if (this.targetClass.equals(ScreenTwoHost.class))
				label.setText(2131558461);
			else if (this.targetClass.equals(ScreenOneHost.class))
				label.setText(2131558429);
			else {
				label.setText(2131558612);
			}
		} catch (NullPointerException localNullPointerException) {
		}
	}

	@Override
	public void onServiceReady() {
		Logger.debug(tag4, Logger.callerMethodName());
		TandemServiceConnection localTandemServiceConnection = getServiceConnection();
		localTandemServiceConnection.getSettingsHost().addListener(this.listener);
		try {
			dispatchInfo(localTandemServiceConnection.getSettingsHost().getSource());
		} catch (NullPointerException localObject) {
		}
	}

	@Override
	public void y() {
		super.y();
		Logger.info(this.tag4, Thread.currentThread().getStackTrace()[2].getMethodName());
		try {
			TextView label = (TextView) ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView()
					.findViewById(2131230896);
			if (targetClass.equals(ScreenTwoHost.class))
				label.setText(2131558461);
			else if (targetClass.equals(ScreenOneHost.class))
				label.setText(2131558429);
			else
				label.setText(2131558612);
		} catch (NullPointerException localNullPointerException) {
		}
	}

	@Override
	public void z() {
		Logger.info(this.tag4, Thread.currentThread().getStackTrace()[2].getMethodName());
		TandemServiceConnection localTandemServiceConnection = getServiceConnection();
		try {
			// Removing the listener when the connection or host is absent is tolerated.
			localTandemServiceConnection.getSettingsHost().removeListener(this.listener);
		} catch (NullPointerException localNullPointerException) {
		}
		super.z();
	}
}
