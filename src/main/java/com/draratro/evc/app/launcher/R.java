package com.draratro.evc.app.launcher;

public final class R {
    public static final class Styleable {
        public static final int[] AppRemotoPicker = {2130903042, 2130903043, 2130903044, 2130903045, 2130903051,
                2130903054, 2130903055, 2130903056, 2130903057, 2130903059, 2130903060};
        public static final int AppRemotoPicker_ButtonDown = 0;
        public static final int AppRemotoPicker_ButtonHeight = 1;
        public static final int AppRemotoPicker_ButtonUp = 2;
        public static final int AppRemotoPicker_ButtonWidth = 3;
        public static final int AppRemotoPicker_FooterHeight = 4;
        public static final int AppRemotoPicker_HeaderHeight = 5;
        public static final int AppRemotoPicker_ItemBackground = 6;
        public static final int AppRemotoPicker_ItemClip = 7;
        public static final int AppRemotoPicker_ItemHeight = 8;
        public static final int AppRemotoPicker_PageOverScroll = 9;
        public static final int AppRemotoPicker_PageOverScrollSize = 10;

        public static final int[] BalanceFaderControlView = {2130903040, 2130903061, 2130903137};
        public static final int BalanceFaderControlView_BackGroundImageResID = 0;
        public static final int BalanceFaderControlView_PointerResID = 1;
        public static final int BalanceFaderControlView_transformDimension = 2;

        public static final int[] CheckBoxPrefSummaryArr = {2130903063, 2130903064};
        public static final int CheckBoxPrefSummaryArr_SummaryOff = 0;
        public static final int CheckBoxPrefSummaryArr_SummaryOn = 1;

        public static final int[] FontFamily = {2130903090, 2130903091, 2130903092, 2130903093, 2130903094,
                2130903095};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {2130903089, 2130903096, 2130903097};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;

        public static final int[] GBSwitch = {16843044, 16843045, 16843074, 2130903121, 2130903122, 2130903125,
                2130903132, 2130903136};
        public static final int GBSwitch_android_textOff = 1;
        public static final int GBSwitch_android_textOn = 0;
        public static final int GBSwitch_android_thumb = 2;
        public static final int GBSwitch_switchMinWidth = 3;
        public static final int GBSwitch_switchPadding = 4;
        public static final int GBSwitch_switchTextAppearance = 5;
        public static final int GBSwitch_thumbTextPadding = 6;
        public static final int GBSwitch_track = 7;

        public static final int[] GBSwitchPreference = {16843247, 16843248, 16843249, 2130903126, 2130903127};
        public static final int GBSwitchPreference_android_disableDependentsState = 2;
        public static final int GBSwitchPreference_android_summaryOff = 1;
        public static final int GBSwitchPreference_android_summaryOn = 0;
        public static final int GBSwitchPreference_switchTextOff = 3;
        public static final int GBSwitchPreference_switchTextOn = 4;

        public static final int[] GBSwitchTextAppearanceArr = {2130903065, 2130903066, 2130903067, 2130903068};
        public static final int GBSwitchTextAppearanceArr_TextColor = 0;
        public static final int GBSwitchTextAppearanceArr_TextSize = 1;
        public static final int GBSwitchTextAppearanceArr_TextStyle = 2;
        public static final int GBSwitchTextAppearanceArr_TypeFace = 3;

        public static final int[] Slider = {2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903052,
                2130903053, 2130903062};
        public static final int Slider_DrawHeight = 0;
        public static final int Slider_DrawWidth = 1;
        public static final int Slider_DummyEnableTitle = 2;
        public static final int Slider_DummyEnableValue = 3;
        public static final int Slider_Dummydatanum = 4;
        public static final int Slider_HSliderHeight = 5;
        public static final int Slider_HSliderWidth = 6;
        public static final int Slider_SliderGravity = 7;

        public static final int[] TandemTopListView = {2130903051, 2130903054, 2130903059, 2130903060};
        public static final int TandemTopListView_FooterHeight = 0;
        public static final int TandemTopListView_HeaderHeight = 1;
        public static final int TandemTopListView_PageOverScroll = 2;
        public static final int TandemTopListView_PageOverScrollSize = 3;

        public static final int[] TandemlistPreference = {2130903128, 2130903129, 2130903130, 2130903131};
        public static final int TandemlistPreference_tandemlistPreferenceItemlayout = 0;
        public static final int TandemlistPreference_tandemlistPreferenceTextId = 1;
        public static final int TandemlistPreference_tandemlistPreferenceThumbEntryValues = 2;
        public static final int TandemlistPreference_tandemlistPreferenceThumbId = 3;

        public static final int[] TitlePageIndicator = {16842901, 16842904, 16842964, 2130903085, 2130903098,
                2130903099, 2130903100, 2130903101, 2130903102, 2130903103, 2130903107, 2130903117, 2130903118,
                2130903133, 2130903135};
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_clipPadding = 3;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_footerIndicatorHeight = 5;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
        public static final int TitlePageIndicator_footerLineHeight = 8;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_linePosition = 10;
        public static final int TitlePageIndicator_selectedBold = 11;
        public static final int TitlePageIndicator_selectedColor = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;

        public static final int[] bar_setting_value_index = {2130903083, 2130903088, 2130903106, 2130903112,
                2130903113};
        public static final int bar_setting_value_index_bar_bk_id = 0;
        public static final int bar_setting_value_index_display_option = 1;
        public static final int bar_setting_value_index_layout_id = 2;
        public static final int bar_setting_value_index_overlay = 3;
        public static final int bar_setting_value_index_padding_index = 4;

        public static final int[] button_style_attrs_index = {2130903084, 2130903108, 2130903109, 2130903110,
                2130903111, 2130903114, 2130903115};
        public static final int button_style_attrs_index_bk_id = 0;
        public static final int button_style_attrs_index_max_h = 1;
        public static final int button_style_attrs_index_max_w = 2;
        public static final int button_style_attrs_index_min_h = 3;
        public static final int button_style_attrs_index_min_w = 4;
        public static final int button_style_attrs_index_padding_left = 5;
        public static final int button_style_attrs_index_padding_right = 6;
    }

    public static final class raw {
        public static final int ap_am_hp_smart_extras_seting = 2131492864;
        public static final int ap_am_hp_sms = 2131492865;
        public static final int ap_am_hp_sound = 2131492866;
        public static final int ap_am_hp_top = 2131492867;
        public static final int ap_am_hp_usb = 2131492868;
        public static final int ap_am_hp_voice = 2131492869;
        public static final int ap_am_hp_voice_seting = 2131492870;
        public static final int ap_an_gesture_arrow_down_hi = 2131492871;
        public static final int ap_an_gesture_arrow_left_hi = 2131492872;
        public static final int ap_an_gesture_arrow_right_hi = 2131492873;
        public static final int ap_an_gesture_arrow_up_hi = 2131492874;
        public static final int ap_st_startup_icon_phone = 2131492875;
        public static final int ap_st_startup_icon_reciever = 2131492876;
        public static final int tandem_eula_gn = 2131492877;
        public static final int tandem_eula_sony = 2131492878;
        public static final int tandem_help = 2131492879;
        public static final int tandem_tutorial = 2131492880;
    }
}
