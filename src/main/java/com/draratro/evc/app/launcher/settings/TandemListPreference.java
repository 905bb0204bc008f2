/*
 * A list preference whose choice dialog can show an icon beside each entry. The constructor reads
 * four resource ids from the TandemlistPreference styleable. When all four are non-zero,
 * onPrepareDialogBuilder builds an EntryAdapter that pairs getEntries() with the drawables of an
 * icon array; otherwise only the parent's dialog setup runs. The summary follows the chosen entry:
 * it is set when the row view is created and again after the dialog closes. When the preference is
 * not persistent, the four ids also travel through SavedState.
 */
package com.draratro.evc.app.launcher.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.draratro.evc.app.launcher.R;

public class TandemListPreference extends ListPreferenceTitleMultiLine {

    /**
     * Resource ids where zero means not configured; any zero makes onPrepareDialogBuilder skip the
     * icon list.
     */
    private int uncheckedIconRes = 0;
    private int checkedIconRes = 0;
    private int iconsArrayRes = 0;
    private int itemLayoutRes = 0;

	/**
	 * Carries the four ids on top of the base state; the Parcel constructor and writeToParcel must
	 * read and write them in the same order.
	 */
	private static class SavedState extends Preference.BaseSavedState {
		int uncheckedIconRes = 0;
		int checkedIconRes = 0;
		int iconsArrayRes = 0;
        int itemLayoutRes = 0;

		public SavedState(Parcel source) {
			super(source);
			uncheckedIconRes = source.readInt();
			checkedIconRes = source.readInt();
			iconsArrayRes = source.readInt();
            itemLayoutRes = source.readInt();
        }

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(uncheckedIconRes);
			dest.writeInt(checkedIconRes);
			dest.writeInt(iconsArrayRes);
            dest.writeInt(itemLayoutRes);
        }

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

    public TandemListPreference(Context context){
        super(context);
    }

    public TandemListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

		// Attributes are read by position in the styleable: 0 item layout, 1 unchecked icon, 2
		// icon array, 3 checked icon; any absent one stays 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TandemlistPreference, 0, 0);
        itemLayoutRes = a.getResourceId(0, 0);
        iconsArrayRes = a.getResourceId(2, 0);
        checkedIconRes = a.getResourceId(3, 0);
		uncheckedIconRes = a.getResourceId(1, 0);
		// The TypedArray goes back to the framework here and must not be read afterwards.
		a.recycle();
	}

    /**
     * Row i gets label entries[i] and drawable i of the icon array, so the row count is the icon
     * array's length and the entries array must be at least that long.
     */
    private EntryAdapter createAdapter() {
        EntryAdapter adapter = new EntryAdapter(getContext(), itemLayoutRes, checkedIconRes, uncheckedIconRes);

        TypedArray icons = getContext().getResources().obtainTypedArray(iconsArrayRes);
        CharSequence[] entries = getEntries();

        for (int i = 0; i < icons.length(); i++) {
            EntryItem item = new EntryItem();
            item.label = entries[i].toString();
            item.icon = icons.getDrawable(i);
            adapter.add(item);
        }

        icons.recycle();

        return adapter;
    }

	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		ViewGroup view = (ViewGroup)super.onCreateView(parent);
		// getEntry() is the label of the current value; with no value chosen yet, the first entry
		// is shown instead.
		if (getEntry() != null) {
			setSummary(getEntry());
		} else {
			CharSequence[] entries = getEntries();
			if (entries != null) {
				setSummary(entries[0]);
			}
		}
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every close, so the summary is refreshed whether or not a new value was picked.
		setSummary(getEntry());
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The icon dialog needs all four ids; with any of them unset, the builder gets only the
        // parent's setup.
        if (itemLayoutRes == 0 || iconsArrayRes == 0
            || checkedIconRes == 0 || uncheckedIconRes == 0) {
            super.onPrepareDialogBuilder(builder);
        } else {
            // custom
            EntryAdapter adapter = createAdapter();

            // The icon adapter is installed as the single-choice list with a listener that does
            // nothing itself, and only then does super.onPrepareDialogBuilder see the builder.
            builder.setSingleChoiceItems(adapter, adapter.getCount(),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            super.onPrepareDialogBuilder(builder);
        }
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact SavedState carries the ids; null or any other state class goes to the
		// parent untouched.
		if ((state == null) || !state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState)state;
		// The parent gets its nested state back first, then the four ids are restored.
		super.onRestoreInstanceState(myState.getSuperState());
		uncheckedIconRes = myState.uncheckedIconRes;
		checkedIconRes = myState.checkedIconRes;
		iconsArrayRes = myState.iconsArrayRes;
        itemLayoutRes = myState.itemLayoutRes;
    }

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		// Reached only when the preference is not persistent; the ids are wrapped around the
		// parent's state.
		SavedState myState = new SavedState(superState);
		myState.uncheckedIconRes = uncheckedIconRes;
		myState.checkedIconRes = checkedIconRes;
		myState.iconsArrayRes = iconsArrayRes;
        myState.itemLayoutRes = itemLayoutRes;
        return myState;
	}

    /**
     * One dialog row: a drawable and its text label.
     */
    private class EntryItem {
        Drawable icon;
        String label;
    }

    /**
     * Inflates layoutRes for each row and binds icon and label through a ViewHolder kept in the
     * row's tag.
     */
    private class EntryAdapter extends ArrayAdapter<EntryItem> {

        private LayoutInflater inflater;
        private int layoutRes;

        private class ViewHolder {
            public ImageView iconView;
            public CheckedTextView titleView;
        }

        public EntryAdapter(Context context, int layout, int checked, int unchecked) {
            super(context, layout);
            layoutRes = layout;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A row is inflated only when no recycled view is offered. Its root must be a
            // TandemCheckedIconTextView holding an ImageView android.R.id.icon and a
            // CheckedTextView android.R.id.text1, or the casts fail.
            if (view == null) {
                view = inflater.inflate(layoutRes, parent, false);
                TandemCheckedIconTextView itemView = (TandemCheckedIconTextView) view;
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
                viewHolder.titleView = (CheckedTextView) itemView.findViewById(android.R.id.text1);
                itemView.setTag(viewHolder);
            }

            // Recycled rows already carry their holder, so only the icon and the text are rebound.
            ViewHolder holder = (ViewHolder) ((TandemCheckedIconTextView) view).getTag();

            EntryItem item = getItem(position);
            holder.iconView.setImageDrawable(item.icon);
            holder.titleView.setText(item.label);
            return view;
        }
    }
}
