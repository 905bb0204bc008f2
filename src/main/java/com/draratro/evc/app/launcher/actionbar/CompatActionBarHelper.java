/*
 * Draws an action bar on platforms without one by requesting the window's custom title feature,
 * installing the actionbar_compat layout in it and filling that layout with views built from the
 * theme and the activity's menu. The activity must forward its lifecycle calls in order: first
 * onCreate, before content is set, so the title feature can be requested. Then comes onPostCreate,
 * which reads theme attributes, builds the home and title views and appends one view per action
 * item. Action items are the ones whose IDs are in hiddenMenuIds; CompatMenuInflater fills that
 * shared set while parsing menu XML, onPrepareOptionsMenu hides those items from the options menu,
 * and invalidateOptionsMenu rebuilds it. CompatActionBarWrapper exposes the built views through
 * the ActionBarCore calls.
 */
package com.draratro.evc.app.launcher.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class that draws an action bar inside the window's custom title area
 * for platforms without a native action bar.
 */
public class CompatActionBarHelper extends ActionBarDelegate {

    /** The action bar wrapper */
    CompatActionBarWrapper actionBarWrapper;
    /** Indicating if the custom view is shown */
    private boolean showCustomView = false;
    /** The ID of custom view */
    private int customNavigationLayoutId = 0;
    /** The padding size for each menu item */
    private int itemPadding = 0;
    /** Hide or show home area */
    private boolean showHome = true;
    private boolean showIcon = true;
    private boolean showLogo = false;
    /**
     * Set from display option bits in onPostCreate.
     */
    private boolean showTitleText = false;
    /** Configuration of "HomeAsUpEnabled" */
    private boolean homeUpEnabled = false;
    /** Overlay style display option */
    private boolean overlayMode = false;
    /** IDs of menu-items that will never be shown on the options-menu */
    protected Set<Integer> hiddenMenuIds = new HashSet<Integer>();
    /** Whether the theme sets windowNoTitle - default is false */
    private boolean windowNoTitle = false;


    /**
     * Simple constructor.
     *
     * @param activity the activity whose action bar is drawn
     */
    protected CompatActionBarHelper(Activity activity) {
        super(activity);
    }


    /**
     * Actually add an item view to the action bar.
     *
     * @param item to be rendered
     * @return always null
     */
    private View addMenuItemView(final MenuItem item) {
        int id = item.getItemId();

        // Nothing is built when no bar view exists in the window, for example when the theme sets
        // windowNoTitle and no custom title was installed.
        ViewGroup actionbar = getActionBarGroup();
        if (actionbar != null) {
            TypedArray a;

            // Resolve the theme's actionButtonStyle to get the item background
            // and sizes
            Resources.Theme theme = activity.getTheme();
            // Lookup in two steps: the first array reads which style resource actionButtonStyle
            // points to, and the second reads that style's attributes. The second array's results
            // follow its order: 0 background, 3 max width, 4 max height, 5 min width, 6 min
            // height.
            a = theme.obtainStyledAttributes(new int[] { AppResources.AttrIds.actionButtonStyle,
                    });
            TypedArray b = theme.obtainStyledAttributes(a.getResourceId(0, 0), new int[] {
                    android.R.attr.background, android.R.attr.paddingLeft,
                    android.R.attr.paddingRight, android.R.attr.maxWidth, android.R.attr.maxHeight,
                    android.R.attr.minWidth, android.R.attr.minHeight,
                    });
            // Defaults apply when the style lacks a value: the platform title_bar drawable for the
            // background, and 48 or 24 for the sizes, which getDimensionPixelSize treats as raw
            // pixels, not dp.
            int indexedItemBg = b.getResourceId(0, android.R.drawable.title_bar);
            int maxWidth = b.getDimensionPixelSize(3, 48);
            int maxHeight = b.getDimensionPixelSize(4, 48);
            int minWidth = b.getDimensionPixelSize(5, 24);
            int minHeight = b.getDimensionPixelSize(6, 24);
            // Both arrays are recycled once the values are copied out, as TypedArray requires.
            b.recycle();
            a.recycle();

            // The home item gets an inflated layout instead of a button, with weight 0 so the
            // weighted title beside it takes the spare width.
            if (id == android.R.id.home) {
                View home = activity.getLayoutInflater().inflate(
                        AppResources.LayoutIds.action_bar_home, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                params.weight = 0.0f;
                home.setLayoutParams(params);
                ImageView icon = (ImageView) home.findViewById((AppResources.ViewIds.home));
                icon.setImageDrawable(item.getIcon());
                // This ID lets buildActionBarViews, setHomeEnabled and getActionBarGroup lookups
                // find the home view later.
                home.setId(AppResources.ViewIds.actionbar_home);

                // always disabled by default
                home.setEnabled(false);

                // homeUpEnabled may have been stored by CompatActionBarWrapper.setHomeEnabled
                // before the bar existed; the stored value only takes effect here, when the home
                // view is built.
                if (homeUpEnabled) {
                    home.findViewById(AppResources.ViewIds.up).setVisibility(View.VISIBLE);
                    home.setEnabled(true);
                }

                home.setBackgroundResource(indexedItemBg);
                // Clicks reach the activity as an options-panel selection, so the activity handles
                // the home item in the same callback as ordinary menu items.
                home.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    }
                });
                actionbar.addView(home, params);
                // onPostCreate reads itemPadding from the theme before it builds any item view, so
                // the theme's padding is the value used here.
                home.setPadding(0, 0, itemPadding, 0);

                // showHome comes from the display options bits read in onPostCreate; GONE removes
                // the home view from the row's layout entirely.
                if (!showHome) {
                    home.setVisibility(View.GONE);
                } else {
                    home.setVisibility(View.VISIBLE);
                    home.findViewById(AppResources.ViewIds.home).setVisibility(View.VISIBLE);
                }
            } else if (item.getItemId() != AppResources.ViewIds.menu_refresh) {
                ImageButton button = new ImageButton(activity, null, AppResources.AttrIds.actionButtonStyle);
                button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
                if (id == AppResources.ViewIds.menu_refresh) {
                    button.setId(AppResources.ViewIds.actionbar_compat_item_refresh);
                }
                button.setImageDrawable(item.getIcon());
                button.setBackgroundResource(indexedItemBg);
                button.setContentDescription(item.getTitle());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    }
                });
                // Added at the end of the bar, so item views follow the title in insertion order;
                // invalidateOptionsMenu relies on them being the last children.
                actionbar.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));

                button.setPadding(itemPadding, 0, itemPadding, 0);
            }

            // The refresh item gets no button, only a small progress bar that starts GONE;
            // setProgressBarIndeterminate finds it by its ID and toggles it.
            if (item.getItemId() == AppResources.ViewIds.menu_refresh) {
                // The refresh progress bar
                ProgressBar prog = new ProgressBar(activity, null,
                        android.R.attr.progressBarStyleSmall);

                int prpSize = maxWidth / 2;

                LinearLayout.LayoutParams prgParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                prgParams.setMargins(4, 0, 4, 0);
                prgParams.gravity = Gravity.CENTER_VERTICAL;
                prog.setLayoutParams(prgParams);
                prog.setVisibility(View.GONE);
                prog.setId(AppResources.ViewIds.actionbar_compat_item_refresh_progress);

                actionbar.addView(prog);
            }
        }

        return null;
    }


    /**
     * Add views that represent the ActionBar. Set up views under the providing
     * compat action bar style. If {@code customNavigationLayoutId} is not equal to
     * zero, {@code showCustomView} is true, and {@code actionbar} is not null,
     * custom view also will be inflated under the actionbar.
     */
    private void buildActionBarViews() {
        // Adds, in child order, the home view, then the title, then optionally the custom
        // navigation view, so the menu item views that onPostCreate appends afterwards come after
        // all of them.
        ViewGroup actionbar = getActionBarGroup();
        if (actionbar != null) {
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT);
            textParams.weight = 1.0f;

            ActionBarMenu menu = new ActionBarMenu(activity);
            // The home entry is a menu item with android.R.id.home, so a click on it reaches the
            // activity like a real menu item.
            ActionBarMenuItem homeItem = new ActionBarMenuItem(menu, android.R.id.home, 0,
                    this.activity.getString(AppResources.StringIds.actionbarhomestr));

            // Set home image to application icon
            homeItem.setIcon(activity.getApplicationInfo().icon);

            addMenuItemView(homeItem);

            // titleTextStyle is the default style attribute, so the theme decides the title's text
            // appearance.
            TextView titleView = new TextView(activity, null, AppResources.AttrIds.titleTextStyle);

            titleView.setLayoutParams(textParams);
            titleView.setText(this.activity.getTitle());
            titleView.setId(AppResources.ViewIds.actionbar_compat_title);

            // These params replace textParams set just above; wrap-content width with weight 1
            // still lets the title take the leftover space, vertically centred and aligned left.
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleView.getTextSize();
            titleLayoutParams.weight = 1.0f;
            titleLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            titleView.setLayoutParams(titleLayoutParams);

            actionbar.addView(titleView);

            // The custom view replaces home and title only when the display option bit was set and
            // the theme named a layout; if either is missing, the standard home and title stay.
            if (showCustomView && customNavigationLayoutId != 0) {
                actionbar.findViewById(AppResources.ViewIds.actionbar_home).setVisibility(View.GONE);
                actionbar.findViewById(AppResources.ViewIds.actionbar_compat_title).setVisibility(View.GONE);

                // Custom view is shown
                View view = activity.getLayoutInflater().inflate(customNavigationLayoutId, null);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params2.weight = 1.0f;

                view.setLayoutParams(params2);
                view.setId(AppResources.ViewIds.actionbar_customView);

                actionbar.addView(view);
                actionbar.findViewById(AppResources.ViewIds.actionbar_compat_title)
                        .setVisibility(View.GONE);
            }

            // Reapplies showHome after the custom view handling. With showHome true, the home view
            // becomes VISIBLE again even though the custom branch just set it GONE; for example,
            // display options 18 (16|2) end with both the custom view and home shown.
            View view = getActionBarGroup().findViewById(AppResources.ViewIds.actionbar_home);
            if (view != null) {
                if (!showHome) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Obtain the ViewGroup that represents the action bar.
     *
     * @return the action bar
     */
    private ViewGroup getActionBarGroup() {
        // Returns null whenever no view in the window carries this ID, for example before
        // onPostCreate installs the layout.
        return (ViewGroup) this.activity.findViewById(AppResources.ViewIds.actionbar_compat);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public MenuInflater wrapMenuInflater(MenuInflater inflater) {
        // Menus inflated through this wrapper record their action item IDs before the items are
        // built.
        return new CompatMenuInflater(activity, inflater);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocus() {
        // The overlay flag is re-read from the theme into a local variable that shadows the field.
        if (!windowNoTitle) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(
                    new int[] { AppResources.AttrIds.windowActionBarOverlay, });
            boolean overlayMode = a.getBoolean(0, false);
            a.recycle();
            if (overlayMode) {
                // Relies on onPostCreate having moved the content view to index 0, so child 1 of
                // the content's parent is treated as the title area.
                ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content)
                        .getParent();
                ViewGroup controlView = (ViewGroup) viewGroup.getChildAt(1);
                // Get the height
                Rect r = new Rect();
                Point p = new Point();
                int padding = viewGroup.getPaddingTop();
                controlView.getGlobalVisibleRect(r, p);
                viewGroup.getGlobalVisibleRect(r, p);
                controlView.getWindowVisibleDisplayFrame(r);
                View decorView = controlView.getRootView();
                decorView.getGlobalVisibleRect(r);
                // The margin is the negative of the parent's height less its top padding: a height
                // of 800 with padding 25 gives -775, pulling the title area up by 775 pixels.
                int pass1 = -viewGroup.getHeight() + padding;
                ViewGroup.MarginLayoutParams viewParams = ((ViewGroup.MarginLayoutParams) controlView
                        .getLayoutParams());
                viewParams.setMargins(0, pass1, 0, 0);
                // A transparent background lets the content, drawn first, show through the bar
                // laid over it.
                controlView.setBackgroundColor(activity.getResources().getColor(
                        android.R.color.transparent));
                // requestLayout makes the new margin take effect on the next layout pass.
                viewGroup.requestLayout();
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Request a custom title area to hold the action bar
        int[] attr = { android.R.attr.windowNoTitle };
        // The theme's windowNoTitle decides whether a custom title area exists.
        // FEATURE_CUSTOM_TITLE can only be requested before the activity sets its content, so this
        // call must come before setContentView.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(attr);
        windowNoTitle = ta.getBoolean(0, false);
        if (!windowNoTitle) {
            activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // The title view is absent until buildActionBarViews runs, and whenever no bar exists,
        // hence the null check.
        TextView titleView = ((TextView) activity
                .findViewById(AppResources.ViewIds.actionbar_compat_title));
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setProgressBarIndeterminate(boolean indeterminate) {
        // true shows the progress bar added for the refresh item and false hides it; nothing
        // changes if that view was never added.
        View progView = getActionBarGroup().findViewById(
                AppResources.ViewIds.actionbar_compat_item_refresh_progress);
        if (progView != null) {
            if (indeterminate) {
                progView.setVisibility(View.VISIBLE);
            } else {
                progView.setVisibility(View.GONE);
            }
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hide menu items that are shown on the action bar instead
        for (Integer removingItemId : hiddenMenuIds) {
            // Items are hidden rather than removed, so they stay in the menu; IDs that are not in
            // this menu are skipped.
            if (menu.findItem(removingItemId) != null) {
                menu.findItem(removingItemId).setVisible(false);
            }
        }

        // size() counts hidden items too, so this returns true whenever the menu has any item,
        // even if every item was hidden above.
        return menu.size() != 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ActionBarCore getActionBarImpl() {
        // Created on first request and reused afterwards, so every caller shares one wrapper.
        if (actionBarWrapper == null) {
            actionBarWrapper = new CompatActionBarWrapper(this);
        }

        return actionBarWrapper;
    }


    /**
     * Retrieve custom styles defined in the theme and build the action bar.
     *
     * {@inheritDoc}
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Resources.Theme theme = activity.getTheme();
        int[] attr = { android.R.attr.windowNoTitle };
        TypedArray ta = theme.obtainStyledAttributes(attr);
        windowNoTitle = ta.getBoolean(0, false);

        // Result indices follow this array: 0 background, 1 item padding, 2 custom layout, 3
        // overlay, 4 display options. Absent values default to 0 or false, so a missing
        // displayOptions leaves showHome true and the custom view off.
        TypedArray a = theme.obtainStyledAttributes(
                new int[] { AppResources.AttrIds.actionBarBackground, AppResources.AttrIds.itemPadding,
                            AppResources.AttrIds.customNavigationLayout, AppResources.AttrIds.windowActionBarOverlay,
                            AppResources.AttrIds.displayOptions,
                });
        int actionbarBackground = a.getResourceId(0, 0);
        itemPadding = a.getDimensionPixelSize(1, 0);
        customNavigationLayoutId = a.getResourceId(2, 0);
        overlayMode = a.getBoolean(3, false);
        int displayOption = a.getInt(4, 0);

        // Modify the title and overlay view
        if (!windowNoTitle) {
            if (overlayMode) {
                // Move the content view to the back so the title area is
                // drawn over it
                View controlView = activity.findViewById(android.R.id.content);

                ViewGroup viewGroup = (ViewGroup) controlView.getParent();

                // Removing the content and re-adding it at index 0 makes it the first child, so it
                // is drawn before, and therefore under, the title area.
                viewGroup.removeView(controlView);
                viewGroup.addView(controlView, 0);

                // Make the title area transparent
                ViewGroup controlView2 = (ViewGroup) viewGroup.getChildAt(1);
                controlView2.setBackgroundColor(activity.getResources().getColor(
                        android.R.color.transparent));
            }

            // Display options are tested bit by bit: 16 turns the custom view on, 2 shows home, 32
            // hides home and sets showTitleText.
            if (16 == (displayOption & 16)) {
                // The custom view display option is set
                showCustomView = true;
            }

            if (2 == (displayOption & 2)) {
                showHome = true;
                showTitleText = false;
            }

            // This bit is checked after bit 2, so it wins when both are set: 34 (32|2) ends with
            // showHome false.
            if (32 == ( displayOption & 32)) {
                showHome = false;
                showTitleText = true;
            }

            // Add the view to the window
            activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    AppResources.LayoutIds.actionbar_compat);

            // Re-setup the layout whenever the action bar is laid out again
            ActionBarCompatLinearLayout actionbar = (ActionBarCompatLinearLayout) getActionBarGroup();

            // Null here means the custom title holds no bar view, so the listener and the
            // background are skipped.
            if (actionbar != null) {
                ActionBarCompatLinearLayout.OnSizeChangeListener scl = new ActionBarCompatLinearLayout.OnSizeChangeListener() {

                    @Override
                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                    }


                    @Override
                    public void onLayout(boolean changed, int l, int t, int r, int b) {
                        // Force redraw with re-setup of the decorView if we need to for
                        // positioning
                        if (changed && Build.VERSION.SDK_INT < 11) {
                            // Only a changed layout on platforms below API level 11 re-runs
                            // onWindowFocus, which recomputes the overlay margin from the
                            // container's new height.
                            onWindowFocus();
                        }
                    }

                };

                actionbar.setOnSizeChangeListener(scl);

                // A resource ID of 0 means the theme named no background, so the layout's own
                // background stays.
                if (actionbarBackground != 0) {
                    actionbar.setBackgroundResource(actionbarBackground);
                }
            }

            // Home and title must be added before the item views below, because
            // invalidateOptionsMenu removes children from the end.
            buildActionBarViews();

            // Now add the initial items
            // Adding only items of 'showAsAction' in the MenuItem xml
            ActionBarMenu menu = new ActionBarMenu(activity);
            // Runs the activity's menu callbacks on a separate menu. If the activity inflates
            // through wrapMenuInflater, hiddenMenuIds fills with its action item IDs during this
            // call.
            this.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            this.activity.onPrepareOptionsMenu(menu);
            // Add the item for the refresh progress
            menu
                    .add(Menu.NONE, AppResources.ViewIds.menu_refresh, Menu.NONE,
                            "");
            // The refresh item is added after the activity's callbacks and is always marked as an
            // action item, so every built bar gets its progress view.
            hiddenMenuIds.add(AppResources.ViewIds.menu_refresh);

            // Only items whose IDs are in hiddenMenuIds get views, in menu order; the rest stay in
            // the options menu.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (hiddenMenuIds.contains(item.getItemId())) {
                    addMenuItemView(item);
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateOptionsMenu() {
        // size is used as the number of item views at the end of the bar to remove, so it must be
        // read before the set is cleared below.
        int size = hiddenMenuIds.size();

        // Rebuild the menu from scratch instead of matching the old items,
        // since the caller may add and remove items in any order.

        // In order for hidden items to not stay hidden, we need to clear the
        // current set of hidden items
        hiddenMenuIds.clear();

        // Now recreate the menu by creating a new menu, calling all the methods
        // that would be called on a menu-button press
        ActionBarMenu menu = new ActionBarMenu(activity);
        this.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        this.activity.onPrepareOptionsMenu(menu);
        // Make sure the refresh is part of the menu
        menu.add(Menu.NONE, AppResources.ViewIds.menu_refresh, Menu.NONE,
                "");
        hiddenMenuIds.add(AppResources.ViewIds.menu_refresh);

        ViewGroup actionbar = getActionBarGroup();

        // Remove the last views, one for each previously hidden item id,
        // then add the views for the new menu
        if (actionbar != null) {
            // With 8 children and 3 recorded IDs, startIndex is 5 and indices 5 to 7 are removed,
            // leaving home, title and any custom view in place.
            int startIndex = actionbar.getChildCount() - size;
            if (size > 0) {
                actionbar.removeViews(startIndex, size);
            }

            // The new item views are appended where the removed ones were, through the same
            // addMenuItemView path as the first build.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (hiddenMenuIds.contains(item.getItemId())) {
                    addMenuItemView(item);
                }
            }
        }
    }

    /**
     * Implementation of {@link ActionBarCore} backed by the views of the
     * compat action bar.
     */
    class CompatActionBarWrapper extends ActionBarCore {
        private int mode = ActionBar.NAVIGATION_MODE_STANDARD;
        private String label = "";

        HashMap<String, Object> extras = new HashMap<String, Object>();

        /**
         * The helper whose bar views this wrapper acts on; each call looks the bar up again, so
         * the wrapper keeps no view references.
         */
        private CompatActionBarHelper compat;

        public CompatActionBarWrapper(CompatActionBarHelper compat) {
            this.compat = compat;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public View getCustomView() {
            // Returns null when the bar is absent or no custom view was inflated.
            return (compat.getActionBarGroup() == null ? null : compat.getActionBarGroup()
                    .findViewById(AppResources.ViewIds.actionbar_customView));
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void setBackgroundColor(int color) {
            compat.getActionBarGroup().setBackgroundColor(color);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void setBackgroundDrawable(Drawable background) {
            compat.getActionBarGroup().setBackgroundDrawable(background);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void setHomeEnabled(boolean state) {
            // With the bar built, this shows or hides the up indicator and enables or disables
            // clicks on the home view.
            View actionbar = compat.getActionBarGroup();
            if (actionbar != null) {
                View homeButton = actionbar.findViewById(AppResources.ViewIds.actionbar_home);
                View upButton = homeButton.findViewById(AppResources.ViewIds.up);

                if (state) {
                    upButton.setVisibility(View.VISIBLE);
                    homeButton.setEnabled(true);
                } else {
                    upButton.setVisibility(View.INVISIBLE);
                    homeButton.setEnabled(false);
                }
            } else {
                // Remember the setting until the action bar views exist
                if (state) {
                    // Without the bar, the value is only stored; addMenuItemView applies it when
                    // the home view is built.
                    CompatActionBarHelper.this.homeUpEnabled = true;
                } else {
                    CompatActionBarHelper.this.homeUpEnabled = false;
                }
            }
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void show() {
            // show and hide act on the parent of the bar group, so the whole title container
            // moves.
            View actionbar = (View) compat.getActionBarGroup().getParent();
            // If the container is already visible, no animation runs.
            if (actionbar.getVisibility() == View.VISIBLE) {
                // Already visible
                actionbar.setVisibility(View.VISIBLE);
            } else {
                // Start animation

                Animation slideUp = AnimationUtils.loadAnimation(CompatActionBarHelper.this.activity,
                        AppResources.AnimIds.slide_in_from_top);
                slideUp.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }


                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }


                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The container becomes VISIBLE only once the slide-in animation ends.
                        View actionbar = (View) compat.getActionBarGroup().getParent();
                        actionbar.setVisibility(View.VISIBLE);
                    }
                });
                actionbar.startAnimation(slideUp);
            }
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void hide() {
            // hide views
            View actionbar = (View) compat.getActionBarGroup().getParent();
            // If the container is already GONE, nothing happens. Otherwise the slide-out runs and
            // GONE is set only when it ends, so isShowing stays true while it plays.
            if (actionbar.getVisibility() == View.GONE) {
                // Do nothing
            } else {
                // Start animation
                Animation slideUp = AnimationUtils.loadAnimation(CompatActionBarHelper.this.activity,
                        AppResources.AnimIds.slide_out_to_top);
                slideUp.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }


                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }


                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View actionbar = (View) compat.getActionBarGroup().getParent();
                        actionbar.setVisibility(View.GONE);
                    }
                });
                actionbar.startAnimation(slideUp);
            }
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isShowing() {
            View actionbar = (View) compat.getActionBarGroup().getParent();
            // isShown also requires every ancestor to be visible and the view to be attached to a
            // window.
            return actionbar.isShown();
        }
    }

    /*
     * Option Menu Classes
     */
    private class CompatMenuInflater extends MenuInflater {

        /**
         * The inflater that actually builds the menu items; this subclass only adds ID tracking
         * around it.
         */
        MenuInflater wrapped;


        public CompatMenuInflater(Context context, MenuInflater wrapped) {
            super(context);
            this.wrapped = wrapped;
        }


        /**
         * Use our own parser to track the hidden items.
         *
         * @param menuRes the menu resource
         */
        private void loadHiddenIds(int menuRes) {
            XmlResourceParser parser = null;
            try {
                // Parses, as compiled XML, the same menu resource that the wrapped inflater will
                // read.
                parser = activity.getResources().getXml(menuRes);

                int eventType = parser.getEventType();

                boolean eof = false;

                // Walks the events starting from the current one and advances with next() after
                // each, until END_DOCUMENT. Every item tag counts, including items nested in
                // submenus.
                while (!eof) {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("item") == true) {
                            // Items without an android:id resolve to 0 and are skipped, since they
                            // could not be matched to a menu item later.
                            int id = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android", "id", 0);

                            if (id != 0) {
                                // Check if we are putting this item within
                                // actionBar as determined by the
                                // showAsAction attribute
                                int visibility = parser
                                        .getAttributeIntValue(
                                                "http://schemas.android.com/apk/res/android",
                                                "showAsAction", -1);
                                // showAsAction values 1 and 2 mark action items. An absent
                                // attribute reads as -1, and those items, like any other value,
                                // stay in the options menu.
                                boolean potentialHide = (visibility == 2 || visibility == 1);
                                if (potentialHide) {
                                    // Because this is a set, inflating the same menu again adds
                                    // each ID only once.
                                    hiddenMenuIds.add(id);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        eof = true;
                        break;
                    default: // nop, continue
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Parse and read failures are rethrown as InflateException, with the original
                // exception as the cause.
                throw new InflateException("Error inflating menu XML", e);
            } catch (IOException e) {
                throw new InflateException("Error inflating menu XML", e);
            } finally {
                // The parser is closed in every case, including after an exception.
                if (parser != null) {
                    parser.close();
                }
            }
        }


        /**
         * IDs are recorded before the wrapped inflater runs, so they are already in hiddenMenuIds
         * when onPrepareOptionsMenu hides those items.
         */
        @Override
        public void inflate(int menuRes, Menu menu) {
            // Compat activity, need to hide menu options if we defined
            // them as showAsAction="ifRoom" or "always"
            loadHiddenIds(menuRes);

            // Let the wrapped menu inflater build the menu
            wrapped.inflate(menuRes, menu);
        }
    }
}
