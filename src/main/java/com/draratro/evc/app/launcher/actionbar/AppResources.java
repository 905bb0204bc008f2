/*
 * Holds integer resource identifiers, grouped by resource kind into nested classes, which
 * CompatActionBarHelper passes to the Android framework. Theme attributes go to
 * obtainStyledAttributes and view constructors, layouts to the inflater and Window.setFeatureInt,
 * view IDs to findViewById and setId, animations to AnimationUtils and strings to getString. The
 * outer class only groups these IDs and holds no state of its own. Every value is a static final
 * int, but some are blank finals assigned in static initializers, and this changes how other
 * classes see them at compile time.
 */
package com.draratro.evc.app.launcher.actionbar;

/**
 * Resource IDs used by the action bar helpers.
 */
public final class AppResources {
    /**
     * Theme attribute IDs. The helper reads them with Theme.obtainStyledAttributes, where each
     * result index follows the position of the ID in the request array. It also passes
     * actionButtonStyle and titleTextStyle as the default style attribute when it constructs the
     * ImageButton items and the title TextView.
     */
    public static final class AttrIds {
        public static final int actinbarheight = 2130903069;
        public static final int actinbarpaddingBottom = 2130903070;
        public static final int actinbarpaddingLeft = 2130903071;
        public static final int actinbarpaddingRight = 2130903072;
        public static final int actinbarpaddingTop = 2130903073;
        public static final int actiobarindeterminateProgressStyle = 2130903074;
        /**
         * Fields declared without an initializer, like this one, are blank finals set in the
         * static block below, so they are not compile-time constants. Other classes read their
         * values at run time instead of inlining the number, and they cannot serve as switch case
         * labels.
         */
        public static final int actionBarBackground;
        public static final int actionBarDivider = 2130903076;
        public static final int actionBarItemBackground = 2130903077;
        public static final int actionBarSize = 2130903078;
        public static final int actionButtonStyle;
        public static final int actionOverflowButtonStyle = 2130903080;
        public static final int actionbarsubtitlestyle = 2130903081;
        public static final int actionbartitlestyle = 2130903082;
        public static final int bar_bk_id = 2130903083;
        public static final int bk_id = 2130903084;
        public static final int customNavigationLayout;
        public static final int displayOptions;
        public static final int display_option = 2130903088;
        public static final int font = 2130903089;
        public static final int fontProviderAuthority = 2130903090;
        public static final int fontProviderCerts = 2130903091;
        public static final int fontProviderFetchStrategy = 2130903092;
        public static final int fontProviderFetchTimeout = 2130903093;
        public static final int fontProviderPackage = 2130903094;
        public static final int fontProviderQuery = 2130903095;
        public static final int fontStyle = 2130903096;
        public static final int fontWeight = 2130903097;
        public static final int homeLayout = 2130903104;
        public static final int itemPadding;
        public static final int layout_id = 2130903106;
        public static final int max_h = 2130903108;
        public static final int max_w = 2130903109;
        public static final int min_h = 2130903110;
        public static final int min_w = 2130903111;
        public static final int overlay = 2130903112;
        public static final int padding_index = 2130903113;
        public static final int padding_left = 2130903114;
        public static final int padding_right = 2130903115;
        public static final int progressBarPadding = 2130903116;
        public static final int subtitleTextStyle = 2130903120;
        public static final int titleTextStyle;
        public static final int windowActionBarOverlay;

        static {
            // Java requires each blank static final above to be assigned exactly once in this
            // block; leaving one out or assigning it twice fails compilation.
            actionBarBackground = 2130903075;
            actionButtonStyle = 2130903079;
            customNavigationLayout = 2130903086;
            displayOptions = 2130903087;
            itemPadding = 2130903105;
            titleTextStyle = 2130903134;
            windowActionBarOverlay = 2130903138;
        }
    }

    /**
     * Layout resource IDs: action_bar_home is inflated for the home button, and actionbar_compat
     * is installed as the window's custom title. If no view with ViewIds.actionbar_compat is found
     * after that layout is installed, the helper builds no bar views.
     */
    public static final class LayoutIds {
        public static final int action_bar_home;
        public static final int actionbar_compat;
        public static final int actionbar_indeterminate_progress = 2131361794;
        public static final int notification_action = 2131361856;
        public static final int notification_action_tombstone = 2131361857;
        public static final int notification_media_action = 2131361858;
        public static final int notification_media_cancel_action = 2131361859;
        public static final int notification_template_big_media = 2131361860;
        public static final int notification_template_big_media_custom = 2131361861;
        public static final int notification_template_big_media_narrow = 2131361862;
        public static final int notification_template_big_media_narrow_custom = 2131361863;
        public static final int notification_template_custom_big = 2131361864;
        public static final int notification_template_icon_group = 2131361865;
        public static final int notification_template_lines_media = 2131361866;
        public static final int notification_template_media = 2131361867;
        public static final int notification_template_media_custom = 2131361868;
        public static final int notification_template_part_chronometer = 2131361869;
        public static final int notification_template_part_time = 2131361870;
        public static final int tab_content = 2131361887;
        public static final int tab_indicator_holo = 2131361888;

        static {
            action_bar_home = 2131361792;
            actionbar_compat = 2131361793;
        }
    }

    /**
     * View IDs used with findViewById and setId. The exception is menu_refresh, which serves as a
     * menu item ID; the item carrying it gets a progress bar with
     * actionbar_compat_item_refresh_progress rather than a button.
     */
    public static final class ViewIds {
        public static final int action0 = 2131230945;
        public static final int action_container = 2131230946;
        public static final int action_divider = 2131230947;
        public static final int action_image = 2131230948;
        public static final int action_text = 2131230949;
        /**
         * The helper finds the bar container by this ID. It assigns the title, custom view, home
         * and progress IDs in this class to views it creates, so later calls can look those views
         * up again.
         */
        public static final int actionbar_compat;
        public static final int actionbar_compat_item_refresh;
        public static final int actionbar_compat_item_refresh_progress;
        public static final int actionbar_compat_title;
        public static final int actionbar_customView;
        public static final int actionbar_home;
        public static final int actions = 2131230956;
        public static final int async = 2131230959;
        public static final int blocking = 2131230960;
        public static final int cancel_action = 2131230962;
        public static final int chronometer = 2131230964;
        public static final int end_padder = 2131230970;
        public static final int forever = 2131230972;
        public static final int home;
        public static final int icon = 2131230978;
        public static final int icon_group = 2131230980;
        public static final int info = 2131230990;
        public static final int italic = 2131230992;
        public static final int line1 = 2131230993;
        public static final int line3 = 2131230994;
        public static final int media_actions = 2131230997;
        public static final int menu_refresh;
        public static final int normal = 2131231003;
        public static final int notification_background = 2131231004;
        public static final int notification_main_column = 2131231005;
        public static final int notification_main_column_container = 2131231006;
        public static final int right_icon = 2131231022;
        public static final int right_side = 2131231023;
        public static final int status_bar_latest_event_content = 2131231036;
        public static final int text = 2131231040;
        public static final int text2 = 2131231041;
        public static final int time = 2131231042;
        public static final int title = 2131231043;
        /**
         * up and home are looked up inside the inflated action_bar_home layout: home receives the
         * item's icon, and up is made visible when home-as-up is enabled.
         */
        public static final int up;
        public static final int wrap_content = 2131231050;

        static {
            actionbar_compat = 2131230950;
            actionbar_compat_item_refresh = 2131230951;
            actionbar_compat_item_refresh_progress = 2131230952;
            actionbar_compat_title = 2131230953;
            actionbar_customView = 2131230954;
            actionbar_home = 2131230955;
            home = 2131230975;
            menu_refresh = 2131230998;
            up = 2131231047;
        }
    }

    /**
     * Animations played by the wrapper's show and hide on the whole title container; its
     * visibility changes only when the animation ends.
     */
    public static final class AnimIds {
        public static final int slide_in_from_top;
        public static final int slide_out_to_top;

        static {
            slide_in_from_top = 2130771974;
            slide_out_to_top = 2130771977;
        }
    }

    /**
     * actionbarhomestr becomes the title of the home menu item created in buildActionBarViews.
     */
    public static final class StringIds {
        public static final int action_menu_overflow_description = 2131558658;
        public static final int actionbarhomestr;
        public static final int status_bar_notification_info_overflow = 2131558667;

        static {
            actionbarhomestr = 2131558659;
        }
    }
}
