/*
 * Lists launcher shortcut entries and lets the user register or unregister the entries whose icon
 * type is 9 by tapping their rows. When the base class reports the service ready, a background
 * LoadAppListTask refreshes LauncherManager and copies its sub-items into the list that the
 * adapter shows. Each tap starts an AddAppTask or RemoveAppTask in the background and updates the
 * row at once. While the screen is in front, an event handler is registered with the device
 * manager, and the screen reports itself as foreground or background to it. Launcher control or
 * mode messages close the screen with a result code other than the default RESULT_CANCELED.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.evc.app.launcher.AppEventHandler;
import com.draratro.evc.app.launcher.LauncherListener;
import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.ModeMessage;
import com.draratro.evc.app.launcher.OnOffMessage;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.Shortcut;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.TandemActivity;
import com.draratro.evc.app.launcher.TandemBaseActivity;
import com.draratro.evc.app.launcher.TandemService;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is to choose which apps are available to run
 */
public class TandemApplicationSettingActivity extends TandemBaseActivity {
	/**
	 * Logger tag for every log call in this activity and its inner classes.
	 */
	private final String tag = "TandemApplicationSettingActivity";
	
    /**
     * Assigned only inside LoadAppListTask; the list has no rows until that task has run, so
     * clicks and the add/remove tasks see it set.
     */
    private LauncherManager appManager = null;
    private AppListAdapter appListAdapter = null;
    /**
     * Backing list of appListAdapter, recreated empty in onResume and refilled in place by
     * showApps.
     */
    private ArrayList<ShortcutInfo> appList = null;
    
    /**
     * Set to true after back handling and cleared again in onResume.
     */
    boolean backPressed = false; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        // The window feature has to be requested before setContentView, or the request throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	
        }
        setContentView(R.layout.tandem_application_settings);
        ((ListView)findViewById(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, 
                int position, long id) {
                onListItemClick((ListView)parent,view,position,id);
            }
        });
        // RESULT_CANCELED stays the result unless a launcher message replaces it before finish().
        setResult(Activity.RESULT_CANCELED);
	}

    private void setAdapter(ListAdapter adapter){
    	ListView mList =  (ListView)findViewById(android.R.id.list);
    	mList.setAdapter(adapter);
    }
    
    /**
     * Only rows of icon type 9 react to taps. An enabled row is removed. A disabled row is added
     * only while the registered count is below the configured limit. For example, with a limit of
     * 5 and 5 apps already registered, a toast is shown and nothing changes.
     */
    protected void onListItemClick(ListView list, View v, int position, long id) {
    	
    	ShortcutInfo appInfo = appListAdapter.getItem(position);
        if (appInfo == null) {
        	Logger.error(tag, "onListItemClick() CLauncherApplicationInfo is NULL.");
        } else {
	    	if (appInfo.getIconType() == 9){
				if (appInfo.isEnabled()) {
					new RemoveAppTask().execute(appInfo);
				} else {
					int appCount = appManager.getAppCount();
					int limitCount = getResources().getInteger(R.integer.app_registration_num);
					// The return skips the state flip below, so a refused add leaves the row and
					// checkbox untouched.
					if (limitCount <= appCount) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.setting_too_registration), Toast.LENGTH_SHORT).show();		
						return;
					}
					new AddAppTask().execute(appInfo);					
				}
				
				// update UI view
				appInfo.setEnabled(!appInfo.isEnabled());
				// The tag is the ViewHolder stored by AppListAdapter.getView for this row.
				AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder)v.getTag();
				viewHolder.checkBox.setChecked(appInfo.isEnabled());
				// Builds the same label-plus-status text as getSummary, so the row matches what
				// getView draws on the next redraw.
				viewHolder.summary.setText(appInfo.getLabel() + 
						(appInfo.isEnabled() ? getResources().getString(R.string.setting_registered):
											   getResources().getString(R.string.setting_not_registered)));
	    	}
        }
    }

 // Callback of TandemBaseActivity
    @Override
    public void onServiceReady(TandemService service){
		// The list is loaded each time the service becomes ready, not in onCreate.
		new LoadAppListTask().execute();

		TandemService mTandemService = getService();
		if (mTandemService != null) {
			LauncherListener mDevMan = mTandemService.getDeviceManager();
			if (mDevMan != null) {
				// Registered here and removed in onPause, so launcher messages reach this screen
				// only between those two points.
				mDevMan.setHandler(launcherListener);
				mDevMan.setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_APPLICATION_SETTING_FOREGROUND);
			}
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
			// The intent is handed to launchInterrupt from the base class.
			launchInterrupt(changeSource);
		};

	};
	  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
      switch (item.getItemId()) {
        
      // action bar up pressed
	  case android.R.id.home:
		  // Both outcomes of shouldUpRecreateTask call finish(), so Up simply closes this screen
		  // and returns true.
		  Intent upIntent = new Intent(this, TandemActivity.class);
		  upIntent.setAction(Intent.ACTION_VIEW);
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
	public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed by returning true. Back calls onBackPressed only on key up.
        // With no break after it, control continues into the default case, so the event is also
        // passed to super.dispatchKeyEvent.
        switch(event.getKeyCode()){
        case KeyEvent.KEYCODE_MENU: {
            break;
        }
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
        default:
            return super.dispatchKeyEvent(event);
        }
        return true;
	}    
    
	@Override
    public void onBackPressed() {
		super.onBackPressed();
	    backPressed = true;
	}


    @Override
    protected void onPause() {
    	// A null service or device manager raises NullPointerException, which is caught so the
    	// pause still reaches super.onPause().
    	try {
	    	LauncherListener mDevMan = getService().getDeviceManager();
	    	
            /*
             * An orientation change also pauses the activity;
             * only report the background state otherwise.
             */
                 
            if ((getChangingConfigurations()&ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
                 mDevMan.setStatusListener(LauncherListener.AppControlStatus.APP_CONTROL_APPLICATION_SETTING_BACKGROUND);
            }
	
	    	// The handler is removed on every pause, including pauses caused by an orientation
	    	// change.
	    	mDevMan.removeHandler(launcherListener);
        } catch  (NullPointerException e) {
        	// service or device manager not available
        }

    	super.onPause();
    }    

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Relies on the support action bar having a custom view that contains R.id.title.
        View customNav = getSupportActionBar().getCustomView();
        ((TextView)customNav.findViewById(R.id.title)).setText(R.string.setting_application_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The spinner stays visible until showApps hides it after a load.
            setProgressBarIndeterminateVisibility(true);
        } else {
            setIndeterminateProgress(true);
        }
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Each resume starts from an empty list and a new adapter; rows appear only once a
        // LoadAppListTask delivers items through showApps.
        appList = new ArrayList<ShortcutInfo>();
        appListAdapter =  new AppListAdapter(this.getApplicationContext(), 0, appList);
        setAdapter(appListAdapter);

        backPressed = false; 

    }
    
    public class LoadAppListTask extends AsyncTask<Void, Void, ArrayList<ShortcutInfo>> {

	    @Override
	    protected ArrayList<ShortcutInfo> doInBackground(Void... params) {
	    	// Runs on a worker thread; onPostExecute then hands the result to showApps on the main
	    	// thread.
	    	return loadApps();
	    }

	    @Override
	    protected void onPostExecute(ArrayList<ShortcutInfo> result) {
	    	 showApps(result); 
	    }

        protected ArrayList<ShortcutInfo> loadApps() {
        	appManager = LauncherManager.getInstance(getApplicationContext());
        	// refresh runs before getSubItems, so the returned list reflects the current
        	// registration state.
        	appManager.refresh(getApplicationContext());
			return (appManager!=null) ? appManager.getSubItems() : null;
        }
        
        protected void showApps(ArrayList<ShortcutInfo> items) {
        	// Clears the list and refills it in place, so the adapter keeps the same list object;
        	// a null result leaves the list empty.
        	appList.clear();
        	if (items != null) {
        		appList.addAll(items);
        	}
        	// Needed because the list was changed directly instead of through the adapter.
        	appListAdapter.notifyDataSetChanged();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setProgressBarIndeterminateVisibility(false);
            } else {
                setIndeterminateProgress(false);
            }
        }
	  }

    /**
     * Registers one entry off the main thread; only the first argument is used.
     */
    public class AddAppTask extends AsyncTask<ShortcutInfo, Void, Void> {

	    @Override
	    protected Void doInBackground(ShortcutInfo... params) {
	    	return addApp(params);
	    }
	    
        protected Void addApp(ShortcutInfo... items) {
        	// Uses the manager stored by the last LoadAppListTask.
        	appManager.addApp(getApplicationContext(), items[0]);
            return null;
        }
	  }

    /**
     * Unregisters one entry off the main thread; only the first argument is used.
     */
    public class RemoveAppTask extends AsyncTask<ShortcutInfo, Void, Void> {

	    @Override
	    protected Void doInBackground(ShortcutInfo... params) {
	    	return removeApp(params);
	    }
	    
        protected Void removeApp(ShortcutInfo... items) {
           	appManager.removeApp(getApplicationContext(), items[0]);
			return null;
        }
	  }
    
    /**
     * Draws one row per ShortcutInfo from the activity's appList, reusing rows through ViewHolder
     * tags.
     */
    public class AppListAdapter extends ArrayAdapter<ShortcutInfo> {
    	private LayoutInflater inflater = null;
        
		public AppListAdapter(Context context, int textViewShortcutId, List<ShortcutInfo> objects) {
			super(context, textViewShortcutId, objects);
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Types 0 and 3 to 8 get the shared list icon, and type 1 gets the add icon. Any other
		 * type, 9 included, loads the icon of the activity named by the entry's package and class.
		 * If that icon reports zero width or height, the code uses the activity's icon resource
		 * from that app's resources, or the system default icon when the resource id is 0.
		 */
		private Drawable getIcon(ShortcutInfo appInfo) {
	    	Drawable icon = null;
	    	Resources resources = getResources();
	
	    	switch (appInfo.getIconType()) {
	    	case 0:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	case 1:
	    		icon = resources.getDrawable(R.drawable.settings_icon_add);
	    		break;	
	    	case 3:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	case 4:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	case 5:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	case 6:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	case 7:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	case 8:
	    		icon = resources.getDrawable(R.drawable.list_icon_applist_setting);
	    		break;
	    	default:
		        PackageManager pm = getPackageManager();
		        ComponentName componentName = new ComponentName(appInfo.getPackageName(), appInfo.getClassName());
		        ActivityInfo activityInfo = null;
		        try {
		        	activityInfo = pm.getActivityInfo(componentName , 0);
			        icon = activityInfo.loadIcon(pm);
			        // A zero intrinsic size means the loaded drawable cannot be drawn at a usable
			        // size, so the icon is looked up again by resource id.
			        int h = icon.getIntrinsicHeight();
			        int w = icon.getIntrinsicWidth();
			        if (h == 0 || w == 0){
			        	Resources res = pm.getResourcesForApplication(appInfo.getPackageName());
			        	int id = activityInfo.getIconResource();
			        	if (id != 0){
			        		icon = res.getDrawable(id);
			        	} else {
			        		icon = resources.getDrawable(android.R.drawable.sym_def_app_icon);
			        	}
			        }
			        if (icon != null) {
			        	break;
			        }
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
		        // fall back to the application icon, then to the default icon
		        if (activityInfo != null) {
			        icon = activityInfo.applicationInfo.loadIcon(pm);
		        }
		        if (icon == null) {
	        		icon = resources.getDrawable(android.R.drawable.sym_def_app_icon);
		        }
		        break;
	    	}
			return icon;
		}

	    /**
	     * Stored as each row's tag; onListItemClick casts the tag back to this type.
	     */
	    public class ViewHolder {
	        ImageView icon;
	        TextView label;
	        TextView summary;
		    CheckBox checkBox;
	    }
		
		/**
		 * Appends the registered or not-registered string to the label; the two branches together
		 * cover both boolean values.
		 */
		private String getSummary(String label, boolean checked) {
			String summary = null;
	    	if (true== checked) {
	    		summary = label + getResources().getString(R.string.setting_registered);
	    	} else if(false == checked) {
	    		summary = label + getResources().getString(R.string.setting_not_registered);
	    	}
			return summary;
		}
		        
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	// A null convertView means a new row: it is inflated once and its child views are
	    	// cached in a ViewHolder.
	    	if (convertView == null) {
	            convertView = inflater.inflate(R.layout.tandem_application_settings_item, null);
	            holder = new ViewHolder();
	            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
	            holder.label = (TextView)convertView.findViewById(2131230957);
	            holder.summary = (TextView)convertView.findViewById(2131230958);
	            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBoxRegistered);
	            convertView.setTag(holder);   		
	    	} else {
	            holder = (ViewHolder)convertView.getTag();
	    	}
	    	
	        ShortcutInfo appInfo = getItem(position);
	        if (appInfo != null) {
	        	// icon
				if (appInfo.getIconType() != 9){
					holder.checkBox.setVisibility(View.INVISIBLE);
				} else {
					holder.checkBox.setVisibility(View.VISIBLE);
				}
	        	// The icon is hidden first so that a recycled row never keeps the previous row's
	        	// icon when getIcon returns null.
	        	holder.icon.setVisibility(View.GONE);
	        	Drawable icon = getIcon(appInfo);
	        	if (icon != null) {
	            	holder.icon.setImageDrawable(icon);
	            	holder.icon.setVisibility(View.VISIBLE);
	        	}
	        	
	        	// label
	        	
	        	holder.label.setText(appInfo.getLabel());
	        	holder.label.setTextColor(Color.WHITE);
	        	holder.summary.setTextColor(Color.WHITE);
			    // Checkbox and summary are set from isEnabled on every bind, so a recycled row
			    // always shows this entry's state.
			    holder.checkBox.setChecked(appInfo.isEnabled());	        	
			    holder.summary.setText(getSummary(appInfo.getLabel(), appInfo.isEnabled()));
	        }
	        return convertView;
	  }
    }
}
