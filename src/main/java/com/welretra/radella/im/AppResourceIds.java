package com.welretra.radella.im;

/**
 * The resource names that the IM code reads, grouped as it reads them, each mapped onto the
 * aapt-generated R of this package.
 */
public final class AppResourceIds {

    public static final class String {
        public static final int Failed_to_download_file = R.string.Failed_to_download_file;
        public static final int File_does_not_exist = R.string.File_does_not_exist;
        public static final int The_file_is_not_greater_than_10_m = R.string.The_file_is_not_greater_than_10_m;
        public static final int applay_platinum = R.string.applay_platinum;
        public static final int apply_centurion = R.string.apply_centurion;
        public static final int apply_god = R.string.apply_god;
        public static final int apply_premier = R.string.apply_premier;
        public static final int attach_file = R.string.attach_file;
        public static final int attach_location = R.string.attach_location;
        public static final int attach_picture = R.string.attach_picture;
        public static final int attach_take_pic = R.string.attach_take_pic;
        public static final int attach_video = R.string.attach_video;
        public static final int attach_video_call = R.string.attach_video_call;
        public static final int attach_voice_call = R.string.attach_voice_call;
        public static final int cant_find_pictures = R.string.cant_find_pictures;
        public static final int chat_room = R.string.chat_room;
        public static final int chat_single_random_chat = R.string.chat_single_random_chat;
        public static final int chat_unfollow = R.string.chat_unfollow;
        public static final int contacts_group_chats = R.string.contacts_group_chats;
        public static final int device_not_support_google_play = R.string.device_not_support_google_play;
        public static final int im_chat_group_authentication = R.string.im_chat_group_authentication;
        public static final int im_chat_group_authentication_format = R.string.im_chat_group_authentication_format;
        public static final int im_chat_menu_businesscard = R.string.im_chat_menu_businesscard;
        public static final int im_chat_permission_tips = R.string.im_chat_permission_tips;
        public static final int im_chatroom_canot_delete_tips = R.string.im_chatroom_canot_delete_tips;
        public static final int im_chatroom_clean_all_message_tips = R.string.im_chatroom_clean_all_message_tips;
        public static final int im_chatroom_frist_enter_tips = R.string.im_chatroom_frist_enter_tips;
        public static final int im_clear_chatroom_msgs_tips = R.string.im_clear_chatroom_msgs_tips;
        public static final int im_coin_balance = R.string.im_coin_balance;
        public static final int im_coin_not_enough_tips = R.string.im_coin_not_enough_tips;
        public static final int im_connectting = R.string.im_connectting;
        public static final int im_contacts_nearby = R.string.im_contacts_nearby;
        public static final int im_conversation_custom_item_delete_tips = R.string.im_conversation_custom_item_delete_tips;
        public static final int im_create_chatroom_tips = R.string.im_create_chatroom_tips;
        public static final int im_create_fansgroup = R.string.im_create_fansgroup;
        public static final int im_create_fansgroup_tips = R.string.im_create_fansgroup_tips;
        public static final int im_exit_chatroom = R.string.im_exit_chatroom;
        public static final int im_joingroup_content_null_tips = R.string.im_joingroup_content_null_tips;
        public static final int im_message_connecting = R.string.im_message_connecting;
        public static final int im_msg_receive_count = R.string.im_msg_receive_count;
        public static final int im_msgs_error_inner = R.string.im_msgs_error_inner;
        public static final int im_notify_tips_show_detail = R.string.im_notify_tips_show_detail;
        public static final int im_notify_tips_show_detail_group = R.string.im_notify_tips_show_detail_group;
        public static final int im_random_chat_match = R.string.im_random_chat_match;
        public static final int im_random_chat_match_fail = R.string.im_random_chat_match_fail;
        public static final int im_random_chat_match_waiting = R.string.im_random_chat_match_waiting;
        public static final int im_save_photo_fail = R.string.im_save_photo_fail;
        public static final int im_save_photo_success = R.string.im_save_photo_success;
        public static final int im_send_message_as_blocker_tips = R.string.im_send_message_as_blocker_tips;
        public static final int im_send_message_as_stranger_tips = R.string.im_send_message_as_stranger_tips;
        public static final int im_time = R.string.im_time;
        public static final int im_unsupport_card_tips = R.string.im_unsupport_card_tips;
        public static final int im_video_match_btn_tips = R.string.im_video_match_btn_tips;
        public static final int im_video_per_coin_facecall = R.string.im_video_per_coin_facecall;
        public static final int im_voice_match_btn_tips = R.string.im_voice_match_btn_tips;
        public static final int im_voice_per_coin_facecall = R.string.im_voice_per_coin_facecall;
        public static final int im_wait_connection = R.string.im_wait_connection;
        public static final int messages = R.string.messages;
        public static final int need_permission = R.string.need_permission;
        public static final int not_connect_to_server = R.string.not_connect_to_server;
    }

    public static final class Strings {
        public static final int im_businesscard_id = R.string.im_businesscard_id;
        public static final int im_businesscard_nickname = R.string.im_businesscard_nickname;
        public static final int im_conversation_custom_item_delete_tips = R.string.im_conversation_custom_item_delete_tips;
        public static final int im_conversation_item_menu_delete_tips = R.string.im_conversation_item_menu_delete_tips;
        public static final int im_groupcard_nickname = R.string.im_groupcard_nickname;
        public static final int im_groupcard_people_num = R.string.im_groupcard_people_num;
    }

    public static final class StringArray {
        public static final int vip_toast = R.array.vip_toast;
    }

    public static final class Array {
        public static final int notify_msgs = R.array.notify_msgs;
    }

    public static final class Color {
        public static final int im_colorPrimary = R.color.im_colorPrimary;
        public static final int im_color_181a26 = R.color.im_color_181a26;
        public static final int im_divider = R.color.im_divider;
    }

    public static final class Drawable2 {
        public static final int im_blue_circle = R.drawable.im_blue_circle;
        public static final int im_default_guide_icon = R.drawable.im_default_guide_icon;
        public static final int im_default_portrait = R.drawable.im_default_portrait;
        public static final int im_dialog_bg = R.drawable.im_dialog_bg;
        public static final int im_group_default_portrait = R.drawable.im_group_default_portrait;
        public static final int im_ic_launcher_round = R.drawable.im_ic_launcher_round;
        public static final int im_pink_circle = R.drawable.im_pink_circle;
        public static final int im_violet_circle = R.drawable.im_violet_circle;
    }

    public static final class Drawable3 {
        public static final int im_business = R.drawable.im_business;
        public static final int im_cameraoff = R.drawable.im_cameraoff;
        public static final int im_change_voice_0 = R.drawable.im_change_voice_0;
        public static final int im_change_voice_1 = R.drawable.im_change_voice_1;
        public static final int im_chat_file_selector = R.drawable.im_chat_file_selector;
        public static final int im_chat_image_pressed = R.drawable.im_chat_image_pressed;
        public static final int im_chat_location_selector = R.drawable.im_chat_location_selector;
        public static final int im_chat_takepic_selector = R.drawable.im_chat_takepic_selector;
        public static final int im_chat_video_selector = R.drawable.im_chat_video_selector;
        public static final int im_chatroom_in_contacts = R.drawable.im_chatroom_in_contacts;
        public static final int im_conversion_groupchat_menu = R.drawable.im_conversion_groupchat_menu;
        public static final int im_match_waiting = R.drawable.im_match_waiting;
        public static final int im_nearly = R.drawable.im_nearly;
        public static final int im_random = R.drawable.im_random;
        public static final int im_video_call = R.drawable.im_video_call;
        public static final int im_voice_call = R.drawable.im_voice_call;
    }

    public static final class Id {
        public static final int account = R.id.account;
        public static final int action_conversation_fansgroup = R.id.action_conversation_fansgroup;
        public static final int action_conversation_groupchat = R.id.action_conversation_groupchat;
        public static final int action_conversation_nearly = R.id.action_conversation_nearly;
        public static final int action_stranger_conversation_delete_all = R.id.action_stranger_conversation_delete_all;
        public static final int action_stranger_conversation_read_all = R.id.action_stranger_conversation_read_all;
        public static final int appbarlayout = R.id.appbarlayout;
        public static final int auto_match = R.id.auto_match;
        public static final int avatar = R.id.avatar;
        public static final int big_camera = R.id.big_camera;
        public static final int btn_action = R.id.btn_action;
        public static final int cancel = R.id.cancel;
        public static final int change_camera = R.id.change_camera;
        public static final int change_voice_call = R.id.change_voice_call;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer_timer = R.id.chronometer_timer;
        public static final int clean_messages = R.id.clean_messages;
        public static final int connected_action_layout = R.id.connected_action_layout;
        public static final int connecting_layout = R.id.connecting_layout;
        public static final int connectting_tips = R.id.connectting_tips;
        public static final int contacts_image = R.id.contacts_image;
        public static final int container = R.id.container;
        public static final int delete = R.id.delete;
        public static final int et = R.id.et;
        public static final int exit_chatroom = R.id.exit_chatroom;
        public static final int hang_up = R.id.hang_up;
        public static final int head_layout = R.id.head_layout;
        public static final int image = R.id.image;
        public static final int image_match = R.id.image_match;
        public static final int incoming_action_layout = R.id.incoming_action_layout;
        public static final int incoming_answer = R.id.incoming_answer;
        public static final int incoming_connecting_layout = R.id.incoming_connecting_layout;
        public static final int incoming_connectting_tips = R.id.incoming_connectting_tips;
        public static final int incoming_wait_connecting_hang_up = R.id.incoming_wait_connecting_hang_up;
        public static final int iv_car = R.id.iv_car;
        public static final int iv_flower = R.id.iv_flower;
        public static final int iv_userhead = R.id.iv_userhead;
        public static final int list = R.id.list;
        public static final int loading = R.id.loading;
        public static final int map = R.id.map;
        public static final int match_btn = R.id.match_btn;
        public static final int matching_text = R.id.matching_text;
        public static final int name = R.id.name;
        public static final int nickname = R.id.nickname;
        public static final int nodisturb_switch = R.id.nodisturb_switch;
        public static final int ok = R.id.ok;
        public static final int pb_load_local = R.id.pb_load_local;
        public static final int per_count = R.id.per_count;
        public static final int portrait = R.id.portrait;
        public static final int progressBar = R.id.progressBar;
        public static final int reload = R.id.reload;
        public static final int save = R.id.save;
        public static final int saveimg = R.id.saveimg;
        public static final int small_camera = R.id.small_camera;
        public static final int strange_setting = R.id.strange_setting;
        public static final int tag_cloud = R.id.tag_cloud;
        public static final int tag_cloud_image = R.id.tag_cloud_image;
        public static final int tag_cloud_text = R.id.tag_cloud_text;
        public static final int time = R.id.time;
        public static final int timestamp = R.id.timestamp;
        public static final int title = R.id.title;
        public static final int title_custom = R.id.title_custom;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_chatcontent = R.id.tv_chatcontent;
        public static final int tv_empty = R.id.tv_empty;
        public static final int tv_id = R.id.tv_id;
        public static final int tv_tips_content = R.id.tv_tips_content;
        public static final int video_match = R.id.video_match;
        public static final int voice_match = R.id.voice_match;
        public static final int wait_connecting_hang_up = R.id.wait_connecting_hang_up;
    }

    public static final class Layout {
        public static final int activity_chatroom_setting = R.layout.activity_chatroom_setting;
        public static final int activity_google_maps2 = R.layout.activity_google_maps2;
        public static final int activity_join_group_apply = R.layout.activity_join_group_apply;
        public static final int activity_video_call = R.layout.activity_video_call;
        public static final int ease_activity_show_big_image = R.layout.ease_activity_show_big_image;
        public static final int ease_activity_show_file = R.layout.ease_activity_show_file;
        public static final int ease_row_received_businesscard = R.layout.ease_row_received_businesscard;
        public static final int ease_row_received_game = R.layout.ease_row_received_game;
        public static final int ease_row_received_groupcard = R.layout.ease_row_received_groupcard;
        public static final int ease_row_received_post = R.layout.ease_row_received_post;
        public static final int ease_row_received_tips_ext = R.layout.ease_row_received_tips_ext;
        public static final int ease_row_received_video_call = R.layout.ease_row_received_video_call;
        public static final int ease_row_received_voice_call = R.layout.ease_row_received_voice_call;
        public static final int ease_row_sent_businesscard = R.layout.ease_row_sent_businesscard;
        public static final int ease_row_sent_game = R.layout.ease_row_sent_game;
        public static final int ease_row_sent_groupcard = R.layout.ease_row_sent_groupcard;
        public static final int ease_row_sent_post = R.layout.ease_row_sent_post;
        public static final int ease_row_sent_tips_ext = R.layout.ease_row_sent_tips_ext;
        public static final int ease_row_sent_video_call = R.layout.ease_row_sent_video_call;
        public static final int ease_row_sent_voice_call = R.layout.ease_row_sent_voice_call;
        public static final int ease_row_tips = R.layout.ease_row_tips;
        public static final int ease_row_unsupport = R.layout.ease_row_unsupport;
        public static final int fragment_conversation_list = R.layout.fragment_conversation_list;
        public static final int im_activity_random_choose = R.layout.im_activity_random_choose;
        public static final int im_contacts_header_item = R.layout.im_contacts_header_item;
        public static final int im_contacts_item = R.layout.im_contacts_item;
        public static final int im_photo_save = R.layout.im_photo_save;
        public static final int im_random_chat_choose = R.layout.im_random_chat_choose;
        public static final int im_random_chat_match = R.layout.im_random_chat_match;
        public static final int im_tag_item_view = R.layout.im_tag_item_view;
        public static final int random_face_chat_confirm = R.layout.random_face_chat_confirm;
        public static final int welretra_vip = R.layout.welretra_vip;
    }

    public static final class Menu {
        public static final int im_conversation_item_chatroom_menu = R.menu.im_conversation_item_chatroom_menu;
        public static final int im_conversation_item_menu = R.menu.im_conversation_item_menu;
        public static final int im_conversation_item_random_menu = R.menu.im_conversation_item_random_menu;
        public static final int im_conversation_menu = R.menu.im_conversation_menu;
        public static final int im_stranger_comversation_menu = R.menu.im_stranger_comversation_menu;
    }

    public static final class Style {
        public static final int im_picture_white_style = R.style.im_picture_white_style;
    }

    public static final class Styleable {
        public static final int[] BubbleView = R.styleable.BubbleView;
        public static final int BubbleView_angle = R.styleable.BubbleView_angle;
        public static final int BubbleView_arrowHeight = R.styleable.BubbleView_arrowHeight;
        public static final int BubbleView_arrowLocation = R.styleable.BubbleView_arrowLocation;
        public static final int BubbleView_arrowPosition = R.styleable.BubbleView_arrowPosition;
        public static final int BubbleView_arrowWidth = R.styleable.BubbleView_arrowWidth;
        public static final int BubbleView_bubbleColor = R.styleable.BubbleView_bubbleColor;
    }

    public static final class raw {
        public static final int call = R.raw.call;
    }

    public static final class Raw {
        public static final int im_auto_match = R.raw.im_auto_match;
    }

    public static final class xml {
        public static final int im_config = R.xml.im_config;
    }
}
