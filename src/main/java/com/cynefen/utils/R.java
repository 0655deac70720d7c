package com.cynefen.utils;

public final class R {
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131690518;
        public static final int app_name = 2131689522;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296270;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755311;
        public static final int TextAppearance_Compat_Notification_Info = 2131755312;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755314;
        public static final int TextAppearance_Compat_Notification_Time = 2131755317;
        public static final int TextAppearance_Compat_Notification_Title = 2131755319;
        public static final int Widget_Compat_NotificationActionContainer = 2131755456;
        public static final int Widget_Compat_NotificationActionText = 2131755457;
        public static final int Widget_Support_CoordinatorLayout = 2131755479;
    }

    public static final class id {
        public static final int async = 2131230770;
        public static final int blocking = 2131230793;
        public static final int bottom = 2131230796;
        public static final int chronometer = 2131230878;
        public static final int end = 2131230972;
        public static final int forever = 2131231045;
        public static final int icon_group = 2131231067;
        public static final int info = 2131231101;
        public static final int italic = 2131231115;
        public static final int left = 2131231156;
        public static final int line1 = 2131231162;
        public static final int none = 2131231417;
        public static final int normal = 2131231418;
        public static final int right = 2131231480;
        public static final int start = 2131231591;
        public static final int tag_transition_group = 2131231612;
        public static final int text = 2131231613;
        public static final int text2 = 2131231614;
        public static final int time = 2131231626;
        public static final int title = 2131231633;
        public static final int top = 2131231645;
        public static final int action_container = 2131230745;
        public static final int action_divider = 2131230747;
        public static final int action_image = 2131230748;
        public static final int action_text = 2131230754;
        public static final int actions = 2131230755;
        public static final int icon = 2131231065;
        public static final int line3 = 2131231164;
        public static final int notification_background = 2131231419;
        public static final int notification_main_column = 2131231420;
        public static final int notification_main_column_container = 2131231421;
        public static final int right_icon = 2131231481;
        public static final int right_side = 2131231482;
    }

    public static final class layout {
        public static final int notification_action = 2131427630;
        public static final int notification_action_tombstone = 2131427631;
        public static final int notification_template_custom_big = 2131427638;
        public static final int notification_template_icon_group = 2131427639;
        public static final int notification_template_part_chronometer = 2131427643;
        public static final int notification_template_part_time = 2131427644;
    }

    public static final class dimen {
        public static final int notification_big_circle_margin = 2131099911;
        public static final int notification_content_margin_start = 2131099912;
        public static final int notification_large_icon_height = 2131099913;
        public static final int notification_large_icon_width = 2131099914;
        public static final int notification_main_column_padding_top = 2131099915;
        public static final int notification_media_narrow_margin = 2131099916;
        public static final int notification_right_icon_size = 2131099917;
        public static final int notification_right_side_padding_top = 2131099918;
        public static final int notification_small_icon_background_padding = 2131099919;
        public static final int notification_small_icon_size_as_large = 2131099920;
        public static final int notification_subtext_size = 2131099921;
        public static final int notification_top_pad = 2131099922;
        public static final int notification_top_pad_large_text = 2131099923;
        public static final int compat_button_inset_horizontal_material = 2131099755;
        public static final int compat_button_inset_vertical_material = 2131099756;
        public static final int compat_button_padding_horizontal_material = 2131099757;
        public static final int compat_button_padding_vertical_material = 2131099758;
        public static final int compat_control_corner_material = 2131099759;
        public static final int notification_action_icon_size = 2131099909;
        public static final int notification_action_text_size = 2131099910;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131166051;
        public static final int notification_bg = 2131166052;
        public static final int notification_bg_low = 2131166053;
        public static final int notification_bg_low_normal = 2131166054;
        public static final int notification_bg_low_pressed = 2131166055;
        public static final int notification_bg_normal = 2131166056;
        public static final int notification_bg_normal_pressed = 2131166057;
        public static final int notification_icon_background = 2131166058;
        public static final int notification_template_icon_bg = 2131166059;
        public static final int notification_template_icon_low_bg = 2131166060;
        public static final int notification_tile_bg = 2131166061;
        public static final int notify_panel_notification_icon_bg = 2131166062;
    }

    public static final class color {
        public static final int ripple_material_light = 2131034557;
        public static final int secondary_text_default_material_light = 2131034561;
        public static final int notification_action_color_filter = 2131034528;
        public static final int notification_icon_bg_color = 2131034529;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903209;
        public static final int font = 2130903311;
        public static final int fontProviderAuthority = 2130903313;
        public static final int fontProviderCerts = 2130903314;
        public static final int fontProviderFetchStrategy = 2130903315;
        public static final int fontProviderFetchTimeout = 2130903316;
        public static final int fontProviderPackage = 2130903317;
        public static final int fontProviderQuery = 2130903318;
        public static final int fontStyle = 2130903319;
        public static final int fontWeight = 2130903320;
        public static final int layout_anchor = 2130903363;
        public static final int layout_anchorGravity = 2130903364;
        public static final int layout_behavior = 2130903365;
        public static final int layout_dodgeInsetEdges = 2130903368;
        public static final int layout_insetEdge = 2130903369;
        public static final int layout_keyline = 2130903370;
        public static final int keylines = 2130903360;
        public static final int statusBarBackground = 2130903632;
    }
}
