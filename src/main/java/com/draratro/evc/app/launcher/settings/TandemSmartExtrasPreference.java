package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.ToggleSwitch;

import java.util.List;

public class TandemSmartExtrasPreference extends DialogPreference {

    /**
     * initialized turns true on the first setChecked, so that first call persists even when the
     * value equals the field's default false.
     */
    boolean checked;
	private boolean initialized;
    
    private final CheckedChangeListener changeListener = new CheckedChangeListener();

    /**
     * Lets the preference's change listener veto a toggle: a refused value flips the switch back,
     * and an accepted one goes through setChecked.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton sender, boolean checked) {
            if (!callChangeListener(checked)) {
                sender.setChecked(!checked);
            } else {
                setChecked(checked);
            }
        }
    };

    public TandemSmartExtrasPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Returning true marks the click handled, so the framework does not start the preference's
        // intent itself; onClick below makes that choice instead.
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }

    /**
     * The package counts as installed when the package manager resolves at least one activity for
     * an intent limited to it; a null or empty result counts as not installed.
     */
    private boolean isSmartExtrasInstalled() {
        Intent detector = new Intent();
        detector.setPackage("com.sonyericsson.extras.liveware");

        PackageManager manager = getContext().getPackageManager();
        List<ResolveInfo> launchables = manager.queryIntentActivities(detector, PackageManager.MATCH_DEFAULT_ONLY);

        return (launchables != null) && (launchables.size() != 0);
    }

	public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
		// Persists on a change or on the very first call, but notifies and redraws only on a real
		// change; for example, a first setChecked(false) writes false without notifying.
		if (changed || !initialized) {
			this.checked = checked;
			initialized = true;
			persistBoolean(checked);

            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Re-sends the dependency state and redraws without touching the stored value.
	 */
	public void refreshState() {
		notifyDependencyChange(shouldDisableDependents());
		notifyChanged();
	}

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setMaxLines(100);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine(false);

        View checkableView = view.findViewById(R.id.checkable);
        if (checkableView == null || !(checkableView instanceof Checkable)) {
            return;
        }

        boolean checked = isChecked();
        // The persisted value wins over the field, with the field as the fallback when nothing is
        // stored, so a value written elsewhere shows on the next bind.
        final boolean newChecked = getPersistedBoolean(this.checked);
        if (checked != newChecked) {
            checked = newChecked;
            setChecked(checked);
        }

        ((Checkable) checkableView).setChecked(checked);

        // Below Ice Cream Sandwich only a ToggleSwitch gets the listener, and from then on only a
        // platform Switch; any other Checkable shows the value but is not wired.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (checkableView instanceof ToggleSwitch) {
                final ToggleSwitch switchView = (ToggleSwitch) checkableView;
                switchView.setOnCheckedChangeListener(changeListener);
            }
        }
        else
        {
            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                switchView.setOnCheckedChangeListener(changeListener);
            }
        }

        // Only the switch is enabled or disabled here, so the row itself stays clickable either
        // way.
        if (isSmartExtrasInstalled()) {
            checkableView.setEnabled(true);
        } else {
            checkableView.setEnabled(false);
        }
    }

    @Override
    protected void onClick() {
        // With the package installed, the preference's intent starts instead of the dialog, and
        // nothing happens if no intent is set; without the package, super.onClick opens the
        // dialog.
        if (isSmartExtrasInstalled()) {
            Intent smartExtrasIntent = getIntent();
            if (smartExtrasIntent != null) {
                getContext().startActivity(smartExtrasIntent);
            }
        } else {
            super.onClick();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Uri marketUri = Uri.parse("market://details?id=com.sonyericsson.extras.liveware");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // startActivity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, and setting it works whatever context the preference holds.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(marketIntent);
         }
        super.onClick(dialog, which);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default attribute reads as false.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the stored value is used, with the current field as the fallback; otherwise
        // the XML default is applied.
        setChecked(restoreValue ? getPersistedBoolean(this.checked) : (Boolean) defaultValue);
    }
}
