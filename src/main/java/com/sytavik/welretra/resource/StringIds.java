/*
 * Maps string-entry names to fixed int identifiers, grouped in the nested StringRes holder so
 * callers refer to them as StringIds.StringRes.name. Most fields get their value in the
 * declaration, which makes them compile-time constants that the Java compiler copies into each
 * class that reads them. Five are blank finals filled in by the static block at the bottom, so
 * reads of those go through the field at run time and can trigger initialization of StringRes.
 * Apart from that initializer there is no behaviour and no mutable state. Across the whole list
 * the values rise in the same order as the alphabetical names, as traced below.
 */
package com.sytavik.welretra.resource;

/**
 * Outer holder only; it declares no fields or methods of its own, and its nested class carries
 * every identifier.
 */
public final class StringIds {
    /**
     * Static nested and final, so it needs no enclosing instance and cannot be subclassed. Its
     * static initializer runs once, on first active use such as reading one of the five
     * blank-final fields. Reading an initialized constant is resolved at compile time and does not
     * trigger that initialization.
     */
    public static final class StringRes {
        /**
         * Values rise by exactly one per line from here through abc_toolbar_collapse_description:
         * 2131689503 here, 2131689504 on the next line, ending at 2131689531 after 29 entries. A
         * new entry placed inside this run needs a value no other field already holds, or the run
         * after it must be renumbered, because two names sharing one value cannot be told apart by
         * any comparison of identifiers.
         */
        public static final int abc_action_bar_home_description = 2131689503;
        public static final int abc_action_bar_up_description = 2131689504;
        public static final int abc_action_menu_overflow_description = 2131689505;
        public static final int abc_action_mode_done = 2131689506;
        public static final int abc_activity_chooser_view_see_all = 2131689507;
        public static final int abc_activitychooserview_choose_application = 2131689508;
        public static final int abc_capital_off = 2131689509;
        public static final int abc_capital_on = 2131689510;
        public static final int abc_font_family_body_1_material = 2131689511;
        public static final int abc_font_family_body_2_material = 2131689512;
        public static final int abc_font_family_button_material = 2131689513;
        public static final int abc_font_family_caption_material = 2131689514;
        public static final int abc_font_family_display_1_material = 2131689515;
        public static final int abc_font_family_display_2_material = 2131689516;
        public static final int abc_font_family_display_3_material = 2131689517;
        public static final int abc_font_family_display_4_material = 2131689518;
        public static final int abc_font_family_headline_material = 2131689519;
        public static final int abc_font_family_menu_material = 2131689520;
        public static final int abc_font_family_subhead_material = 2131689521;
        public static final int abc_font_family_title_material = 2131689522;
        public static final int abc_search_hint = 2131689523;
        public static final int abc_searchview_description_clear = 2131689524;
        public static final int abc_searchview_description_query = 2131689525;
        public static final int abc_searchview_description_search = 2131689526;
        public static final int abc_searchview_description_submit = 2131689527;
        public static final int abc_searchview_description_voice = 2131689528;
        public static final int abc_shareactionprovider_share_with = 2131689529;
        public static final int abc_shareactionprovider_share_with_application = 2131689530;
        public static final int abc_toolbar_collapse_description = 2131689531;
        /**
         * Blank final with no initializer, so Java requires it to be assigned exactly once in the
         * static block. Removing its assignment there, or assigning it twice, fails compilation.
         * Because it is not a constant expression, it cannot serve as a case label in a switch
         * statement, unlike the initialized fields around it.
         */
        public static final int account_skd_app_id;
        /**
         * Same blank-final rule as the line above; its value 2131689535 sits directly after
         * account_skd_app_id's 2131689534.
         */
        public static final int account_skd_app_key;
        /**
         * Value order still tracks name order across this gap. abc_toolbar_collapse_description
         * ends the run at 2131689531, the two account_skd entries take 2131689534 and 2131689535,
         * and app_name jumps to 2131689544. No field here holds 2131689532, 2131689533 or anything
         * from 2131689536 to 2131689543.
         */
        public static final int app_name = 2131689544;
        public static final int autologin_in_action = 2131689558;
        /**
         * The com_facebook entries run consecutively from 2131689621 to 2131689643, one value per
         * line, 23 entries in all.
         */
        public static final int com_facebook_device_auth_instructions = 2131689621;
        public static final int com_facebook_image_download_unknown_error = 2131689622;
        public static final int com_facebook_internet_permission_error_message = 2131689623;
        public static final int com_facebook_internet_permission_error_title = 2131689624;
        public static final int com_facebook_like_button_liked = 2131689625;
        public static final int com_facebook_like_button_not_liked = 2131689626;
        public static final int com_facebook_loading = 2131689627;
        public static final int com_facebook_loginview_cancel_action = 2131689628;
        public static final int com_facebook_loginview_log_in_button = 2131689629;
        public static final int com_facebook_loginview_log_in_button_continue = 2131689630;
        public static final int com_facebook_loginview_log_in_button_long = 2131689631;
        public static final int com_facebook_loginview_log_out_action = 2131689632;
        public static final int com_facebook_loginview_log_out_button = 2131689633;
        public static final int com_facebook_loginview_logged_in_as = 2131689634;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131689635;
        public static final int com_facebook_send_button_text = 2131689636;
        public static final int com_facebook_share_button_text = 2131689637;
        public static final int com_facebook_smart_device_instructions = 2131689638;
        public static final int com_facebook_smart_device_instructions_or = 2131689639;
        public static final int com_facebook_smart_login_confirmation_cancel = 2131689640;
        public static final int com_facebook_smart_login_confirmation_continue_as = 2131689641;
        public static final int com_facebook_smart_login_confirmation_title = 2131689642;
        public static final int com_facebook_tooltip_default = 2131689643;
        /**
         * The common_ entries continue as one consecutive run from 2131689665 through
         * common_signin_button_text_long at 2131689682, eighteen values with no gaps.
         */
        public static final int common_google_play_services_enable_button = 2131689665;
        public static final int common_google_play_services_enable_text = 2131689666;
        public static final int common_google_play_services_enable_title = 2131689667;
        public static final int common_google_play_services_install_button = 2131689668;
        public static final int common_google_play_services_install_text = 2131689669;
        public static final int common_google_play_services_install_title = 2131689670;
        public static final int common_google_play_services_notification_channel_name = 2131689671;
        public static final int common_google_play_services_notification_ticker = 2131689672;
        public static final int common_google_play_services_unknown_issue = 2131689673;
        public static final int common_google_play_services_unsupported_text = 2131689674;
        public static final int common_google_play_services_update_button = 2131689675;
        public static final int common_google_play_services_update_text = 2131689676;
        public static final int common_google_play_services_update_title = 2131689677;
        public static final int common_google_play_services_updating_text = 2131689678;
        public static final int common_google_play_services_wear_update_text = 2131689679;
        public static final int common_open_on_phone = 2131689680;
        public static final int common_signin_button_text = 2131689681;
        public static final int common_signin_button_text_long = 2131689682;
        /**
         * Another blank final; its assigned value 2131689686 lands between
         * common_signin_button_text_long (2131689682) and facebook_app_id (2131689764). That
         * matches its alphabetical place even though the number is supplied in the static block
         * rather than here.
         */
        public static final int connection_error;
        /**
         * These three standalone entries are not consecutive: 2131689764, 2131689771 and
         * 2131689819, each higher than the one before.
         */
        public static final int facebook_app_id = 2131689764;
        public static final int fb_app_name = 2131689771;
        public static final int google_server_client_id = 2131689819;
        /**
         * The mena_accountkit entries form the longest consecutive run, 124 names from 2131690009
         * up to mena_accountkit_thrid_party_tip at 2131690132. The value of any entry equals
         * 2131690009 plus its position in the run counted from zero. For example,
         * mena_accountkit_account_help is the 25th entry, so its value is 2131690009 + 24 =
         * 2131690033.
         */
        public static final int mena_accountkit_account_autologin_fail = 2131690009;
        public static final int mena_accountkit_account_bind_email_bind = 2131690010;
        public static final int mena_accountkit_account_bind_email_cancel = 2131690011;
        public static final int mena_accountkit_account_bind_email_done = 2131690012;
        public static final int mena_accountkit_account_bind_email_done_guide_tip = 2131690013;
        public static final int mena_accountkit_account_bind_email_done_tip = 2131690014;
        public static final int mena_accountkit_account_bind_email_done_tip2 = 2131690015;
        public static final int mena_accountkit_account_bind_email_tip = 2131690016;
        public static final int mena_accountkit_account_bind_email_title = 2131690017;
        public static final int mena_accountkit_account_bind_mobile_title = 2131690018;
        public static final int mena_accountkit_account_country_hint = 2131690019;
        public static final int mena_accountkit_account_country_not_support_hint = 2131690020;
        public static final int mena_accountkit_account_current_seconds = 2131690021;
        public static final int mena_accountkit_account_forget_choose_account = 2131690022;
        public static final int mena_accountkit_account_forget_choose_email = 2131690023;
        public static final int mena_accountkit_account_forget_choose_mobile = 2131690024;
        public static final int mena_accountkit_account_forget_choose_tip = 2131690025;
        public static final int mena_accountkit_account_forget_choose_type = 2131690026;
        public static final int mena_accountkit_account_forget_email_resend = 2131690027;
        public static final int mena_accountkit_account_forget_email_success = 2131690028;
        public static final int mena_accountkit_account_forget_input_mobile = 2131690029;
        public static final int mena_accountkit_account_forget_next = 2131690030;
        public static final int mena_accountkit_account_forget_reset_password = 2131690031;
        public static final int mena_accountkit_account_forget_title = 2131690032;
        public static final int mena_accountkit_account_help = 2131690033;
        public static final int mena_accountkit_account_hint_country = 2131690034;
        public static final int mena_accountkit_account_hint_email = 2131690035;
        public static final int mena_accountkit_account_hint_mobile = 2131690036;
        public static final int mena_accountkit_account_hint_mobilecode = 2131690037;
        public static final int mena_accountkit_account_hint_new = 2131690038;
        public static final int mena_accountkit_account_hint_old = 2131690039;
        public static final int mena_accountkit_account_hint_password = 2131690040;
        public static final int mena_accountkit_account_login = 2131690041;
        public static final int mena_accountkit_account_login_forgot_pass = 2131690042;
        public static final int mena_accountkit_account_login_hint_email = 2131690043;
        public static final int mena_accountkit_account_login_hint_min_pass = 2131690044;
        public static final int mena_accountkit_account_login_hint_new_pass = 2131690045;
        public static final int mena_accountkit_account_login_hint_old_email = 2131690046;
        public static final int mena_accountkit_account_login_hint_pass = 2131690047;
        public static final int mena_accountkit_account_login_hint_verifycode = 2131690048;
        public static final int mena_accountkit_account_mine_bind_email = 2131690049;
        public static final int mena_accountkit_account_mine_bind_email_title = 2131690050;
        public static final int mena_accountkit_account_mine_bind_mobile = 2131690051;
        public static final int mena_accountkit_account_mine_bind_mobile_title = 2131690052;
        public static final int mena_accountkit_account_mine_close = 2131690053;
        public static final int mena_accountkit_account_mine_exit_login = 2131690054;
        public static final int mena_accountkit_account_mine_id = 2131690055;
        public static final int mena_accountkit_account_mine_logout = 2131690056;
        public static final int mena_accountkit_account_mine_modify = 2131690057;
        public static final int mena_accountkit_account_mine_password = 2131690058;
        public static final int mena_accountkit_account_mine_supplementary = 2131690059;
        public static final int mena_accountkit_account_mine_title = 2131690060;
        public static final int mena_accountkit_account_mine_verify = 2131690061;
        public static final int mena_accountkit_account_modify_email_done_tip = 2131690062;
        public static final int mena_accountkit_account_modify_email_tip = 2131690063;
        public static final int mena_accountkit_account_modify_email_title = 2131690064;
        public static final int mena_accountkit_account_modify_mobile_mobile = 2131690065;
        public static final int mena_accountkit_account_modify_mobile_title = 2131690066;
        public static final int mena_accountkit_account_modify_mobile_verify_old_tip = 2131690067;
        public static final int mena_accountkit_account_modify_mobile_verify_old_title = 2131690068;
        public static final int mena_accountkit_account_modify_password_title = 2131690069;
        public static final int mena_accountkit_account_modify_success = 2131690070;
        public static final int mena_accountkit_account_modify_which_email = 2131690071;
        public static final int mena_accountkit_account_new_password = 2131690072;
        public static final int mena_accountkit_account_not_login = 2131690073;
        public static final int mena_accountkit_account_ok = 2131690074;
        public static final int mena_accountkit_account_old_password = 2131690075;
        public static final int mena_accountkit_account_phonereg_hint_exist = 2131690076;
        public static final int mena_accountkit_account_phonereg_hint_phone = 2131690077;
        public static final int mena_accountkit_account_register = 2131690078;
        public static final int mena_accountkit_account_register_action = 2131690079;
        public static final int mena_accountkit_account_register_help = 2131690080;
        public static final int mena_accountkit_account_register_tip = 2131690081;
        public static final int mena_accountkit_account_send_email_loading = 2131690082;
        public static final int mena_accountkit_account_sms_prefix_country_format = 2131690083;
        public static final int mena_accountkit_account_sms_prefix_format = 2131690084;
        public static final int mena_accountkit_account_sms_send_tip = 2131690085;
        public static final int mena_accountkit_account_supplement_guide_cancel = 2131690086;
        public static final int mena_accountkit_account_supplement_guide_ok = 2131690087;
        public static final int mena_accountkit_account_supplement_guide_tip = 2131690088;
        public static final int mena_accountkit_account_supplement_title = 2131690089;
        public static final int mena_accountkit_account_supplement_verify_tip = 2131690090;
        public static final int mena_accountkit_account_tip_new_password_login = 2131690091;
        public static final int mena_accountkit_account_verify_email_done_tip = 2131690092;
        public static final int mena_accountkit_account_verify_email_tip = 2131690093;
        public static final int mena_accountkit_account_verify_email_title = 2131690094;
        public static final int mena_accountkit_account_verify_mobile_title = 2131690095;
        public static final int mena_accountkit_account_verify_which_email = 2131690096;
        public static final int mena_accountkit_change_account = 2131690097;
        public static final int mena_accountkit_facebook = 2131690098;
        public static final int mena_accountkit_flavor_account_mine_id = 2131690099;
        public static final int mena_accountkit_flavor_account_mine_supplementary = 2131690100;
        public static final int mena_accountkit_flavor_account_register_tip = 2131690101;
        public static final int mena_accountkit_flavor_account_supplement_title = 2131690102;
        public static final int mena_accountkit_flavor_login_title = 2131690103;
        public static final int mena_accountkit_flavor_name = 2131690104;
        public static final int mena_accountkit_forget_choose_country_tip = 2131690105;
        public static final int mena_accountkit_forget_country_input_mobile_tip = 2131690106;
        public static final int mena_accountkit_forget_country_tip = 2131690107;
        public static final int mena_accountkit_get_mobile_code = 2131690108;
        public static final int mena_accountkit_get_mobile_code_tip = 2131690109;
        public static final int mena_accountkit_google = 2131690110;
        public static final int mena_accountkit_guest_login = 2131690111;
        public static final int mena_accountkit_history_account_format = 2131690112;
        public static final int mena_accountkit_login_cancel = 2131690113;
        public static final int mena_accountkit_login_fail = 2131690114;
        public static final int mena_accountkit_login_loading = 2131690115;
        public static final int mena_accountkit_login_success = 2131690116;
        public static final int mena_accountkit_login_title = 2131690117;
        public static final int mena_accountkit_mine_exit = 2131690118;
        public static final int mena_accountkit_mobile_code = 2131690119;
        public static final int mena_accountkit_mobile_code_not_available_tip = 2131690120;
        public static final int mena_accountkit_more_country_title = 2131690121;
        public static final int mena_accountkit_name = 2131690122;
        public static final int mena_accountkit_network_error = 2131690123;
        public static final int mena_accountkit_no = 2131690124;
        public static final int mena_accountkit_not_init = 2131690125;
        public static final int mena_accountkit_not_login = 2131690126;
        public static final int mena_accountkit_passport_login = 2131690127;
        public static final int mena_accountkit_phone_number_not_exist = 2131690128;
        public static final int mena_accountkit_phonereg = 2131690129;
        public static final int mena_accountkit_request_net_error = 2131690130;
        public static final int mena_accountkit_status_loading = 2131690131;
        public static final int mena_accountkit_thrid_party_tip = 2131690132;
        /**
         * Jumps from the run's last value 2131690132 to 2131690163, still keeping the ascending
         * order.
         */
        public static final int no_sim_detected = 2131690163;
        /**
         * Blank final whose static-block value 2131690311 falls between no_sim_detected
         * (2131690163) and search_menu_title (2131690357), which keeps the order. Like the other
         * four blank finals, code that reads it compiles to a field access rather than an embedded
         * number.
         */
        public static final int repo_login_success;
        public static final int search_menu_title = 2131690357;
        /**
         * Highest value among the initialized constants, at 2131690415; everything declared with a
         * value in place is at or below it.
         */
        public static final int status_bar_notification_info_overflow = 2131690415;
        /**
         * Last blank final, and the one field whose value, 2131690465, exceeds every initialized
         * constant above, including status_bar_notification_info_overflow's 2131690415.
         */
        public static final int user_logout;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // Each of the five blank finals is assigned here once, in the same order they are
            // declared. The order of these statements does not matter because none reads another,
            // but each must be assigned before the block ends or the class fails to compile. A
            // change to a number here reaches callers without recompiling them. Changing an
            // initialized constant above, by contrast, leaves already compiled callers holding the
            // old number until they are rebuilt.
            account_skd_app_id = 2131689534;
            account_skd_app_key = 2131689535;
            connection_error = 2131689686;
            repo_login_success = 2131690311;
            // Closes the assignments; after this block finishes, all five blank finals hold their
            // values for the life of the class.
            user_logout = 2131690465;
        }
    }
}
