package com.baoyz.swipemenulistview;

public final class R {
    public static final class attr {
        public static final int font = 2130772212;
        public static final int fontProviderAuthority = 2130772205;
        public static final int fontProviderCerts = 2130772208;
        public static final int fontProviderFetchStrategy = 2130772209;
        public static final int fontProviderFetchTimeout = 2130772210;
        public static final int fontProviderPackage = 2130772206;
        public static final int fontProviderQuery = 2130772207;
        public static final int fontStyle = 2130772211;
        public static final int fontWeight = 2130772213;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131558400;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624202;
        public static final int notification_material_background_media_default_color = 2131624203;
        public static final int primary_text_default_material_dark = 2131624244;
        public static final int ripple_material_light = 2131624255;
        public static final int secondary_text_default_material_dark = 2131624258;
        public static final int secondary_text_default_material_light = 2131624259;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131361979;
        public static final int compat_button_inset_vertical_material = 2131361980;
        public static final int compat_button_padding_horizontal_material = 2131361981;
        public static final int compat_button_padding_vertical_material = 2131361982;
        public static final int compat_control_corner_material = 2131361983;
        public static final int notification_action_icon_size = 2131362078;
        public static final int notification_action_text_size = 2131362079;
        public static final int notification_big_circle_margin = 2131362080;
        public static final int notification_content_margin_start = 2131361883;
        public static final int notification_large_icon_height = 2131362081;
        public static final int notification_large_icon_width = 2131362082;
        public static final int notification_main_column_padding_top = 2131361884;
        public static final int notification_media_narrow_margin = 2131361885;
        public static final int notification_right_icon_size = 2131362083;
        public static final int notification_right_side_padding_top = 2131361881;
        public static final int notification_small_icon_background_padding = 2131362084;
        public static final int notification_small_icon_size_as_large = 2131362085;
        public static final int notification_subtext_size = 2131362086;
        public static final int notification_top_pad = 2131362087;
        public static final int notification_top_pad_large_text = 2131362088;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130838146;
        public static final int notification_bg = 2130838147;
        public static final int notification_bg_low = 2130838148;
        public static final int notification_bg_low_normal = 2130838149;
        public static final int notification_bg_low_pressed = 2130838150;
        public static final int notification_bg_normal = 2130838151;
        public static final int notification_bg_normal_pressed = 2130838152;
        public static final int notification_icon_background = 2130838154;
        public static final int notification_template_icon_bg = 2130838295;
        public static final int notification_template_icon_low_bg = 2130838296;
        public static final int notification_tile_bg = 2130838156;
        public static final int notify_panel_notification_icon_bg = 2130838157;
    }

    public static final class id {
        public static final int action0 = 2131690377;
        public static final int action_container = 2131690374;
        public static final int action_divider = 2131690381;
        public static final int action_image = 2131690375;
        public static final int action_text = 2131690376;
        public static final int actions = 2131690390;
        public static final int async = 2131689544;
        public static final int blocking = 2131689545;
        public static final int cancel_action = 2131690378;
        public static final int chronometer = 2131690386;
        public static final int end_padder = 2131690392;
        public static final int forever = 2131689546;
        public static final int icon = 2131689709;
        public static final int icon_group = 2131690391;
        public static final int info = 2131690387;
        public static final int italic = 2131689547;
        public static final int line1 = 2131689479;
        public static final int line3 = 2131689480;
        public static final int media_actions = 2131690380;
        public static final int normal = 2131689503;
        public static final int notification_background = 2131690389;
        public static final int notification_main_column = 2131690383;
        public static final int notification_main_column_container = 2131690382;
        public static final int right_icon = 2131690388;
        public static final int right_side = 2131690384;
        public static final int status_bar_latest_event_content = 2131690379;
        public static final int text = 2131689488;
        public static final int text2 = 2131689489;
        public static final int time = 2131690385;
        public static final int title = 2131689492;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131492870;
        public static final int status_bar_notification_info_maxnum = 2131492877;
    }

    public static final class layout {
        public static final int notification_action = 2130968763;
        public static final int notification_action_tombstone = 2130968764;
        public static final int notification_media_action = 2130968765;
        public static final int notification_media_cancel_action = 2130968766;
        public static final int notification_template_big_media = 2130968767;
        public static final int notification_template_big_media_custom = 2130968768;
        public static final int notification_template_big_media_narrow = 2130968769;
        public static final int notification_template_big_media_narrow_custom = 2130968770;
        public static final int notification_template_custom_big = 2130968771;
        public static final int notification_template_icon_group = 2130968772;
        public static final int notification_template_lines_media = 2130968773;
        public static final int notification_template_media = 2130968774;
        public static final int notification_template_media_custom = 2130968775;
        public static final int notification_template_part_chronometer = 2130968776;
        public static final int notification_template_part_time = 2130968777;
    }

    public static final class string {
        public static final int app_name = 2131296322;
        public static final int status_bar_notification_info_overflow = 2131296318;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        public static final int AppTheme = 2131427523;
        public static final int TextAppearance_Compat_Notification = 2131427473;
        public static final int TextAppearance_Compat_Notification_Info = 2131427474;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427475;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427647;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427648;
        public static final int TextAppearance_Compat_Notification_Media = 2131427476;
        public static final int TextAppearance_Compat_Notification_Time = 2131427477;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427478;
        public static final int TextAppearance_Compat_Notification_Title = 2131427479;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427480;
        public static final int Widget_Compat_NotificationActionContainer = 2131427481;
        public static final int Widget_Compat_NotificationActionText = 2131427482;
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamily = {2130772205, 2130772206, 2130772207, 2130772208, 2130772209, 2130772210};
        public static final int[] FontFamilyFont = {2130772211, 2130772212, 2130772213};
    }
}
