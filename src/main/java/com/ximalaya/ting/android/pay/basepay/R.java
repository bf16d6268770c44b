package com.ximalaya.ting.android.pay.basepay;

public final class R {
    private R() {}

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968718;
        public static final int font = 2130968767;
        public static final int fontProviderAuthority = 2130968769;
        public static final int fontProviderCerts = 2130968770;
        public static final int fontProviderFetchStrategy = 2130968771;
        public static final int fontProviderFetchTimeout = 2130968772;
        public static final int fontProviderPackage = 2130968773;
        public static final int fontProviderQuery = 2130968774;
        public static final int fontStyle = 2130968775;
        public static final int fontWeight = 2130968776;
        public static final int keylines = 2130968810;
        public static final int layout_anchor = 2130968814;
        public static final int layout_anchorGravity = 2130968815;
        public static final int layout_behavior = 2130968816;
        public static final int layout_dodgeInsetEdges = 2130968860;
        public static final int layout_insetEdge = 2130968869;
        public static final int layout_keyline = 2130968870;
        public static final int statusBarBackground = 2130969019;
        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100079;
        public static final int notification_icon_bg_color = 2131100080;
        public static final int notification_material_background_media_default_color = 2131100081;
        public static final int primary_text_default_material_dark = 2131100099;
        public static final int ripple_material_light = 2131100108;
        public static final int secondary_text_default_material_dark = 2131100120;
        public static final int secondary_text_default_material_light = 2131100121;
        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165310;
        public static final int compat_button_inset_vertical_material = 2131165311;
        public static final int compat_button_padding_horizontal_material = 2131165312;
        public static final int compat_button_padding_vertical_material = 2131165313;
        public static final int compat_control_corner_material = 2131165314;
        public static final int notification_action_icon_size = 2131165513;
        public static final int notification_action_text_size = 2131165514;
        public static final int notification_big_circle_margin = 2131165515;
        public static final int notification_content_margin_start = 2131165516;
        public static final int notification_large_icon_height = 2131165518;
        public static final int notification_large_icon_width = 2131165519;
        public static final int notification_main_column_padding_top = 2131165520;
        public static final int notification_media_narrow_margin = 2131165521;
        public static final int notification_right_icon_size = 2131165522;
        public static final int notification_right_side_padding_top = 2131165523;
        public static final int notification_small_icon_background_padding = 2131165524;
        public static final int notification_small_icon_size_as_large = 2131165525;
        public static final int notification_subtext_size = 2131165526;
        public static final int notification_top_pad = 2131165527;
        public static final int notification_top_pad_large_text = 2131165528;
        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231405;
        public static final int notification_bg = 2131231406;
        public static final int notification_bg_low = 2131231407;
        public static final int notification_bg_low_normal = 2131231408;
        public static final int notification_bg_low_pressed = 2131231409;
        public static final int notification_bg_normal = 2131231410;
        public static final int notification_bg_normal_pressed = 2131231411;
        public static final int notification_icon_background = 2131231414;
        public static final int notification_template_icon_bg = 2131231415;
        public static final int notification_template_icon_low_bg = 2131231416;
        public static final int notification_tile_bg = 2131231417;
        public static final int notify_panel_notification_icon_bg = 2131231450;
        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131361801;
        public static final int action_container = 2131361809;
        public static final int action_divider = 2131361811;
        public static final int action_image = 2131361812;
        public static final int action_text = 2131361819;
        public static final int actions = 2131361820;
        public static final int async = 2131361904;
        public static final int blocking = 2131361957;
        public static final int bottom = 2131361958;
        public static final int cancel_action = 2131361988;
        public static final int chronometer = 2131362008;
        public static final int end = 2131362182;
        public static final int end_padder = 2131362186;
        public static final int forever = 2131362238;
        public static final int icon = 2131362324;
        public static final int icon_group = 2131362327;
        public static final int info = 2131362374;
        public static final int italic = 2131362378;
        public static final int left = 2131362567;
        public static final int line1 = 2131362571;
        public static final int line3 = 2131362572;
        public static final int media_actions = 2131362671;
        public static final int none = 2131362691;
        public static final int normal = 2131362692;
        public static final int notification_background = 2131362693;
        public static final int notification_main_column = 2131362694;
        public static final int notification_main_column_container = 2131362695;
        public static final int right = 2131362764;
        public static final int right_icon = 2131362766;
        public static final int right_side = 2131362768;
        public static final int start = 2131362862;
        public static final int status_bar_latest_event_content = 2131362866;
        public static final int tag_transition_group = 2131362887;
        public static final int text = 2131362892;
        public static final int text2 = 2131362893;
        public static final int time = 2131362945;
        public static final int title = 2131362947;
        public static final int top = 2131362976;
        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427340;
        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131493333;
        public static final int notification_action_tombstone = 2131493334;
        public static final int notification_media_action = 2131493335;
        public static final int notification_media_cancel_action = 2131493336;
        public static final int notification_template_big_media = 2131493337;
        public static final int notification_template_big_media_custom = 2131493338;
        public static final int notification_template_big_media_narrow = 2131493339;
        public static final int notification_template_big_media_narrow_custom = 2131493340;
        public static final int notification_template_custom_big = 2131493341;
        public static final int notification_template_icon_group = 2131493342;
        public static final int notification_template_lines_media = 2131493343;
        public static final int notification_template_media = 2131493344;
        public static final int notification_template_media_custom = 2131493345;
        public static final int notification_template_part_chronometer = 2131493346;
        public static final int notification_template_part_time = 2131493347;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131755064;
        public static final int status_bar_notification_info_overflow = 2131755403;
        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820853;
        public static final int TextAppearance_Compat_Notification_Info = 2131820854;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820855;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820856;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820857;
        public static final int TextAppearance_Compat_Notification_Media = 2131820858;
        public static final int TextAppearance_Compat_Notification_Time = 2131820859;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820860;
        public static final int TextAppearance_Compat_Notification_Title = 2131820861;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820862;
        public static final int Widget_Compat_NotificationActionContainer = 2131820997;
        public static final int Widget_Compat_NotificationActionText = 2131820998;
        public static final int Widget_Support_CoordinatorLayout = 2131821018;
        private style() {}
    }

    public static final class styleable {
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] CoordinatorLayout = {2130968810, 2130969019};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968814, 2130968815, 2130968816, 2130968860, 2130968869, 2130968870};
        public static final int[] FontFamily = {2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968767, 2130968775, 2130968776};
        private styleable() {}
    }
}
