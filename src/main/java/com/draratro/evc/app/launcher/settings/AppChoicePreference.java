/*
 * Lets the user assign one launcher app to the slot named by this preference's key, through a
 * single-choice dialog. Opening the dialog starts AppLoadTask, which refreshes and reads
 * LauncherManager's sub items in the background and then fills AppListAdapter on the UI thread,
 * with a "nothing assigned" row first and the current holder checked. Tapping a row runs
 * applyChoice, which gives the new app this key as its flag label, clears the old holder's labels
 * and sets both apps' visible or hidden state, then adjusts the speaker for the running session.
 * The dialog then closes, and the summary and icon are refreshed from the new assignment.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.evc.app.launcher.LauncherManager;
import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.SessionManager;
import com.draratro.evc.app.launcher.ShortcutInfo;
import com.draratro.evc.app.launcher.util.AudioUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppChoicePreference extends ListPreferenceTitleMultiLine
{
  private AppListAdapter adapter;

  /**
   * Row layout for AppListAdapter; it stays 0 until setItemLayout is called, so it must be set
   * before the dialog is prepared.
   */
  private int itemLayout;

  /**
   * Label, package and icon of the app that holds this key, cached by updateSummary; onAppsLoaded
   * matches both label and package to decide which row to check.
   */
  private String selectedLabel = null;

  private String selectedPackage = null;

  private Drawable selectedIcon = null;

  /**
   * Icon kept for API levels below 11, where onCreateView puts it on the view instead of going
   * through setIcon.
   */
  private Drawable iconDrawable;

  private VoiceLaunchAppSettingsICSActivity activity;

  public AppChoicePreference(Context context)
  {
    super(context);
    // The context must be a VoiceLaunchAppSettingsICSActivity, or this cast throws
    // ClassCastException.
    activity = ((VoiceLaunchAppSettingsICSActivity)context);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    this.updateSummary();
    // From API 26 the hosting activity is finished and restarted with its own intent, with
    // transition animations turned off on both sides, so the whole screen is rebuilt from the new
    // assignments.
    if (Build.VERSION.SDK_INT >= 26) {
        Intent intent = activity.getIntent();
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }
  }

  /**
   * Shows the current holder's label and icon, or the nothing-assigned text and a default call
   * icon when no app holds the key, and caches the holder's details for onAppsLoaded.
   */
  private void updateSummary()
  {
    ShortcutInfo sessionApp = findSelectedApp();
    if (sessionApp == null)
    {
      selectedLabel = null;
      selectedPackage = null;
      selectedIcon = null;
      setSummary(getContext().getString(R.string.voc_nothing_assigned));
      applyIcon(getContext().getResources().getDrawable(R.drawable.akira_icon_call_white));
    }
    else
    {
      selectedLabel = sessionApp.getLabel();
      selectedIcon = sessionApp.getIcon(getContext());
      selectedPackage = sessionApp.getPackageName();
      setSummary(selectedLabel);
      applyIcon(selectedIcon);
    }
  }

  /**
   * Returns the first sub item whose flag labels include this preference's key, or null if none
   * does; an empty list also gives null.
   */
  private ShortcutInfo findSelectedApp()
  {
    ShortcutInfo sessionApp = null;
    ArrayList<ShortcutInfo> subItems = null;
    String flag = getKey();
    LauncherManager launcherManager = LauncherManager.getInstance(getContext());
    subItems = launcherManager.getSubItems();
    for (ShortcutInfo item : subItems)
    {
      if (item.getFlagLabels(getContext()).contains(flag))
      {
        sessionApp = item;
        break;
      }
    }
    return sessionApp;
  }

  /**
   * Gives the app at the dialog position this key as its only flag label, strips every label from
   * the previous holder and hides it, then updates the speaker for the running session.
   */
  private void applyChoice(int position)
  {
    ArrayList<String> labels = new ArrayList<String>();
    labels.add(getKey());
    LauncherManager launcherManager = LauncherManager.getInstance(getContext());

    // unassign old app
    ShortcutInfo oldApp = findSelectedApp();
    // newApp and app are read from the same position, so they refer to the same adapter item.
    ShortcutInfo newApp = adapter.getItem(position);
    ShortcutInfo app = adapter.getItem(position);
    app.setFlagsFromLabels(getContext(),labels);
    if (oldApp != null)
    {
      oldApp.setFlagsFromLabels(getContext(),new ArrayList<String>());
      launcherManager.addHiddenApp(getContext(), oldApp);
    }
    // 0xFF is the icon type of the nothing-assigned row built in onAppsLoaded, so picking that row
    // only clears the old holder.
    if (app.getIconType() != 0xFF) {
      // An app that is not enabled goes through addApp; an enabled one goes through addHiddenApp.
      if (!app.isEnabled()) {
        launcherManager.addApp(getContext(), app);
      } else {
        launcherManager.addHiddenApp(getContext(), app);
      }
    }
    // Speaker rule: when the session is the new app with navigation selected, the speaker is
    // turned on; otherwise it is turned off if the session had navigation selected. Example: the
    // session is the old app with navigation and the new app differs, so needDisableSpeakerOldApp
    // becomes true, the outer else copies it, and disableSpeaker runs.
    ShortcutInfo session = SessionManager.getInstance().getSession();

    boolean needDisableSpeakerOldApp = false;
    boolean needDisableSpeaker = false;

    // To avoid null pointer exception since reassign
    // operation may happen when session app is null
    try {
      if ( session.equals( oldApp ) && session.isSelectedNavigation() ) {
        needDisableSpeakerOldApp = true;
      }
    } catch ( NullPointerException e ) {
    }
    // If the first block threw, this one throws as well, so neither flag is set and the speaker is
    // left as it was.
    try {
      if ( session.equals( newApp ) ) {
        if ( app.isSelectedNavigation() == true ) {
          AudioUtils.enableSpeaker( getContext() );
        } else if ( session.isSelectedNavigation() == true ) {
          needDisableSpeaker = true;
        } else {
          needDisableSpeaker = needDisableSpeakerOldApp;
        }
      } else {
        needDisableSpeaker = needDisableSpeakerOldApp;
      }
    } catch ( NullPointerException e ) {
    }

    if ( needDisableSpeaker == true ) {
      AudioUtils.disableSpeaker( getContext() );
    }
  }

  public void applyIcon(int drawableId)
  {
    // Preference.setIcon exists from API 11; older levels store the drawable so that onCreateView
    // can apply it.
    if (Build.VERSION.SDK_INT >= 11)
    {
      setIcon(drawableId);
    }
    else
    {
      iconDrawable = getContext().getResources().getDrawable(drawableId);
    }
  }

  public void applyIcon(Drawable drawable)
  {
    if (Build.VERSION.SDK_INT >= 11)
    {
      setIcon(drawable);
    }
    else
    {
      iconDrawable = drawable;
    }
  }

  public void setItemLayout(int layout)
  {
    itemLayout = layout;
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    ViewGroup layout = (ViewGroup) super.onCreateView(parent);
    // The summary is refreshed each time the row view is built, so assignments changed elsewhere
    // show up when the list is redrawn.
    updateSummary();

    if (Build.VERSION.SDK_INT < 11)
    {
      ImageView icon = (ImageView) layout.findViewById(android.R.id.icon);
      if (icon != null)
      {
        icon.setImageDrawable(iconDrawable);
      }
    }

    return layout;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state)
  {
    super.onRestoreInstanceState(state);
  }

  @Override
  protected Parcelable onSaveInstanceState()
  {
    return super.onSaveInstanceState();
  }

  @Override
  protected void showDialog(Bundle state)
  {
    super.showDialog(state);
    // Runs after the base class has shown the dialog; the empty view appears while the adapter
    // still has no rows.
    AlertDialog dialog = (AlertDialog) getDialog();

    LayoutInflater inflator = (LayoutInflater) getContext().getSystemService
      (Context.LAYOUT_INFLATER_SERVICE);

    View emptyView = inflator.inflate(R.layout.preference_empty_list_view, null);
    if (dialog != null)
    {
      dialog.getListView().setEmptyView(emptyView);
    }
  }

  /**
   * Loads the app list off the UI thread and fills the adapter when loading ends; because the raw
   * AsyncTask type is used, results are cast back in doInBackground and onPostExecute.
   */
  public class AppLoadTask extends AsyncTask
  {
    private LauncherManager registry = null;

    protected ArrayList<ShortcutInfo> loadApps(Void... unused)
    {
      registry = LauncherManager.getInstance(getContext());

      // refresh the list before reading it
      registry.refresh(getContext());

      ArrayList<ShortcutInfo> subItems = null;
      if (registry != null)
      {
        subItems = registry.getSubItems();
      }

      return subItems;
    }

    protected void onAppsLoaded(ArrayList<ShortcutInfo> subItems)
    {
      // Row for clearing the assignment, always at position 0.
      ShortcutInfo noneItem = new ShortcutInfo(
          getContext().getString(R.string.voc_nothing_assigned),
          "",
          "",
          0xFF);
      adapter.add(noneItem);

      // sort list with names of items for readability
      Collections.sort(subItems, new AppNameComparator());

      // add items to dialog (and find selected)
      int selected = 0;

      // selected starts at 0, the nothing-assigned row, and becomes k + 1 for the item whose
      // package and label both match the cache; the +1 allows for that first row. Example: if the
      // current app sorts third (k = 2), row 3 is checked.
      for (int k = 0; k < subItems.size(); k++)
      {
        ShortcutInfo item = subItems.get(k);
        // With no cached package nothing is assigned, so row 0 stays the checked row.
        if (selectedPackage == null
            || !selectedPackage.equals(item.getPackageName())
            || !selectedLabel.equals(item.getLabel()))
        {

        }
        else
        {
          selected = k + 1;
        }
        adapter.add(item);
      }

      // The dialog may already be gone when loading ends, so the check is set only while it is
      // still present.
      AlertDialog dialog = (AlertDialog) getDialog();
      if (dialog != null)
      {
        dialog.getListView().setItemChecked(selected, true);
        dialog.getListView().setSelection(selected);
      }

      adapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
      return loadApps((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
      onAppsLoaded((ArrayList<ShortcutInfo>) result);
    }

    class AppNameComparator implements Comparator<Object> {

      public AppNameComparator()
      {
      }

      /**
       * Nulls sort after all items; two ShortcutInfo objects are ordered by label ignoring case,
       * and anything else compares equal.
       */
      public int compare(Object object1, Object object2) {

        int retVal = 0;

        if (object1 == null && object2 == null) {
          return retVal;
        }

        if (object1 == null) {
          return 1;
        }

        if (object2 == null) {
          return -1;
        }

        if (object1 instanceof ShortcutInfo) {
          retVal = ((ShortcutInfo) object1).getLabel().compareToIgnoreCase(((ShortcutInfo) object2).getLabel());
        }

        return retVal;
      }
    }
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    // execute runs before adapter is assigned, but onPostExecute is delivered to this same UI
    // thread only after this method returns, so adapter is set by the time onAppsLoaded uses it.
    AppLoadTask task = new AppLoadTask();
    task.execute(new Void[0]);

    adapter = new AppListAdapter(getContext(), itemLayout);

    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        if (getDialog() != null) {
          getDialog().dismiss();
        }
      }
    });

    // A choice takes effect as soon as a row is tapped, so this button has empty text and no
    // listener.
    builder.setPositiveButton("", null);
    // -1 leaves every row unchecked here; onAppsLoaded checks the current holder once the list is
    // filled.
    builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // applyChoice runs before the dismiss, so onDismiss then reads the new assignment when it
        // refreshes the summary.
        applyChoice(which);
        // close the dialog shortly after the choice is applied
        new Handler().postDelayed(new Runnable(){
          @Override
          public void run() {
            if (getDialog() != null) {
              getDialog().dismiss();
            }
          }
        }, 100);
      }
    });
  }

  /**
   * Draws each row with the app's icon and label; the item layout's root must be a RelativeLayout
   * holding an ImageView with android.R.id.icon and a CheckedTextView with android.R.id.text1, or
   * the casts and setters fail.
   */
  private class AppListAdapter extends ArrayAdapter<ShortcutInfo>
  {
    private LayoutInflater inflater;

    private int layoutRes;

    private class ViewHolder
    {
      public ImageView iconView;

      public CheckedTextView labelView;
    }

    public AppListAdapter(Context context, int layout) {
      super(context, layout);
      layoutRes = layout;
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      RelativeLayout view;

      // Each row view is inflated once and then reused; the ViewHolder stored in the tag saves
      // repeated findViewById calls on recycled views.
      if (convertView == null) {
        view = (RelativeLayout) inflater.inflate(layoutRes, parent, false);

        // set up the ViewHolder and store it
        ViewHolder holder = new ViewHolder();
        holder.iconView = (ImageView) view.findViewById(android.R.id.icon);
        holder.labelView = (CheckedTextView) view.findViewById(android.R.id.text1);
        view.setTag(holder);

      } else {
        view = (RelativeLayout) convertView;
      }

      // set data in children
      ViewHolder holder = (ViewHolder) view.getTag();
      ShortcutInfo info = (ShortcutInfo) getItem(position);
      holder.iconView.setImageDrawable(info.getIcon(getContext()));
      holder.labelView.setText(info.getLabel());
      return view;

    }
  }
}
