/*
 * A switch preference where turning on needs confirmation in the dialog from
 * MultiLineDialogPreference, while turning off happens directly. A tap while the persisted value
 * is true sets it to false; a tap while it is false opens the dialog. The positive button sets
 * true, and the negative button or a close without a positive result sets false. setChecked
 * persists the value and notifies dependents on changes, and the summary switches between two
 * strings read from styled attributes.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ToggleSwitch;

public class TandemDialogSwitchPreference extends MultiLineDialogPreference 
{
    /**
     * A single listener is reused across every bind of the switch widget.
     */
    private final CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
    private String summaryOn = "";
    private String summaryOff = "";
    
    boolean checked;
    /**
     * Makes the first setChecked call persist even when the value matches the field default of
     * false.
     */
    private boolean initialized;
    
   
    public TandemDialogSwitchPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initFromAttributes(context,attrs);
    }

    public TandemDialogSwitchPreference(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context,attrs, defStyle);
   		initFromAttributes(context,attrs);
    }
    
    private void initFromAttributes(Context context, AttributeSet attrs) 
    {
        // Index 1 is read as the "on" summary and index 0 as the "off" summary; a missing value
        // becomes an empty string.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxPrefSummaryArr);
        summaryOn = a.getString(1);
        if (summaryOn == null) {
            summaryOn = "";
        }

        summaryOff = a.getString(0);

        if (summaryOff == null) {
            summaryOff = "";
        }
        
        // The first summary comes from the persisted value, defaulting to off when nothing has
        // been stored.
        if(this.getPersistedBoolean(false)) {
            this.setSummary(summaryOn);
        }
        else{
            this.setSummary(summaryOff);
        }

        a.recycle();
    }

    public void setChecked(boolean checked) 
    {
        boolean changed = this.checked != checked;

        // Persists on any change and on the first call. Dependency and change notifications fire
        // only when the value really changes.
        if (changed || !initialized) {
            this.checked = checked;
            this.initialized = true;

            persistBoolean(checked);

            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    public boolean isChecked() 
    {
        return checked;
    }

    @Override
    protected void onBindView(View view) 
    {
        super.onBindView(view);
        View checkableView = view.findViewById(R.id.switchPref);
        // The widget class depends on the platform level: ToggleSwitch below Ice Cream Sandwich,
        // Switch from it on.
        if (checkableView != null && (checkableView instanceof Checkable)) {
        	boolean checked = isChecked();
            ((Checkable)checkableView).setChecked(checked);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (checkableView instanceof ToggleSwitch) {
                    ToggleSwitch switchView = (ToggleSwitch) checkableView;
                    switchView.setOnCheckedChangeListener(checkedChangeListener);
                }
            } else {
                if (checkableView instanceof Switch) {
                    Switch switchView = (Switch) checkableView;
                    switchView.setOnCheckedChangeListener(checkedChangeListener);
                }
                
            }
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener 
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only a toggle that disagrees with the persisted value is handled as a tap; a value
            // that already matches is ignored.
            if (isChecked != getPersistedBoolean(false)) {
                // handle the toggle like a click on the preference
            	TandemDialogSwitchPreference.this.onClick();
            }           
        }

    }
    
    @Override
    protected void onClick() 
    {

        // Turning off needs no dialog; turning on goes through super.onClick, which opens the
        // dialog.
        if(getPersistedBoolean(false))
        {
            setChecked(false);
            this.setSummary(summaryOff);
        }
        else
        {
            super.onClick();
        }
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // Positive confirms the switch-on. Negative sends the change notifications again even
        // though setChecked already did so on a change.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            setChecked(true);            
            this.setSummary(summaryOn);
        } 
        else
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            setChecked(false);
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
            this.setSummary(summaryOff);
        }

        super.onClick(dialog, which);
    }

    @Override 
    protected View onCreateView(ViewGroup parent) {
         ViewGroup view = (ViewGroup)super.onCreateView(parent);
         if(this.checked) {
             this.setSummary(summaryOn);
         } else {
             this.setSummary(summaryOff);
         }
         
         return view;
     }
    
    @Override 
    protected void onDialogClosed(boolean positiveResult) {
         // Any close without a positive result leaves the preference off, including dismissal by
         // back or touching outside.
         if(!positiveResult)
        {
             setChecked(false);
             notifyDependencyChange(shouldDisableDependents());
             notifyChanged();
             this.setSummary(summaryOff);
         }
         super.onDialogClosed(positiveResult);
     }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }
    
    @Override 
    protected Object onGetDefaultValue(TypedArray a, int index) {
         // The default value is read as a boolean, false when absent.
         return a.getBoolean(index, false);
     }

     @Override 
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
         // On restore, the persisted value wins and the current field is used as the fallback;
         // otherwise the declared default is applied.
         setChecked(restoreValue ? this.getPersistedBoolean(checked) : (Boolean) defaultValue);
     }
}
