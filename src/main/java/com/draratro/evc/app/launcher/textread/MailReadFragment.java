/*
 * Mail variant of MailReadFragment2 that maps the numeric read state onto the next step: subject,
 * body or stop. onReady registers listeners first, and then starts the subject or the body
 * according to the state.
 */
package com.draratro.evc.app.launcher.textread;

import android.widget.Toast;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

public class MailReadFragment extends MailReadFragment2 {

    @Override
    protected void advanceReadState() {
        Logger.debug(TAG, Logger.callerMethodName());
        switch (this.state) {
        case 2:
            readSubject(false);
            break;
        case 7:
            readBody(false);
            break;
        case 5:
            stopReading();
            break;
        }
    }

    @Override
    protected void onReady() {
        this.initListeners();
        this.registerListeners();
        if (this.state == 6) {
            readSubject(false);
        }
        else if (this.state == 4) {
            readBody(false);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

    	// Reading the sender goes ahead only while the app control reports busy; otherwise a long
    	// toast shows the driver message and reading is stopped.
    	if(true==speechManager.getAppControl().isBusy())
    	{
    		readFrom();
    	}
    	else
    	{
            Toast.makeText(getContext(), R.string.driver_unable_support_message, Toast.LENGTH_LONG).show();
            stopReading();
    	}
    }
}
