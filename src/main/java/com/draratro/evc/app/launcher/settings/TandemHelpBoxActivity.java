/*
 * Shows help text in a WebView, read on every resume from a raw HTML resource. Like the settings
 * screen, it registers a launcher event handler with the device manager once the service is ready
 * and removes it in onPause. It reports top-menu foreground and background status, and closes with
 * a result code when a launcher control or mode message arrives.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.ModeMessage;
import com.draratro.evc.app.launcher.OnOffMessage;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.TandemActivity;
import com.draratro.evc.app.launcher.TandemBaseActivity;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class TandemHelpBoxActivity extends TandemBaseActivity {
	/**
	 * The tag is the runtime simple class name, so subclasses log under their own name.
	 */
	private final String tag = this.getClass().getSimpleName();
	
	// Callback of TandemBaseActivity
    @Override
    public void onServiceReady(TandemService service){
		// A null service or device manager raises NullPointerException here, and the handler is
		// then left unregistered.
		try {
			LauncherListener mDevMan = getService().getDeviceManager();
		    mDevMan.setHandler(launcherListener);
            mDevMan.setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_TOP_MENU_FOREGROUND);
		} catch (NullPointerException e) {
			// service or device manager not available
		}
    }
    @Override
    public void onDeviceConnected(Shortcut activeDevice) { };
    @Override
    public void onDisconnected()  { }
    @Override
    public void onConnectError()  { }

    // Launcher notifications forwarded by the device manager
	AppEventHandler launcherListener = new AppEventHandler() {
		
		@Override
		public void process(OnOffMessage launcherControl) {
			if (launcherControl == null){
				Logger.error(tag, "OnReqLauncherControl() LauncherControl instance is NULL.");
			} else {
				switch (launcherControl.getEnabledState()){
				case 0:  { 
	 	             setResult(RESULT_FIRST_USER);
					 finish();
					 break;
				   }
				 default:
					 Logger.error(tag, "OnLauncherControl() Unknown Req Type");
				}
			}
		}

		@Override
		public void process(ModeMessage launcherOnOff) {
			if (launcherOnOff == null){
				Logger.error(tag, "OnReqLauncherOnOff() LauncherOnOff instance is NULL.");

			} else {
				if (1 == launcherOnOff.getMode()){
					Logger.debug(tag, "OnReqLauncherOnOff() Launcher OFF....");
					
	 	             setResult(2);
					finish();
				}
			}
		}
		@Override
		public void process(Intent changeSource) {
			Logger.debug(tag, "OnChangeSource");
			launchInterrupt(changeSource);
		};

	};

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_helpbox);
        // RESULT_CANCELED stays the result unless a launcher message replaces it.
        setResult(Activity.RESULT_CANCELED);
	}

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the menu key is consumed; back and every other key go to super.dispatchKeyEvent.
        switch(event.getKeyCode()){
        case KeyEvent.KEYCODE_MENU: {
            break;
        }
        default:
            return super.dispatchKeyEvent(event);
        }
        return true;
	}    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
      switch (item.getItemId()) {
        
      // action bar up pressed
	  case android.R.id.home:
		  // Both outcomes of shouldUpRecreateTask call finish(), so Up just closes the help
		  // screen.
		  Intent upIntent = new Intent(this, TandemActivity.class);
		  if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			  finish();
		  } else {
			  finish();
		  }
		  return true;
        default:
    	  break;
    	  
      }
      return super.onOptionsItemSelected(item);
    } 
    
    @Override
    protected void onPause() {
    	try {
	    	LauncherListener mDevMan = getService().getDeviceManager();
	    	        
            /*
             * An orientation change also pauses the activity;
             * only report the background state otherwise.
             */
                 
            if ((getChangingConfigurations()&ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
                 // Skipped when the pause comes from an orientation change, since the screen stays
                 // in front.
                 mDevMan.setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_TOP_MENU_BACKGROUND);
            }
	
	    	// Removed on every pause, whether or not the status report above ran.
	    	mDevMan.removeHandler(launcherListener);
        } catch  (NullPointerException e) {
        	// service or device manager not available
        }

    	super.onPause();
    }    

    @Override
    protected void onResume() {
    	super.onResume();
        
        WebView webview = (WebView) findViewById(R.id.webView);

        try (InputStream is = getResources().openRawResource(R.raw.tandem_help)) {
        	// The buffer is sized by available() and filled by a single read call.
        	byte[] buffer = new byte[is.available()];
        	is.read(buffer);
        	// Decodes with the platform default charset, which is UTF-8 on Android and matches the
        	// encoding passed to the WebView.
        	String html = new String(buffer);
        	// The base URL makes relative links and images in the HTML resolve against the app's
        	// raw resources.
        	webview.loadDataWithBaseURL("file:///android_res/raw/", html, "text/html", "UTF-8", null);
        } catch(IOException | Resources.NotFoundException e) {
        	// On failure the WebView keeps whatever it showed before, and only a warning is
        	// logged.
        	Logger.warn(tag, "Failed to load file");
        }
    }

}
