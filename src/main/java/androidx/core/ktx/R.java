package androidx.core.ktx;

public final class R {
    public static final class styleable {
        public static final int[] FontFamily = {
                R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery
        };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                R.attr.font,
                R.attr.fontStyle,
                R.attr.fontWeight
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755273;
        public static final int TextAppearance_Compat_Notification_Info = 2131755274;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755276;
        public static final int TextAppearance_Compat_Notification_Time = 2131755279;
        public static final int TextAppearance_Compat_Notification_Title = 2131755281;
        public static final int Widget_Compat_NotificationActionContainer = 2131755402;
        public static final int Widget_Compat_NotificationActionText = 2131755403;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689574;
    }

    public static final class layout {
        public static final int notification_action = 2131361898;
        public static final int notification_action_tombstone = 2131361899;
        public static final int notification_template_custom_big = 2131361906;
        public static final int notification_template_icon_group = 2131361907;
        public static final int notification_template_part_chronometer = 2131361911;
        public static final int notification_template_part_time = 2131361912;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296265;
    }

    public static final class id {
        public static final int action_container = 2131230739;
        public static final int action_divider = 2131230742;
        public static final int action_image = 2131230743;
        public static final int action_text = 2131230752;
        public static final int actions = 2131230753;
        public static final int async = 2131230763;
        public static final int blocking = 2131230781;
        public static final int chronometer = 2131230807;
        public static final int forever = 2131230865;
        public static final int icon = 2131230873;
        public static final int icon_group = 2131230874;
        public static final int info = 2131230885;
        public static final int italic = 2131230888;
        public static final int line1 = 2131230900;
        public static final int line3 = 2131230901;
        public static final int normal = 2131230971;
        public static final int notification_background = 2131230972;
        public static final int notification_main_column = 2131230973;
        public static final int notification_main_column_container = 2131230974;
        public static final int right_icon = 2131230997;
        public static final int right_side = 2131230998;
        public static final int tag_transition_group = 2131231068;
        public static final int text = 2131231069;
        public static final int text2 = 2131231070;
        public static final int time = 2131231078;
        public static final int title = 2131231079;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165353;
        public static final int notification_bg = 2131165354;
        public static final int notification_bg_low = 2131165355;
        public static final int notification_bg_low_normal = 2131165356;
        public static final int notification_bg_low_pressed = 2131165357;
        public static final int notification_bg_normal = 2131165358;
        public static final int notification_bg_normal_pressed = 2131165359;
        public static final int notification_icon_background = 2131165360;
        public static final int notification_template_icon_bg = 2131165361;
        public static final int notification_template_icon_low_bg = 2131165362;
        public static final int notification_tile_bg = 2131165363;
        public static final int notify_panel_notification_icon_bg = 2131165364;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099740;
        public static final int compat_button_inset_vertical_material = 2131099741;
        public static final int compat_button_padding_horizontal_material = 2131099742;
        public static final int compat_button_padding_vertical_material = 2131099743;
        public static final int compat_control_corner_material = 2131099744;
        public static final int notification_action_icon_size = 2131099905;
        public static final int notification_action_text_size = 2131099906;
        public static final int notification_big_circle_margin = 2131099907;
        public static final int notification_content_margin_start = 2131099908;
        public static final int notification_large_icon_height = 2131099909;
        public static final int notification_large_icon_width = 2131099910;
        public static final int notification_main_column_padding_top = 2131099911;
        public static final int notification_media_narrow_margin = 2131099912;
        public static final int notification_right_icon_size = 2131099913;
        public static final int notification_right_side_padding_top = 2131099914;
        public static final int notification_small_icon_background_padding = 2131099915;
        public static final int notification_small_icon_size_as_large = 2131099916;
        public static final int notification_subtext_size = 2131099917;
        public static final int notification_top_pad = 2131099918;
        public static final int notification_top_pad_large_text = 2131099919;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034276;
        public static final int notification_icon_bg_color = 2131034277;
        public static final int ripple_material_light = 2131034309;
        public static final int secondary_text_default_material_light = 2131034317;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class attr {
        public static final int font = 2130903276;
        public static final int fontProviderAuthority = 2130903278;
        public static final int fontProviderCerts = 2130903279;
        public static final int fontProviderFetchStrategy = 2130903280;
        public static final int fontProviderFetchTimeout = 2130903281;
        public static final int fontProviderPackage = 2130903282;
        public static final int fontProviderQuery = 2130903283;
        public static final int fontStyle = 2130903284;
        public static final int fontWeight = 2130903285;
    }
}
