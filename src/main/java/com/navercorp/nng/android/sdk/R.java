package com.navercorp.nng.android.sdk;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int aspectX = 2131296382;
        public static final int aspectXY = 2131296383;
        public static final int aspectX_Square = 2131296384;
        public static final int aspectY = 2131296385;
        public static final int aspectY_Square = 2131296386;
        public static final int back_btn = 2131296393;
        public static final int banner_layout = 2131296400;
        public static final int border_frame = 2131296408;
        public static final int buttonContainer = 2131296429;
        public static final int buttonDefaultNegative = 2131296430;
        public static final int buttonDefaultNeutral = 2131296431;
        public static final int buttonDefaultPositive = 2131296432;
        public static final int close_btn = 2131296459;
        public static final int common_view_api_error_retry_fl = 2131296475;
        public static final int common_view_api_error_tv = 2131296476;
        public static final int contentView = 2131296487;
        public static final int content_view = 2131296488;
        public static final int dlg_popup_root_view = 2131296522;
        public static final int dlg_popup_screenshot_detect_write_iv = 2131296523;
        public static final int error_layout = 2131296553;
        public static final int frag_feed_write_attach_btn = 2131296577;
        public static final int frag_feed_write_done_tv = 2131296578;
        public static final int frag_feed_write_layout = 2131296579;
        public static final int frag_feed_write_rv = 2131296580;
        public static final int frag_feed_write_test_container = 2131296581;
        public static final int frag_feed_write_title = 2131296582;
        public static final int frag_feed_write_title_tv = 2131296583;
        public static final int header_button = 2131296601;
        public static final int header_title = 2131296602;
        public static final int indicator = 2131296668;
        public static final int item_feed_write_body_edit_tv = 2131296693;
        public static final int item_feed_write_photo_iv = 2131296694;
        public static final int item_feed_write_selected = 2131296695;
        public static final int item_feed_write_selected_board_iv = 2131296696;
        public static final int item_feed_write_selected_board_tv = 2131296697;
        public static final int item_feed_write_title_edit_tv = 2131296698;
        public static final int left_container = 2131296720;
        public static final int message = 2131296953;
        public static final int nng_attach_count = 2131297014;
        public static final int nng_attach_video = 2131297015;
        public static final int nng_buff_count = 2131297016;
        public static final int nng_comment_count = 2131297017;
        public static final int nng_create_at = 2131297018;
        public static final int nng_dlg_item_list = 2131297019;
        public static final int nng_image_thumb = 2131297020;
        public static final int nng_item_line_bottom = 2131297021;
        public static final int nng_list_header = 2131297022;
        public static final int nng_nick_name = 2131297023;
        public static final int nng_recycler_view = 2131297024;
        public static final int nng_refresh_layout = 2131297025;
        public static final int nng_swipe_refresh_layout = 2131297026;
        public static final int nng_thumb_outline = 2131297027;
        public static final int nng_title_text = 2131297028;
        public static final int nng_webview = 2131297029;
        public static final int pager_layout = 2131297053;
        public static final int progress_bar = 2131297068;
        public static final int progress_bg = 2131297069;
        public static final int remove_photo = 2131297082;
        public static final int right_container = 2131297097;
        public static final int root = 2131297100;
        public static final int root_view = 2131297101;
        public static final int text = 2131297200;
        public static final int text_divider = 2131297208;
        public static final int titleView = 2131297221;
        public static final int title_close = 2131297222;
        public static final int title_view = 2131297224;
        public static final int value = 2131297262;
        public static final int write_btn = 2131297288;

    }

    public static final class string {
        private string() {}

        public static final int api_error_auth_message = 2131820622;
        public static final int api_error_default_message = 2131820623;
        public static final int api_error_delete_message = 2131820624;
        public static final int api_error_unknown_message = 2131820625;
        public static final int common_dialog_cancel = 2131820694;
        public static final int common_dialog_confirm = 2131820695;
        public static final int common_dialog_later = 2131820696;
        public static final int common_dialog_no = 2131820697;
        public static final int common_dialog_ok = 2131820698;
        public static final int common_dialog_settings = 2131820699;
        public static final int common_js_dialog_before_unload = 2131820715;
        public static final int common_js_dialog_before_unload_negative_button = 2131820716;
        public static final int common_js_dialog_before_unload_positive_button = 2131820717;
        public static final int common_js_dialog_before_unload_title = 2131820718;
        public static final int common_js_title = 2131820719;
        public static final int common_js_title_default = 2131820720;
        public static final int common_msg_error_upload_file_failed = 2131820721;
        public static final int common_msg_no_app_for_uri = 2131820722;
        public static final int common_msg_wrong_uri_scheme_format = 2131820723;
        public static final int common_permission_grant_success = 2131820725;
        public static final int common_permission_webview_deny_camera = 2131820726;
        public static final int common_permission_webview_deny_mic = 2131820727;
        public static final int common_permission_webview_deny_storage = 2131820728;
        public static final int common_permission_webview_grant_camera = 2131820729;
        public static final int common_permission_webview_grant_mic = 2131820730;
        public static final int common_permission_webview_grant_storage = 2131820731;
        public static final int feed_write_done = 2131820766;
        public static final int feed_write_item_body_hint = 2131820767;
        public static final int feed_write_item_select_board_desc = 2131820768;
        public static final int feed_write_item_title_hint = 2131820769;
        public static final int feed_write_title = 2131820770;
        public static final int navergame_lounge_cancel = 2131820923;
        public static final int navergame_lounge_confirm = 2131820924;
        public static final int navergame_lounge_join = 2131820925;
        public static final int retry = 2131820959;

    }

    public static final class anim {
        private anim() {}

        public static final int decelerate_cubic = 2130771996;
        public static final int fade_in_custom_dialog = 2130772002;
        public static final int fade_out_custom_dialog = 2130772004;
        public static final int layout_anim_slide_in_custom_dialog = 2130772006;
        public static final int slide_in_from_bottom = 2130772012;
        public static final int slide_in_from_right = 2130772013;
        public static final int slide_out_to_bottom = 2130772019;
        public static final int slide_out_to_right = 2130772020;

    }

    public static final class color {
        private color() {}

        public static final int NNG_BK = 2131099651;
        public static final int NNG_BK_b3 = 2131099652;
        public static final int NNG_COMMON_BACKGROUND_1 = 2131099653;
        public static final int NNG_COMMON_TEXT_1 = 2131099654;
        public static final int NNG_POSITIVE = 2131099655;
        public static final int NNG_TR = 2131099656;
        public static final int NNG_WT = 2131099657;
        public static final int NNG_WT_B3 = 2131099658;
        public static final int NNG_WT_f5 = 2131099659;
        public static final int NNG_divider = 2131099660;
        public static final int NNG_g_22 = 2131099661;
        public static final int NNG_g_85 = 2131099662;
        public static final int NNG_g_d8 = 2131099663;
        public static final int NNG_g_dd = 2131099664;
        public static final int NNG_shadow = 2131099665;
        public static final int TR = 2131099666;

    }

    public static final class xml {
        private xml() {}

        public static final int file_provider_config = 2132017157;

    }

    public static final class attr {
        private attr() {}

        public static final int aspect = 2130968638;
        public static final int corner_radius = 2130968900;
        public static final int default_background = 2130968928;
        public static final int disableAspectRatio = 2130968941;
        public static final int horizontalRatio = 2130969102;
        public static final int maxAspectHeight = 2130969334;
        public static final int maxAspectWidth = 2130969335;
        public static final int verticalRatio = 2130969782;

    }

    public static final class style {
        private style() {}

        public static final int CustomDialog_Animation = 2131886354;
        public static final int DialogStyle = 2131886356;
        public static final int LoginStyle = 2131886362;
        public static final int SelectorDialog_Animation = 2131886445;
        public static final int Theme_NNG_Android = 2131886738;
        public static final int Theme_NNG_Android_Translucent = 2131886739;

    }

    public static final class drawable {
        private drawable() {}

        public static final int NNG_TR_DRAWABLE = 2131230736;
        public static final int banner_outline = 2131230889;
        public static final int btn_back = 2131230892;
        public static final int btn_img_delete = 2131230897;
        public static final int btn_photo = 2131230898;
        public static final int btn_white = 2131230903;
        public static final int btn_write_default = 2131230904;
        public static final int ico_bottom_sheet_close = 2131231011;
        public static final int ico_bottom_sheet_list = 2131231012;
        public static final int ico_bottom_sheet_list_vt = 2131231013;
        public static final int ico_feed_comment_15 = 2131231014;
        public static final int ico_listbox_arrow = 2131231015;
        public static final int ico_outside_close = 2131231016;
        public static final int ico_profile_block = 2131231017;
        public static final int ico_title_arrow = 2131231018;
        public static final int ico_video_h_17 = 2131231019;
        public static final int icon_simple_buff = 2131231028;
        public static final int invalid_name = 2131231031;
        public static final int list_square_default = 2131231033;
        public static final int list_square_pressed = 2131231034;
        public static final int main_load_light = 2131231044;
        public static final int nng_common_edit_cursor = 2131231223;
        public static final int nng_selector_button_bg_color = 2131231224;
        public static final int nng_selector_button_text_color = 2131231225;
        public static final int nng_selector_done_button_text_color = 2131231226;
        public static final int nng_selector_indicator = 2131231227;
        public static final int nng_selector_list_icon = 2131231228;
        public static final int nng_selector_list_thumb_outline = 2131231229;
        public static final int nng_shape_dialog_bg = 2131231230;
        public static final int nng_shape_dialog_list_bg = 2131231231;
        public static final int nng_shape_dot_dd = 2131231232;
        public static final int nng_shape_img_selected = 2131231233;
        public static final int nng_shape_number_bg = 2131231234;
        public static final int nng_shape_outline_1dp = 2131231235;
        public static final int nng_shape_radius_20_grey = 2131231236;
        public static final int nng_shape_radius_8_g_d8 = 2131231237;
        public static final int nng_shape_radius_8_width_5_bk = 2131231238;
        public static final int nng_shape_radius_8_wt_f5 = 2131231239;
        public static final int nng_shape_shadow = 2131231240;

    }

    public static final class layout {
        private layout() {}

        public static final int common_dialog_js_prompt = 2131492914;
        public static final int common_dialog_list_layout = 2131492915;
        public static final int common_dialog_listitem_bold_layout = 2131492916;
        public static final int common_dialog_listitem_divider_layout = 2131492917;
        public static final int common_dialog_listitem_layout = 2131492918;
        public static final int common_dialog_progress = 2131492919;
        public static final int common_dialog_simple_layout = 2131492920;
        public static final int common_view_api_error = 2131492921;
        public static final int dlg_popup_screenshot_detect = 2131492941;
        public static final int item_feed_write_body = 2131492979;
        public static final int item_feed_write_not_suppurt = 2131492980;
        public static final int item_feed_write_select_board = 2131492981;
        public static final int item_feed_write_title = 2131492982;
        public static final int item_feed_write_upload_photo = 2131492983;
        public static final int nng_frag_feed_list = 2131493104;
        public static final int nng_frag_feed_list_block_item = 2131493105;
        public static final int nng_frag_feed_list_item = 2131493106;
        public static final int nng_frag_feed_write = 2131493107;
        public static final int nng_frag_feed_write_test = 2131493108;
        public static final int nng_frag_main = 2131493109;
        public static final int nng_frag_pager = 2131493110;
        public static final int nng_frag_webview = 2131493111;
        public static final int nng_popup_frame = 2131493112;
        public static final int nng_webview_popup_frame = 2131493113;

    }

    public static final class dimen {
        private dimen() {}

        public static final int fab_margin = 2131165357;
        public static final int nng_image_radius = 2131165817;
        public static final int nng_max_dlg_scroll_height = 2131165818;
        public static final int nng_spacing = 2131165819;

    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AspectRatio = {2130968638, 2130968941, 2130969102, 2130969334, 2130969335, 2130969782};
        public static final int AspectRatio_aspect = 0;
        public static final int AspectRatio_disableAspectRatio = 1;
        public static final int AspectRatio_horizontalRatio = 2;
        public static final int AspectRatio_maxAspectHeight = 3;
        public static final int AspectRatio_maxAspectWidth = 4;
        public static final int AspectRatio_verticalRatio = 5;
        public static final int[] RoundRect = {2130968900, 2130968928};
        public static final int RoundRect_corner_radius = 0;
        public static final int RoundRect_default_background = 1;

    }

    public static final class integer {
        private integer() {}

        public static final int nng_progress_duration = 2131361846;

    }
}
