package com.galdetix.android.adsbdirect.plugin;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int darker_gray = 2131034159;
        public static int heading_yellow = 2131034206;
        public static int white = 2131034887;
    }

    public static final class dimen {
        private dimen() {}

        public static int auto_margin = 2131099730;
        public static int auto_space_big = 2131099731;
        public static int draper_font = 2131099794;
        public static int draper_large_font = 2131099795;
        public static int draper_small_font = 2131099796;
        public static int draper_title_font = 2131099797;
        public static int dropdown_bottom_bar_height = 2131099798;
        public static int fontSize = 2131099802;
        public static int labelFontSize = 2131099813;
    }

    public static final class drawable {
        private drawable() {}

        public static int action_close = 2131165307;
        public static int action_refresh = 2131165308;
        public static int action_settings = 2131165309;
        public static int adsb_receiver_dongle_chk = 2131165310;
        public static int btn_gray = 2131165317;
        public static int center_indicator_btn = 2131165322;
        public static int center_indicator_off_btn = 2131165323;
        public static int data_off = 2131165324;
        public static int data_on = 2131165325;
        public static int dongle = 2131165331;
        public static int dongle_muted = 2131165332;
        public static int fa_logo_white = 2131165333;
        public static int hierarchy_clear = 2131165334;
        public static int ic_delete = 2131165344;
        public static int ic_drawer = 2131165345;
        public static int ic_launcher = 2131165347;
        public static int ic_launcher_adsb = 2131165348;
        public static int ic_login_black_24dp = 2131165349;
        public static int ic_map_black_24dp = 2131165353;
        public static int ic_settings_black_24dp = 2131165359;
        public static int ic_stat_notify = 2131165360;
        public static int ic_uat_flag = 2131165361;
        public static int item_selected = 2131165363;
        public static int item_unselected = 2131165364;
        public static int jm_layout_bg = 2131165365;
        public static int map_indicator_chk_selector = 2131165377;
        public static int new_dark_button_bg = 2131165426;
        public static int new_dark_button_disabled = 2131165427;
        public static int new_dark_button_selected = 2131165428;
        public static int pan_to_hollow = 2131165442;
        public static int power_off = 2131165443;
        public static int power_on = 2131165444;
    }

    public static final class id {
        private id() {}

        public static int RelativeLayout1 = 2131230727;
        public static int ScrollArea = 2131230733;
        public static int ac_alt = 2131230736;
        public static int ac_callsign = 2131230737;
        public static int ac_lat = 2131230738;
        public static int ac_lon = 2131230739;
        public static int action_image = 2131230784;
        public static int adsbDirectButtonClear = 2131230794;
        public static int adsbDirectEnable = 2131230795;
        public static int adsbEnable = 2131230796;
        public static int adsbSettings = 2131230797;
        public static int adsb_device_name = 2131230798;
        public static int adsb_mode_spinner = 2131230799;
        public static int aircraft = 2131230800;
        public static int altitude = 2131230804;
        public static int altitude_max_ft_edt = 2131230805;
        public static int api_info_text = 2131230809;
        public static int api_key_label = 2131230810;
        public static int api_key_text = 2131230811;
        public static int api_location_indicator = 2131230812;
        public static int api_url_base_text = 2131230813;
        public static int binaryname = 2131230825;
        public static int broadcast_checkbox = 2131230829;
        public static int buttonClear = 2131230830;
        public static int callsign_map = 2131230832;
        public static int centerLocation = 2131230837;
        public static int centerLocationButton = 2131230838;
        public static int centerLocationLayout = 2131230839;
        public static int clearbutton = 2131230849;
        public static int commandline = 2131230854;
        public static int copybutton = 2131230862;
        public static int current_api_text = 2131230866;
        public static int details_text8 = 2131230881;
        public static int dialog_add_button = 2131230882;
        public static int dialog_altitude_checkbox = 2131230883;
        public static int dialog_altitude_text = 2131230884;
        public static int dialog_callsign_row = 2131230886;
        public static int dialog_callsign_row_title = 2131230887;
        public static int dialog_icao_row = 2131230888;
        public static int dialog_icao_row_title = 2131230889;
        public static int dialog_id_button = 2131230890;
        public static int dialog_id_checkbox = 2131230891;
        public static int dialog_new_callsign = 2131230892;
        public static int dialog_new_icao = 2131230893;
        public static int dummy = 2131230907;
        public static int enable_gui = 2131230916;
        public static int footer = 2131230938;
        public static int full_url_display = 2131230941;
        public static int gdl90_port_text = 2131230943;
        public static int gui = 2131230951;
        public static int guielements = 2131230952;
        public static int help = 2131230954;
        public static int icao = 2131230960;
        public static int icao_filter_edt = 2131230961;
        public static int latitude = 2131230978;
        public static int license = 2131230983;
        public static int longitude = 2131230989;
        public static int maxRange = 2131231015;
        public static int numAircraft = 2131231064;
        public static int numLabel = 2131231065;
        public static int onoff = 2131231068;
        public static int rangeLabel = 2131231104;
        public static int rangeSpinner = 2131231105;
        public static int rateSpinner = 2131231106;
        public static int reBroadcast = 2131231108;
        public static int referenceLocation = 2131231110;
        public static int referenceLocationSpinner = 2131231111;
        public static int reset_button = 2131231113;
        public static int rx = 2131231121;
        public static int settings_button = 2131231145;
        public static int spinnerWhiteTarget = 2131231159;
        public static int statusmsg = 2131231175;
        public static int terminal = 2131231194;
        public static int tools_pager = 2131231216;
        public static int tools_tab_layout = 2131231217;
        public static int updateInterval = 2131231236;
        public static int warning = 2131231245;
        public static int warntext = 2131231246;
    }

    public static final class layout {
        private layout() {}

        public static int activity_stream = 2131427356;
        public static int adsb_dialog = 2131427357;
        public static int adsb_direct_layout = 2131427358;
        public static int adsb_layout = 2131427359;
        public static int dialog_row = 2131427376;
        public static int edit_config_dialog = 2131427377;
        public static int item_marker = 2131427380;
        public static int main_layout_paged = 2131427386;
        public static int progress = 2131427439;
        public static int spinner_text = 2131427443;
        public static int spinner_text_white_view = 2131427444;
    }

    public static final class raw {
        private raw() {}

        public static int center_indicator_btn = 2131623936;
        public static int center_indicator_off_btn = 2131623937;
        public static int dongle = 2131623938;
        public static int dongle_muted = 2131623939;
        public static int license = 2131623940;
        public static int pan_to = 2131623941;
        public static int pan_to_hollow = 2131623942;
    }

    public static final class string {
        private string() {}

        public static int action_settings = 2131689499;
        public static int additional_permissions = 2131689500;
        public static int adsbhub_disclaimer_text = 2131689501;
        public static int app_desc = 2131689503;
        public static int app_name = 2131689504;
        public static int args_hint = 2131689506;
        public static int bad_things = 2131689507;
        public static int broadcast_cot = 2131689514;
        public static int btn_ok = 2131689515;
        public static int choose_device = 2131689526;
        public static int clear = 2131689527;
        public static int copied_to_clip = 2131689529;
        public static int copy = 2131689530;
        public static int default_args = 2131689531;
        public static int dialog_no_usb_device_msg = 2131689532;
        public static int dialog_no_usb_device_title = 2131689533;
        public static int enable_gui = 2131689534;
        public static int error = 2131689535;
        public static int help = 2131689554;
        public static int help_info = 2131689555;
        public static int kill = 2131689559;
        public static int license = 2131689560;
        public static int manual_pos_hint_dialog_id = 2131689577;
        public static int manual_positioning_str = 2131689578;
        public static int manual_positioning_title = 2131689579;
        public static int notsupported = 2131689664;
        public static int permission_warning = 2131689670;
        public static int permit_manually = 2131689671;
        public static int platform_not_supported = 2131689672;
        public static int prefs_antenna_location_title = 2131689673;
        public static int prefs_avr_format_summary = 2131689674;
        public static int prefs_avr_format_title = 2131689675;
        public static int prefs_background_summary = 2131689676;
        public static int prefs_background_title = 2131689677;
        public static int prefs_beast_format_summary = 2131689678;
        public static int prefs_beast_format_title = 2131689679;
        public static int prefs_broadcast_summary = 2131689680;
        public static int prefs_broadcast_title = 2131689681;
        public static int prefs_dialog_scan_mode_title = 2131689682;
        public static int prefs_keep_screen_on_summary = 2131689683;
        public static int prefs_keep_screen_on_title = 2131689684;
        public static int prefs_licenses_summary = 2131689685;
        public static int prefs_licenses_title = 2131689686;
        public static int prefs_scan_mode_summary = 2131689687;
        public static int prefs_scan_mode_title = 2131689688;
        public static int prefs_text_1090 = 2131689689;
        public static int prefs_text_978_mhz = 2131689690;
        public static int prefs_text_both = 2131689691;
        public static int prefs_version_title = 2131689692;
        public static int sdr_tcp_exec = 2131689693;
        public static int self_location_warning = 2131689698;
        public static int stream = 2131689702;
        public static int text_running_in_background = 2131689703;
        public static int text_stop = 2131689704;
        public static int versionName = 2131689705;
        public static int warn_txt = 2131689706;
    }

    public static final class style {
        private style() {}

        public static int ATAKEditText = 2131755008;
        public static int TalvaTorTheme = 2131755009;
        public static int ATAKSpinner = 2131755010;
        public static int ATAKSpinnerDropDownItem = 2131755011;
        public static int ATAKSpinnerItem = 2131755012;
        public static int ATAKTheme = 2131755013;
        public static int AppBaseTheme = 2131755025;
        public static int AppTheme = 2131755026;
        public static int FullDropdownStyle = 2131755306;
        public static int PermissionTheme = 2131755327;
        public static int PopupMenuTextAppearance = 2131755342;
        public static int darkButton = 2131756145;
        public static int unpaddedButton = 2131756146;
    }

    public static final class xml {
        private xml() {}

        public static int autostart_device_filter = 2131886080;
        public static int com_android_vending_archive_opt_out = 2131886081;
    }
}
