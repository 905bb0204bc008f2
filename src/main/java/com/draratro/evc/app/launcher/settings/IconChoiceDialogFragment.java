package com.draratro.evc.app.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.draratro.evc.app.launcher.R;
import com.draratro.evc.app.launcher.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single-choice dialog whose rows may carry an icon. The chosen position goes to the listener,
 * then b() is posted.
 */
public class IconChoiceDialogFragment extends android.support.v4.a.g {

    // listener for item selection.
    private OnChoiceSelectedListener listener = null;

    /**
     * Used for internal logging.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * This method is called when this fragment is attached to the activity.
     * @param activity the instance of target Activity.
     */
    @Override
    public void a(Activity activity) {
        super.a(activity);
        // The activity is tried first, then m(). If neither implements the listener, it stays null
        // and a selection only posts b().
        try {
            this.listener = (OnChoiceSelectedListener) activity;
        } catch (ClassCastException e) {
            // if this dialog fragment is running as the nested fragment, retry casting to OnChoiceSelectedListener.
            try {
                this.listener = (OnChoiceSelectedListener) m();
            } catch (ClassCastException e2) {
            } catch (NullPointerException e3) {
                // m() may return null
            }
        }
    }

    /**
     * This method is called to create an AlertDialog
     * @param savedInstanceState the bundle instance for restoring the state
     * @return a Dialog instance created.
     * <note>
     * This method overrides the one of android.support.v4.a.g.
     * </note>
     * <note>
     * The data to the dialog must be stored in the bundle in k()
     * with the following keys:
     * - RESOURCE : Resource for title
     * - PRESET : Presets for the Choice Dialog Box
     * </note>
     */
    @Override
    public Dialog c(Bundle savedInstanceState) {
        ArrayList<String> preset1 = new ArrayList<String>();
        Logger.debug(tag, Thread.currentThread().getStackTrace()[2].getMethodName());
        // Get input data
        ArrayList<String> stringList = k().getStringArrayList("PRESET");
        ArrayList<Integer> iconList = k().getIntegerArrayList("ICON_RES_LIST");
        int index = k().getInt("INDEX", 0);
        int resource = k().getInt("RESOURCE", 0);
        int itemLayout = k().getInt("LAYOUT_RESOURCE", 0);
        preset1.addAll(stringList);
        AlertDialog.Builder alert = new AlertDialog.Builder(n());
        
        // A missing or non-positive LAYOUT_RESOURCE falls back to the platform single-choice
        // layout.
        if (itemLayout <= 0) {
            itemLayout = android.R.layout.select_dialog_singlechoice;
        }
        ArrayList<ChoiceItem> choiceItems = new ArrayList<ChoiceItem>();
        for (int i = 0; i < stringList.size(); i++) {
            ChoiceItem item = new ChoiceItem();
            item.text = stringList.get(i);
            if (null != iconList) {
                item.iconRes = iconList.get(i);
            } else {
                // -1 marks a row without an icon; getView() then clears the image.
                item.iconRes = -1;
            }
            choiceItems.add(item);
        }
        IconChoiceAdapter adapter = new IconChoiceAdapter(n().getApplicationContext(), itemLayout, choiceItems);
        alert.setSingleChoiceItems(adapter,
                                   index,
                                   new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onItemSelected(which);
                }
                // b() is posted rather than called inline, so it runs after this click callback
                // has returned.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        b();
                    }
                    
                }); 
            }
        });
        alert.setCancelable(true);
        // The dialog icon is set only below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            alert.setIcon(R.drawable.app_icon);
        }

        AlertDialog dialog = alert.create();
        dialog.setTitle(resource);
        return dialog;
    }

    /**
     * This method is called to detach the event handler
     * before the fragment is killed.
     */
    @Override
    public void e() {
        // The listener is dropped here so later selections reach nobody.
        this.listener = null;
        super.e();
    }

    /**
     * Dismisses the dialog.
     */
    @Override
    public void z() {
        super.z();
        b();
    }

    class IconChoiceAdapter extends ArrayAdapter<ChoiceItem> {

        private int layoutRes;

        /**
         * Keyed by the resource id as a string, so each icon is loaded and sized once per adapter.
         * Rows with the same id share one Drawable.
         */
        HashMap<String, Drawable> drawableCache;

        public IconChoiceAdapter(Context context, int layout, ArrayList<ChoiceItem> items) {
            super(context, layout, items);
            this.layoutRes = layout;
            this.drawableCache = new HashMap<String, Drawable>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (null == view) {
                view = IconChoiceDialogFragment.this.n().getLayoutInflater().inflate(layoutRes, null);
            }

            // The row layout must contain a CheckedTextView with id text1.
            CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);
            tv.setText(this.getItem(position).text);
            if (-1 != this.getItem(position).iconRes) {
                int iconRes = this.getItem(position).iconRes;
                Drawable drawable =
                        this.drawableCache.get(Integer.toString(iconRes));
                if (drawable == null) {
                    drawable = IconChoiceDialogFragment.this.o().getDrawable(iconRes);
                    drawable.setBounds(0, 0, 
                            IconChoiceDialogFragment.this.o().getDimensionPixelSize(R.dimen.to_do_icon_width), 
                            IconChoiceDialogFragment.this.o().getDimensionPixelSize(R.dimen.to_do_icon_height));
                    this.drawableCache.put(Integer.toString(iconRes), drawable);
                }
                
                ImageView img = (ImageView) view.findViewById(R.id.to_do_icon);
                // The platform fallback layout has no to_do_icon view, so the image is optional.
                if (img != null) {
                    img.setImageDrawable(drawable);
                }
            } else {
                ImageView img = (ImageView) view.findViewById(R.id.to_do_icon);
                if (img != null) {
                    img.setImageDrawable(null);
                }
            }
            return view;
        }
    }

    public class ChoiceItem {
        String text;
        int iconRes;
    }

    interface OnChoiceSelectedListener {
        void onItemSelected(int id);
    }

}
