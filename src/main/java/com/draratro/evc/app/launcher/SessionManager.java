/*
 * Holds one process-wide ShortcutInfo as the current session and derives a small state code from
 * it.
 */
package com.draratro.evc.app.launcher;

import com.draratro.evc.app.launcher.util.Logger;

public class SessionManager {

	private static SessionManager instance = null;
	private ShortcutInfo session = null;
	private String tag = this.getClass().getSimpleName();

	/**
	 * Creates the instance on the first call and returns that same one afterward.
	 */
	public static SessionManager getInstance() {
		
		if (null == instance) {
			instance = new SessionManager();
		}

		return instance;
	}
	
	public void setSession(ShortcutInfo session) {
		
		// getLabel on a null session throws NullPointerException, which is caught so that null can
		// still be stored; getSession does the same.
		try {
			Logger.debug(this.tag, Logger.callerMethodName() + " " + session.getLabel());
		} catch (NullPointerException e) {
		}
		
		this.session = session;
	}

	public ShortcutInfo getSession() {

		try {
			Logger.debug(this.tag, Logger.callerMethodName() + " " + session.getLabel());
		} catch (NullPointerException e) {
		}

		return this.session;
	}
	
	public int getState() {
		
		int state = 0;
		
		// Only an icon type of 9 gives a nonzero state. The flags are checked in order, so a
		// session with both the navigate and media flags gives 1, and one with no flag set gives
		// 0.
		if (null == session) {
			state = 0;
		} else if (9 != session.getIconType()) {
			state = 0;
		} else if (session.hasNavigateFlag()) {
			state = 1;
		} else if (session.hasSearchFlag()) {
			state = 2;
		} else if (session.hasMediaFlag()) {
			state = 3;
		} else if (session.hasContactsFlag()) {
			state = 4;
		}
		
		return state;
	}
}
