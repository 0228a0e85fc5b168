/*
 * Holds int ids for the SDK's resources as public static final constants, grouped by resource kind
 * into nested holder classes: arrays, booleans, colors, dimensions, drawables, view ids, layouts,
 * raw files, strings, styles and XML. Nothing here reads a resource; code elsewhere passes these
 * numbers wherever an id is needed. Most constants are given their value where they are declared.
 * Some in id, layout and string are blank finals filled in by a static initializer, so those are
 * read at run time rather than copied into the classes that use them.
 */
package jp.quavalor.popinfo.sdk;

/**
 * 各種リソースのID
 */
public final class PopinfoResources {
    /**
     * The private constructor stops the holder from being instantiated, since every member is
     * static and only the nested classes and their fields are meant to be used.
     */
    private PopinfoResources() {
    }

    /**
     * Ids of array resources. Like every holder here, the class is final with a private
     * constructor, so it serves only as a namespace for its constants.
     */
    public static final class array {
        private array() {
        }

        /**
         * These fields are set to constant expressions, so the Java compiler copies their values
         * into every class that reads them. After a number changes here, each class that uses it
         * must be recompiled before it sees the new value.
         */
        public static final int popinfo_location_source_entries = 2130903040;
        public static final int popinfo_location_source_values = 2130903041;
        public static final int popinfo_vibration_pattern = 2130903042;
    }

    /**
     * Ids of boolean resources.
     */
    public static final class bool {
        private bool() {
        }

        public static final int enable_system_alarm_service_default = 2131034119;
        public static final int enable_system_foreground_service_default = 2131034120;
        public static final int enable_system_job_service_default = 2131034121;
        public static final int popinfo_notification_customize_enabled = 2131034123;
        public static final int popinfo_notification_multiple_enabled = 2131034124;
        public static final int workmanager_test_configuration = 2131034125;
    }

    /**
     * Ids of color resources. The blank line separates the list and settings colors from the user
     * segment form colors; it has no effect on the values.
     */
    public static final class color {
        private color() {
        }

        public static final int popinfo_divider_color = 2131100463;
        public static final int popinfo_list_row_read = 2131100464;
        public static final int popinfo_list_row_unread = 2131100465;
        public static final int popinfo_list_text_empty = 2131100466;
        public static final int popinfo_list_text_read_title = 2131100467;
        public static final int popinfo_list_text_unread_title = 2131100468;
        public static final int popinfo_list_visible_checkbox = 2131100469;
        public static final int popinfo_setting_checkbox = 2131100470;
        public static final int popinfo_setting_line = 2131100471;
        public static final int popinfo_setting_text = 2131100472;
        public static final int popinfo_setting_title_row = 2131100473;

        public static final int popinfo_user_segment_button_cancel_bg = 2131100474;
        public static final int popinfo_user_segment_button_cancel_bg_pressed = 2131100475;
        public static final int popinfo_user_segment_button_cancel_text = 2131100476;
        public static final int popinfo_user_segment_button_send_bg = 2131100477;
        public static final int popinfo_user_segment_button_send_bg_pressed = 2131100478;
        public static final int popinfo_user_segment_button_send_text = 2131100479;
        public static final int popinfo_user_segment_form_bg = 2131100480;
        public static final int popinfo_user_segment_selected_text_background = 2131100481;
    }

    /**
     * Ids of dimension resources, used for padding, widths, radii and text sizes according to
     * their names.
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int popinfo_divider_width = 2131166017;
        public static final int popinfo_setting_checkbox_padding_bottom = 2131166018;
        public static final int popinfo_setting_checkbox_padding_top = 2131166019;
        public static final int popinfo_setting_padding_horizontal = 2131166020;
        public static final int popinfo_setting_text_padding_bottom = 2131166021;
        public static final int popinfo_setting_text_padding_top = 2131166022;
        public static final int popinfo_setting_text_size = 2131166023;
        public static final int popinfo_setting_title_padding_bottom = 2131166024;
        public static final int popinfo_setting_title_padding_top = 2131166025;
        public static final int popinfo_setting_title_text_size = 2131166026;
        public static final int popinfo_user_segment_button_container_padding = 2131166027;
        public static final int popinfo_user_segment_item_padding = 2131166028;
        public static final int popinfo_user_segment_selected_text_padding = 2131166029;
        public static final int popinfo_user_segment_selected_text_radius = 2131166030;
        public static final int popinfo_user_segment_selected_text_size = 2131166031;
    }

    /**
     * Ids of drawable resources.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int popinfo_background_location_message = 2131231078;
        public static final int popinfo_button = 2131231079;
        public static final int popinfo_circle_button = 2131231080;
        public static final int popinfo_error_icon = 2131231081;
        public static final int popinfo_icon_back = 2131231082;
        public static final int popinfo_icon_check = 2131231083;
        public static final int popinfo_icon_edit = 2131231084;
        public static final int popinfo_icon_settings = 2131231085;
        public static final int popinfo_loading_icon = 2131231086;
        public static final int popinfo_no_icon = 2131231087;
        public static final int popinfo_privacy_control_accept = 2131231089;
        public static final int popinfo_privacy_control_button_area = 2131231090;
        public static final int popinfo_privacy_control_deny = 2131231091;
        public static final int popinfo_widget_bg_focused = 2131231096;
        public static final int popinfo_widget_bg_pressed = 2131231097;
        /**
         * The order of the fields is not tied to the order of their values; each constant stands
         * alone, so entries can be moved without changing any id.
         */
        public static final int popinfo_widget_bg = 2131231095;

        public static final int popinfo_user_segment_button_cancel = 2131231092;
        public static final int popinfo_user_segment_button_send = 2131231093;
        public static final int popinfo_user_segment_selected_item_single = 2131231094;
    }

    /**
     * Ids of views and other id resources. Unlike the holders above, this one mixes two forms:
     * fields given a value where they are declared, and blank finals whose values come from the
     * static block at the end of the class.
     */
    public static final class id {
        private id() {
        }

        /**
         * This is a blank final. Java requires it to be assigned exactly once before the static
         * initializer finishes, and the block below does that. A new field declared this way
         * without an assignment there fails to compile.
         */
        public static final int app_name;

        public static final int finish;
        public static final int icon;
        /**
         * This field is initialized where it is declared, so it is a compile-time constant and its
         * number is inlined into callers.
         */
        public static final int linearLayout1 = 2131362303;
        public static final int linearLayout2 = 2131362304;

        public static final int loading;
        public static final int message;
        public static final int popinfo_about_title_text = 2131362465;
        public static final int popinfo_about_token_layout = 2131362466;
        public static final int popinfo_background_location_negative = 2131362467;
        public static final int popinfo_background_location_positive = 2131362468;
        public static final int popinfo_content = 2131362469;
        public static final int popinfo_device_notificaiton_layout = 2131362470;
        public static final int popinfo_device_notificaiton_text = 2131362471;
        public static final int popinfo_device_notificaiton_text_layout = 2131362472;
        /**
         * This field is also a blank final with its value assigned in the static block. Because it
         * is not a compile-time constant, it cannot be used as a case label in a switch statement.
         */
        public static final int popinfo_edit_imgbtn_back;
        public static final int popinfo_edit_imgbtn_set;
        public static final int popinfo_enabled_check = 2131362475;
        public static final int popinfo_enabled_check_layout = 2131362476;
        public static final int popinfo_enabled_layout = 2131362477;
        public static final int popinfo_html_message;
        public static final int popinfo_imgbtn_back;
        public static final int popinfo_imgbtn_edit;
        public static final int popinfo_imgbtn_settings;
        public static final int popinfo_list_divider_bottom = 2131362482;
        public static final int popinfo_list_divider_header = 2131362483;
        public static final int popinfo_list_edit_divider_header = 2131362484;
        public static final int popinfo_list_edit_header_layout = 2131362485;
        public static final int popinfo_list_edit_header_title = 2131362486;
        public static final int popinfo_list_edit_layout = 2131362487;
        public static final int popinfo_list_header_layout = 2131362488;
        public static final int popinfo_list_header_title = 2131362489;
        public static final int popinfo_list_layout = 2131362490;
        public static final int popinfo_list_time;
        public static final int popinfo_list_title;
        public static final int popinfo_list_visible;
        public static final int popinfo_location_check_layout = 2131362494;
        public static final int popinfo_location_enabled_check = 2131362495;
        public static final int popinfo_location_layout = 2131362496;
        public static final int popinfo_location_mode_layout = 2131362497;
        public static final int popinfo_location_mode_text = 2131362498;
        public static final int popinfo_location_settings_title = 2131362499;
        public static final int popinfo_message;
        public static final int popinfo_message_content_layout = 2131362501;
        public static final int popinfo_message_divider = 2131362502;
        public static final int popinfo_message_header_layout = 2131362503;
        public static final int popinfo_message_header_title = 2131362504;
        public static final int popinfo_message_main_layout = 2131362505;
        public static final int popinfo_message_title;
        public static final int popinfo_message_title_layout = 2131362507;
        public static final int popinfo_open_url;
        public static final int popinfo_privacy_control_accept_button;
        public static final int popinfo_privacy_control_button_layout = 2131362510;
        public static final int popinfo_privacy_control_content_layout = 2131362511;
        public static final int popinfo_privacy_control_deny_button;
        public static final int popinfo_privacy_control_main_layout = 2131362513;
        public static final int popinfo_privacy_control_webview;
        public static final int popinfo_receive_layout = 2131362515;
        public static final int popinfo_receive_settings_title_text = 2131362516;
        public static final int popinfo_segment_settings_layout = 2131362518;
        public static final int popinfo_segment_settings_text_layout = 2131362519;
        public static final int popinfo_settings_header_layout = 2131362520;
        public static final int popinfo_settings_header_title = 2131362521;
        public static final int popinfo_settings_title_text = 2131362522;
        public static final int progressbar = 2131362551;
        public static final int scrollview = 2131362585;

        public static final int show;
        public static final int textview_loading = 2131362715;
        public static final int webview_segment;
        public static final int popinfo_user_segment_button_back;
        public static final int popinfo_user_segment_button_container = 2131362524;
        public static final int popinfo_user_segment_cancel_button;
        public static final int popinfo_user_segment_divider_header = 2131362526;
        public static final int popinfo_user_segment_header_layout = 2131362527;
        public static final int popinfo_user_segment_header_title;
        public static final int popinfo_user_segment_list_view;
        public static final int popinfo_user_segment_select_button_back;
        public static final int popinfo_user_segment_select_button_send;
        public static final int popinfo_user_segment_select_header_layout = 2131362532;
        public static final int popinfo_user_segment_selected_label_container;
        public static final int popinfo_user_segment_send_button;
        public static final int popinfo_user_segment_title_text_view;
        public static final int popinfo_segment_select_list_view;

        static {

            // Runs once, when the id class is first initialized, and gives every blank final above
            // its value. Because these values are assigned at run time, reading a field such as
            // id.app_name loads the id class instead of using an inlined number.
            app_name = 2131361911;

            finish = 2131362223;
            icon = 2131362267;

            loading = 2131362308;
            message = 2131362345;
            popinfo_edit_imgbtn_back = 2131362473;
            popinfo_edit_imgbtn_set = 2131362474;
            popinfo_html_message = 2131362478;
            popinfo_imgbtn_back = 2131362479;
            popinfo_imgbtn_edit = 2131362480;
            popinfo_imgbtn_settings = 2131362481;
            popinfo_list_time = 2131362491;
            popinfo_list_title = 2131362492;
            popinfo_list_visible = 2131362493;
            popinfo_message = 2131362500;
            popinfo_message_title = 2131362506;
            popinfo_open_url = 2131362508;
            popinfo_privacy_control_accept_button = 2131362509;
            popinfo_privacy_control_deny_button = 2131362512;
            popinfo_privacy_control_webview = 2131362514;

            // The assignments do not follow the declaration order. In a static initializer, only
            // two things matter: each blank final is assigned exactly once, and none is read
            // before its assignment.
            show = 2131362613;
            webview_segment = 2131362779;
            popinfo_user_segment_header_title = 2131362528;
            popinfo_user_segment_list_view = 2131362529;
            popinfo_user_segment_cancel_button = 2131362525;
            popinfo_user_segment_send_button = 2131362534;
            popinfo_user_segment_button_back = 2131362523;
            popinfo_user_segment_selected_label_container = 2131362533;
            popinfo_user_segment_title_text_view = 2131362535;
            popinfo_segment_select_list_view = 2131362517;
            popinfo_user_segment_select_button_back = 2131362530;
            popinfo_user_segment_select_button_send = 2131362531;
        }
    }

    /**
     * Ids of layout resources. Only popinfo_settings and popinfo_background_location_dialog get
     * their values where they are declared; the other sixteen are blank finals set in the static
     * block below.
     */
    public static final class layout {
        private layout() {}

        public static final int popinfo_divider;
        public static final int popinfo_list;
        public static final int popinfo_list_edit;
        public static final int popinfo_list_edit_row;
        public static final int popinfo_list_item_mutiple_choice;
        public static final int popinfo_list_item_single_choice;
        public static final int popinfo_list_row;
        public static final int popinfo_message_view;
        public static final int popinfo_popup;
        public static final int popinfo_privacy_control;
        public static final int popinfo_settings = 2131558602;
        public static final int popinfo_segment;
        public static final int popinfo_segment_view;
        public static final int popinfo_background_location_dialog = 2131558586;
        public static final int popinfo_segment_v2;
        public static final int popinfo_segment_option_selected_text;
        public static final int popinfo_user_segment_item;
        public static final int popinfo_segment_select;

        static {

            // Assigns each of the sixteen layout blank finals once. The same rules as in id apply:
            // they are not inlined into callers and cannot be switch case labels.
            popinfo_divider = 2131558587;
            popinfo_list = 2131558588;
            popinfo_list_edit = 2131558589;
            popinfo_list_edit_row = 2131558590;
            popinfo_list_item_mutiple_choice = 2131558591;
            popinfo_list_item_single_choice = 2131558592;
            popinfo_list_row = 2131558593;
            popinfo_message_view = 2131558594;
            popinfo_popup = 2131558595;
            popinfo_privacy_control = 2131558596;
            popinfo_segment = 2131558597;
            popinfo_segment_view = 2131558601;
            popinfo_segment_v2 = 2131558600;
            popinfo_segment_option_selected_text = 2131558598;
            popinfo_user_segment_item = 2131558603;
            popinfo_segment_select = 2131558599;
        }
    }

    /**
     * Id of a raw resource.
     */
    public static final class raw {
        private raw() {
        }

        public static final int popinfo_alarm = 2131951617;
    }

    /**
     * Ids of string resources. Six of the user segment entries are blank finals assigned in the
     * static block at the end of the class; the rest are constants set where they are declared.
     */
    public static final class string {
        private string() {
        }
        public static final int androidx_startup = 2132017183;
        public static final int popinfo_about_no_token = 2132017408;
        public static final int popinfo_about_title = 2132017409;
        public static final int popinfo_about_token_message = 2132017410;
        public static final int popinfo_about_token_title = 2132017411;
        public static final int popinfo_bluetooth_scan_interval = 2132017412;
        public static final int popinfo_class_inappmessageview = 2132017413;
        public static final int popinfo_class_list = 2132017414;
        public static final int popinfo_class_messageview = 2132017415;
        public static final int popinfo_class_popup = 2132017416;
        public static final int popinfo_class_segment = 2132017417;
        public static final int popinfo_class_segment_v2 = 2132017418;
        public static final int popinfo_class_settings = 2132017419;
        public static final int popinfo_date = 2132017420;
        public static final int popinfo_device_notification_settings_title = 2132017421;
        public static final int popinfo_enabled_default = 2132017422;
        public static final int popinfo_enabled_mismatch_message = 2132017423;
        public static final int popinfo_enabled_mismatch_positive = 2132017424;
        public static final int popinfo_enabled_mismatch_title = 2132017425;
        public static final int popinfo_enabled_title = 2132017426;
        public static final int popinfo_error = 2132017427;
        public static final int popinfo_etc = 2132017428;
        public static final int popinfo_event_tracking_enabled_title = 2132017429;
        public static final int popinfo_eventaction_max_retry = 2132017430;
        public static final int popinfo_eventaction_timeout = 2132017431;
        public static final int popinfo_getinfo_interval_default = 2132017432;
        public static final int popinfo_getinfo_interval_message = 2132017433;
        public static final int popinfo_getinfo_interval_title = 2132017434;
        public static final int popinfo_hrs_ago = 2132017435;
        public static final int popinfo_icon_desc_back = 2132017436;
        public static final int popinfo_icon_desc_settings = 2132017437;
        public static final int popinfo_information = 2132017438;
        public static final int popinfo_init_agreement_message = 2132017439;
        public static final int popinfo_init_agreement_message_analytics = 2132017440;
        public static final int popinfo_init_background_location_image_title = 2132017441;
        public static final int popinfo_init_background_location_message = 2132017442;
        public static final int popinfo_init_background_location_negative = 2132017443;
        public static final int popinfo_init_background_location_positive = 2132017444;
        public static final int popinfo_init_background_location_title = 2132017445;
        public static final int popinfo_init_dont_allow = 2132017446;
        public static final int popinfo_init_location_message = 2132017447;
        public static final int popinfo_init_location_title = 2132017448;
        public static final int popinfo_init_push_message = 2132017449;
        public static final int popinfo_init_push_message_no_popup = 2132017450;
        public static final int popinfo_init_push_title = 2132017451;
        public static final int popinfo_init_segment_message = 2132017452;
        public static final int popinfo_init_segment_title = 2132017453;
        public static final int popinfo_init_skip = 2132017454;
        public static final int popinfo_list_edit_header = 2132017455;
        public static final int popinfo_list_header = 2132017456;
        public static final int popinfo_list_no_messages = 2132017457;
        public static final int popinfo_list_settings = 2132017458;
        public static final int popinfo_loading = 2132017459;
        public static final int popinfo_location_enabled_default = 2132017460;
        public static final int popinfo_location_enabled_title = 2132017461;
        public static final int popinfo_location_interval_default = 2132017462;
        public static final int popinfo_location_mode_default = 2132017463;
        public static final int popinfo_location_mode_title = 2132017464;
        public static final int popinfo_location_settings_title = 2132017465;
        public static final int popinfo_message_connecting = 2132017466;
        public static final int popinfo_message_error_network = 2132017467;
        public static final int popinfo_message_error_open_url = 2132017468;
        public static final int popinfo_message_header = 2132017469;
        public static final int popinfo_message_not_found = 2132017470;
        public static final int popinfo_message_open_url = 2132017471;
        public static final int popinfo_messages_num_default = 2132017472;
        public static final int popinfo_mins_ago = 2132017473;
        public static final int popinfo_not_initialized = 2132017474;
        public static final int popinfo_not_registered = 2132017475;
        public static final int popinfo_notification_channel_importance = 2132017476;
        public static final int popinfo_notification_channel_importance_q_or_higher = 2132017477;
        public static final int popinfo_notification_channel_name = 2132017478;
        public static final int popinfo_popup_enabled_default = 2132017479;
        public static final int popinfo_popup_enabled_title = 2132017480;
        public static final int popinfo_popup_finish = 2132017481;
        public static final int popinfo_popup_show = 2132017482;
        public static final int popinfo_privacy_control_accept = 2132017483;
        public static final int popinfo_privacy_control_deny = 2132017484;
        public static final int popinfo_receive_settings_title = 2132017485;
        public static final int popinfo_receiving = 2132017486;
        public static final int popinfo_saving = 2132017487;
        public static final int popinfo_saving_failed = 2132017488;
        public static final int popinfo_segment_settings = 2132017489;
        public static final int popinfo_settings_header = 2132017490;
        public static final int popinfo_settings_invalid_number = 2132017491;
        public static final int popinfo_settings_title = 2132017492;
        public static final int popinfo_sound_enabled_default = 2132017494;
        public static final int popinfo_sound_enabled_title = 2132017495;
        public static final int popinfo_today = 2132017496;
        public static final int popinfo_user_segment_button_cancel = 2132017497;
        public static final int popinfo_user_segment_button_send = 2132017498;
        /**
         * This is one of the six blank finals. Its value comes from the static block, so callers
         * read it at run time.
         */
        public static final int popinfo_user_segment_choice_title;
        public static final int popinfo_user_segment_load_failed_dialog_message;
        public static final int popinfo_user_segment_load_failed_dialog_title;
        public static final int popinfo_user_segment_title = 2132017502;
        public static final int popinfo_user_segment_un_selected;
        public static final int popinfo_user_segment_update_failed_dialog_message;
        public static final int popinfo_user_segment_update_failed_dialog_title;
        public static final int popinfo_vibration_enabled_default = 2132017506;
        public static final int popinfo_vibration_enabled_title = 2132017507;
        public static final int popinfo_webview_error = 2132017508;
        public static final int popinfo_yesterday = 2132017509;

        static {
            // Gives the six blank finals of string their values. Leaving any of them unassigned
            // here is a compile error.
            popinfo_user_segment_choice_title = 2132017499;
            popinfo_user_segment_load_failed_dialog_message = 2132017500;
            popinfo_user_segment_load_failed_dialog_title = 2132017501;
            popinfo_user_segment_un_selected = 2132017503;
            popinfo_user_segment_update_failed_dialog_message = 2132017504;
            popinfo_user_segment_update_failed_dialog_title = 2132017505;
        }
    }

    /**
     * Ids of style resources, used for the header, buttons, the in-app message and transparency
     * according to their names.
     */
    public static final class style {
        private style() {
        }

        public static final int PopinfoHeaderArea = 2132083200;
        public static final int PopinfoHeaderBackButton = 2132083201;
        public static final int PopinfoHeaderEditButton = 2132083202;
        public static final int PopinfoHeaderSettingsButton = 2132083203;
        public static final int PopinfoHeaderText = 2132083204;
        public static final int PopinfoInappMessageStyle = 2132083205;
        public static final int PopinfoTransparent = 2132083206;
        public static final int PopinfoVisibleSetButton = 2132083207;
    }

    /**
     * Id of an XML resource.
     */
    public static final class xml {
        private xml() {
        }

        public static final int popinfo_prefs_default_values = 2132213764;
    }
}
