/*
 * Connects a chat screen's input menu to the messaging client: it fills the extension menu from
 * the app config, turns menu clicks into permission requests, pickers and call starts, and turns
 * typed, recorded, picked or forwarded content into outgoing messages. The constructor starts an
 * asynchronous chain that first registers the extension menu items from the config response and
 * then initialises the input menu and its emoji groups. Every send helper builds an EMMessage and
 * hands it to sendMessage, which sets the chat type, may divert private messages into a local tip,
 * attaches status callbacks and sends. Send progress and added or resent messages are reported
 * through a single MessageStatusListener, which may be null. Picker results come back as Intents
 * to the result handlers, which check the file and size before sending.
 */
package com.welretra.radella.im.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.PathUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.db.IMOtherSideUserPermissionEntity;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.CoordinateFormatter;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImService;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.designate.MentionHelper;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.facechat.VideoCallActivity;
import com.welretra.radella.im.chat.facechat.VoiceCallActivity;
import com.welretra.radella.im.chat.message.MessageHelper;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.menu.EaseChatExtendMenu;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.easeui.menu.EaseVoiceRecorderView;
import com.welretra.radella.im.easeui.utils.EaseMessageTextUtils;
import com.welretra.radella.im.easeui.utils.ImageUtils;
import com.welretra.radella.im.util.CallStateUtils;
import com.welretra.radella.im.util.FilePathUtils;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.im.util.PictureUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatInputHandler implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener, EaseChatInputMenu.ChatInputMenuListener {
    /**
     * Static and public, so every instance shares it; each business-card click overwrites it with
     * the value returned by showNotice.
     */
    public static int businessCardRequestCode = 43981;

    protected EaseChatInputMenu inputMenu;

    private ChatFragment chatFragment;

    private String conversationId;
    private EMConversation.EMConversationType conversationType;

    protected EaseVoiceRecorderView voiceRecorderView;
    private InputMethodManager inputMethodManager;

    /**
     * menuItemTitles, menuItemIcons and menuItemTypes are parallel arrays: index i of each
     * describes one extension item, so all three must keep the same length and order because
     * registerMenuItems walks them by menuItemTypes.length.
     */
    protected int[] menuItemTitles = {
            R.string.attach_take_pic, R.string.attach_picture,
            R.string.attach_video, R.string.attach_file,
            R.string.attach_location
    };
    protected int[] menuItemIcons = {
            R.drawable.im_chat_takepic_selector,
            R.drawable.im_chat_image_pressed, R.drawable.im_chat_video_selector,
            R.drawable.im_chat_file_selector, R.drawable.im_chat_location_selector
    };

    /**
     * Item ids passed to onClick: 1 with attach_take_pic, 2 with attach_picture, 11 with
     * attach_video, 12 with attach_file and 3 with attach_location; the config flags in
     * loadAppConfig hide items by these same ids.
     */
    protected int[] menuItemTypes = {
            1, 2,
            11, 12,
            3
    };

    /**
     * The fragment must already be attached, because getActivity() is read here. Its activity must
     * be a LoginAwareActivity and its Application an AppComponent, or the casts in the loading
     * chain fail. The menu listener is bound right away, while the menu items and emoji groups
     * arrive later from the asynchronous chain.
     */
    public ChatInputHandler(ChatFragment chatFragment, EaseChatInputMenu inputMenu, String conversationId, EMConversation.EMConversationType conversationType) {
        this.chatFragment = chatFragment;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.inputMenu = inputMenu;
        inputMethodManager = (InputMethodManager) chatFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initEmojiconMenu();
        bindInputMenu();

    }

    /**
     * Must be set before a press-to-speak touch arrives with record permission held, because
     * handleVoiceTouch calls it directly.
     */
    public void setVoiceRecorderView(EaseVoiceRecorderView voiceRecorderView) {
        this.voiceRecorderView = voiceRecorderView;
    }

    private void initEmojiconMenu() {
        // The config request runs first, and its doOnNext or doOnError registers the extension
        // items; only after that does flatMap load the emoji groups. This order means the items
        // are registered before inputMenu.init runs in the subscriber.
        loadAppConfig()
                .flatMap(new Function<ApiResponse<AppConfig.Config>, ObservableSource<List>>() {
                    @Override
                    public ObservableSource<List> apply(ApiResponse<AppConfig.Config> configApiResponse) throws Exception {
                        return loadQunList(configApiResponse);
                    }

                    private ObservableSource<List> loadQunList(ApiResponse<AppConfig.Config> config) {
                        return ImUtils.loadEmojiconGroups();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, List>() {
                    @Override
                    public List apply(Throwable throwable) throws Exception {
                        return emptyListOnError(throwable);
                    }

                    // Errors from either the config or the emoji load end up here as an empty
                    // list. After a config failure the doOnError in loadAppConfig has already
                    // registered every item, so the subscriber still initialises the menu.
                    private List emptyListOnError(Throwable throwable) {
                        throwable.printStackTrace();
                        return Collections.emptyList();
                    }
                })
                .as(((LoginAwareActivity) chatFragment.getActivity()).<List>bindUntilDestroy())
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List emojiGroups) throws Exception {
                        applyEmojiconGroups(emojiGroups);
                    }

                    private void applyEmojiconGroups(List emojiGroups) {
                        // init(null) runs on every path, including failures; groups are added only
                        // when at least one was loaded.
                        inputMenu.init(null);
                        if (!emojiGroups.isEmpty()) {
                            inputMenu.getEmojiconMenu().addEmojiconGroup(emojiGroups);
                        }
                    }
                });
    }

    private void bindInputMenu() {
        inputMenu.setChatInputMenuListener(this);
    }

    private Observable<ApiResponse<AppConfig.Config>> loadAppConfig() {
        // The config observable is switched to the main thread before doOnNext, so menu
        // registration touches the input menu on the UI thread.
        return ((AppComponent) chatFragment.getActivity().getApplication()).getUserConfig()
                .getConfig().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Consumer<ApiResponse<AppConfig.Config>>() {
                    @Override
                    public void accept(ApiResponse<AppConfig.Config> configApiResponse) throws Exception {
                        onAppConfigLoaded(configApiResponse);
                    }

                    private void onAppConfigLoaded(ApiResponse<AppConfig.Config> resp) {
                        List<Integer> invisibleMenus = new ArrayList<>();
                        // Items are hidden only for a successful response (code 0) that carries
                        // commonconfig. Otherwise the list stays empty and every item is
                        // registered.
                        if (resp.getCode() == 0 && resp.getData() != null && resp.getData().commonconfig != null) {
                            // A flag equal to 0 hides the matching item. For example,
                            // chatroomvideosend == 0 adds 11, and attach_video is then skipped in
                            // chat rooms. Location (3) has no flag here and is never hidden.
                            if (resp.getData().commonconfig.chatroomimgsend == 0) {
                                invisibleMenus.add(2);
                            }
                            if (resp.getData().commonconfig.chatroomvideosend == 0) {
                                invisibleMenus.add(11);
                            }
                            if (resp.getData().commonconfig.chatroomphotosend == 0) {
                                invisibleMenus.add(1);
                            }
                            if (resp.getData().commonconfig.chatroomfilesend == 0) {
                                invisibleMenus.add(12);
                            }
                        }
                        registerMenuItems(invisibleMenus);
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Without a config response every item is registered, nothing hidden.
                        registerMenuItems(null);
                    }
                });
    }

    /**
     * A null or empty list hides nothing. Outside chat rooms the list is ignored entirely, so
     * hidden ids only take effect when the fragment reports a chat room.
     */
    private void registerMenuItems(final List<Integer> invisibleMenus) {
        boolean isChatRoom = chatFragment.isChatRoom();
        for (int i = 0; i < menuItemTypes.length; i++) {
            boolean needHide = false;
            // Example: in a chat room with invisibleMenus [2, 12], the loop skips indexes 1 and 3
            // (picture and file) and registers take-picture, video and location.
            if (isChatRoom) {
                if (invisibleMenus != null && !invisibleMenus.isEmpty()) {
                    for (Integer t : invisibleMenus) {
                        if (t == menuItemTypes[i]) {
                            needHide = true;
                        }
                    }
                }
            }
            if (!needHide) {
                inputMenu.registerExtendMenuItem(menuItemTitles[i], menuItemIcons[i], menuItemTypes[i], this);
            }
        }
        // The business-card item (15) is registered for every conversation type, after the five
        // configurable items.
        inputMenu.registerExtendMenuItem(R.string.im_chat_menu_businesscard, R.drawable.im_business, 15, this);
        // Voice (13) and video (14) call items are added only for one-to-one Chat conversations,
        // so group and chat-room menus never offer calls.
        if (conversationType == EMConversation.EMConversationType.Chat) {
            inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.im_voice_call, 13, this);
            inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.im_video_call, 14, this);
        }
    }


    @Override
    public void onSendMessage(String msgContent) {
        sendTextMessage(msgContent);
    }

    @Override
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
        // Recording is delegated only when record permission is already held. Otherwise a
        // permission request starts and the method returns false so this touch is not consumed;
        // recording can only begin on a later press once permission is granted.
        if (PermissionHelper.hasPermissions(v.getContext(), PermissionHelper.getRecordPermissions())) {
            return handleVoiceTouch(v, event);
        } else {
            PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getRecordPermissions())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            onRecordPermissionGranted(granted);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onRecordPermissionError(throwable);
                        }
                    });
            return false;
        }
    }

    /**
     * Completed recordings go straight to sendVoiceMessage with the file path and length reported
     * by the recorder view.
     */
    private boolean handleVoiceTouch(View v, MotionEvent event) {
        return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                sendVoiceMessage(voiceFilePath, voiceTimeLength);
            }
        });
    }

    @Override
    public void onBigExpressionClicked(BigExpressionBean emojicon) {
        // The expression's text, id and group name become attributes of the big-expression message
        // built in sendBigExpressionMessage.
        sendBigExpressionMessage(emojicon.getText(), emojicon.getExpressionId(), emojicon.getGroupName());
    }

    @Override
    public void onClick(int itemId, View view) {
        switch (itemId) {
            // Item 1 asks for camera permission and, if granted, opens openPicturePicker with
            // request code 909.
            case 1:
                PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getCameraPermissions())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                onPicturePermissionResult(granted);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onPicturePermissionError(throwable);
                            }
                        });
                break;
            // Item 2 also asks for camera permission but opens openCameraPicker, which is the
            // image gallery, with the same request code 909.
            case 2:
                PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getCameraPermissions())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                onCameraPermissionResult(granted);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onCameraPermissionError(throwable);
                            }
                        });
                break;
            // Video (11) and file (12) need storage permission instead of camera permission.
            case 11:
                PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getStoragePermissions())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                onVideoPermissionResult(granted);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onVideoPermissionError(throwable);
                            }
                        });
                break;
            case 12:
                PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getStoragePermissions())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                onFilePermissionResult(granted);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onFilePermissionError(throwable);
                            }
                        });
                break;
            case 13:
                startVoiceCallFromMenu();
                break;
            case 14:
                startVideoCallFromMenu();
                break;
            case 3:
                // The location picker needs Google Play services, so availability is checked
                // before any permission is requested; without it only a toast is shown.
                if (isGooglePlayAvailable(chatFragment.getContext())) {
                    PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getLocationPermissions())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    onLocationPermissionResult(granted);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    onLocationPermissionError(throwable);
                                }
                            });
                } else {
                    showGooglePlayUnavailable(chatFragment.getContext());
                }
                break;
            case 15:
                ImService cb = ImManager.getInstance().getCallback();
                EMConversation.EMConversationType et = conversationType;
                // A chat room overrides the stored conversation type, so showNotice receives the
                // ChatRoom ordinal even if the handler was built with another type.
                if (chatFragment.isChatRoom()) {
                    et = EMConversation.EMConversationType.ChatRoom;
                }
                // conversationId must parse as a long here, or Long.valueOf throws
                // NumberFormatException.
                businessCardRequestCode = cb.showNotice((LoginAwareActivity) chatFragment.getActivity(), Long.valueOf(conversationId), et.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * Each permission-result handler opens its picker only when granted and otherwise shows the
     * same need_permission toast; the request code given here is what onActivityResult later
     * receives.
     */
    private void onVideoPermissionResult(Boolean granted) {
        if (granted) {
            openVideoPicker(909);
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void onFilePermissionResult(Boolean granted) {
        if (granted) {
            openFilePicker(12);
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void onLocationPermissionResult(Boolean granted) {
        if (granted) {
            openLocationPicker(1);
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void onPicturePermissionResult(Boolean granted) {
        if (granted) {
            openPicturePicker(909);
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            openCameraPicker(909);
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Voice calls need only record permission; startVideoCallFromMenu asks for camera permission
     * instead.
     */
    public void startVoiceCallFromMenu() {
        PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getRecordPermissions())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onVoicePermissionResult(granted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onVoicePermissionError(throwable);
                    }
                });
    }

    /**
     * The call does not start here. A progress indicator is shown and the view model is asked to
     * check call permission for this peer (kind 3 here, 4 for video), so the actual start happens
     * wherever that check reports back. The activity must be a ChatActivity for the cast.
     */
    private void onVoicePermissionResult(Boolean granted) {
        if (granted) {
            ((ChatActivity) chatFragment.getActivity()).showProgress();
            chatFragment.getChatViewModel().checkFaceChatPermission(3, Long.valueOf(conversationId));
            inputMenu.hideExtendMenuContainer();
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    public void startVideoCallFromMenu() {
        PermissionHelper.requestPermissions(chatFragment.getActivity(), PermissionHelper.getCameraPermissions())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onCallPermissionResult(granted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onCallPermissionError(throwable);
                    }
                });
    }

    /**
     * Same flow as onVoicePermissionResult, but it requests the check with kind 4.
     */
    private void onCallPermissionResult(Boolean granted) {
        if (granted) {
            ((ChatActivity) chatFragment.getActivity()).showProgress();
            chatFragment.getChatViewModel().checkFaceChatPermission(4, Long.valueOf(conversationId));
            inputMenu.hideExtendMenuContainer();
        } else {
            Toast.makeText(chatFragment.getContext(), R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, conversationId);
        sendMessage(message);
    }

    /**
     * The big-expression message is built by EaseMessageTextUtils, and forwardMessage rebuilds it
     * from the em_expression_id and em_emojicion_group attributes.
     */
    protected void sendBigExpressionMessage(String content, String identityCode, String emojiconName) {
        EMMessage message = EaseMessageTextUtils.createBigExpressionMessage(conversationId, content, identityCode, emojiconName);
        sendMessage(message);
    }

    protected void sendVoiceMessage(String filePath, int length) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, conversationId);
        sendMessage(message);
    }

    /**
     * The true argument asks the SDK to send the original image rather than a compressed copy.
     */
    protected void sendImageMessage(String imagePath) {
        EMMessage message = EMMessage.createImageSendMessage(imagePath, true, conversationId);
        sendMessage(message);
    }

    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, conversationId);
        sendMessage(message);
    }

    /**
     * The thumbnail path may point to a file that was never written when no thumbnail could be
     * made; see sendVideos.
     */
    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, conversationId);
        sendMessage(message);
    }

    protected void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, conversationId);
        sendMessage(message);
    }


    // Saves a local tip message instead of sending when the peer may not be messaged; returns true in that case.
    private boolean checkSendPermission() {
        EMMessage tip = null;
        long address = Long.valueOf(conversationId);
        // Checks run in a fixed order, and the first match wins. A do-not-disturb peer always gets
        // the blocker tip; a contact with relationtype 2 or a random user may always be messaged.
        // A non-contact gets the stranger tip only when the settings provider is disabled.
        // Everyone else falls through to the per-peer permission from the fragment arguments.
        if (ImManager.getInstance().getCallback().isNotDisturb(address)) {
            tip = EMMessage.createTxtSendMessage(chatFragment.getString(R.string.im_send_message_as_blocker_tips), conversationId);
        } else {
            // getContact is called twice. A null contact simply moves on to the remaining checks.
            if (ContactManager.getInstance().getContact(address) != null
                    && ContactManager.getInstance().getContact(address).relationtype == 2) {
                return false;
            }
            if (ContactManager.getInstance().isRandomUser(address)) {
                return false;
            }
            if (!ContactManager.getInstance().isMyContact(address) && !EaseManager.getInstance().getSettingsProvider().isEnabled()) {
                tip = EMMessage.createTxtSendMessage(chatFragment.getString(R.string.im_send_message_as_stranger_tips), conversationId);
            } else {
                // The permission JSON is parsed once and cached in permissionEntity. If parsing
                // fails, the field stays null and parsing is tried again on the next private send.
                if (permissionEntity == null) {
                    String permissionJson = chatFragment.getArguments().getString("IMOtherSideUserPermission", null);
                    if (!TextUtils.isEmpty(permissionJson)) {
                        try {
                            permissionEntity = new com.google.gson.Gson().fromJson(permissionJson, IMOtherSideUserPermissionEntity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A permissioncode above 0 blocks sending. The tip text is the server's
                // permissioninfo when present, otherwise the im_chat_permission_tips string.
                if (permissionEntity != null && permissionEntity.permissioncode > 0) {
                    tip = EMMessage.createTxtSendMessage(TextUtils.isEmpty(permissionEntity.permissioninfo) ? chatFragment.getString(R.string.im_chat_permission_tips)
                            : permissionEntity.permissioninfo, conversationId);
                } else {
                    return false;
                }
            }
        }
        // The tip is saved locally with status FAIL and the tips attribute set, so it appears in
        // the conversation without ever being sent. Returning true tells sendMessage to drop the
        // real message.
        if (tip != null) {
            tip.setAttribute("message_attr_is_tips_message", true);
            tip.setStatus(EMMessage.Status.FAIL);
            EMClient.getInstance().chatManager().saveMessage(tip);
            if (messageListener != null) messageListener.onMessageAdded(tip);
            return true;
        } else {
            return false;
        }
    }

    protected void sendMessage(final EMMessage message) {
        if (message == null) {
            return;
        }

        MessageHelper.attachNickname(message);

        // Group and chat-room messages only get their chat type set. Private messages keep the
        // default type and go through checkSendPermission, which may save a tip and stop the send.
        if (conversationType == EMConversation.EMConversationType.GroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (conversationType == EMConversation.EMConversationType.ChatRoom) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        } else if (conversationType == EMConversation.EMConversationType.Chat) {
            //private message
            if (checkSendPermission()) {
                return;
            }
        }

        // The callbacks read messageListener when they fire, not when they are attached, so
        // clearing or replacing the listener changes who hears about messages already in flight.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (messageListener != null) messageListener.onSendSuccess(message);
            }

            @Override
            public void onError(int code, String desc) {
                if (messageListener != null) messageListener.onSendError(message, code, desc);
            }

            @Override
            public void onProgress(int code, String desc) {
                if (messageListener != null) messageListener.onSendProgress(message, code, desc);
            }
        });

        // The chat-room mark follows the fragment's isChatRoom(), which can differ from
        // conversationType; resendMessage applies the same mark.
        if (chatFragment.isChatRoom()) {
            ChatRoomCache.getInstance().markMessage(message);
        }

        // Mentions are read from the input menu's current state, so this must run before the menu
        // is cleared for the next message.
        MentionHelper.attachDesignates(inputMenu, message);

        EMClient.getInstance().chatManager().sendMessage(message);
        // onMessageAdded fires right after handing the message to the SDK, so the listener sees it
        // before success or error arrives.
        if (messageListener != null) {
            messageListener.onMessageAdded(message);
        }
    }

    public void resendMessage(final EMMessage message) {
        // Status is reset to CREATE before resending. Unlike sendMessage, a resend skips the
        // nickname, chat-type, permission and mention steps and reuses what the message already
        // carries.
        message.setStatus(EMMessage.Status.CREATE);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (messageListener != null) messageListener.onSendSuccess(message);
            }

            @Override
            public void onError(int code, String desc) {
                if (messageListener != null) messageListener.onSendError(message, code, desc);
            }

            @Override
            public void onProgress(int code, String desc) {
                if (messageListener != null) messageListener.onSendProgress(message, code, desc);
            }
        });

        if (chatFragment.isChatRoom()) {
            ChatRoomCache.getInstance().markMessage(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Listeners learn of a resend through onMessageResent, not onMessageAdded, so they can
        // update an existing row rather than add one.
        if (messageListener != null) {
            messageListener.onMessageResent(message);
        }
    }

    public boolean isGooglePlayAvailable(Context context) {
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 is the Google Play services SUCCESS result, so any other status, such as a missing or
        // outdated install, counts as unavailable.
        return availability == 0;
    }

    public void showGooglePlayUnavailable(Context context) {
        Toast.makeText(context, R.string.device_not_support_google_play, Toast.LENGTH_SHORT).show();
    }

    public void openLocationPicker(int requestCode) {
        com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder builder = new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
        // If building the PlacePicker intent throws, the stack trace is printed and no picker
        // opens.
        try {
            Intent intent = builder.build(chatFragment.getActivity());
            chatFragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package name plus a fixed suffix, used below as an intent action, so it differs per
     * installed application id.
     */
    private String getCameraAuthority() {
        return chatFragment.getContext().getPackageName() + ".camera.picture.selector";
    }

    public void openVideoPicker(int requestCode) {
        PictureSelector.create(chatFragment)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.im_picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .isGif(false)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .isCamera(true)
                .enableCrop(false)
                .loadImageEngine(PictureUtils.getImageEngine(chatFragment.getContext()))
                .compress(true)
                .glideOverride(160, 160)
                .isZoomAnim(true)
                .selectionMedia((List) null)
                .minimumCompressSize(100);
        // The screen that opens is the one answering the implicit intent whose action is
        // getCameraAuthority(); MaxVideoSize 10 travels as an extra to that activity.
        Intent intent = new Intent();
        intent.setAction(getCameraAuthority());
        intent.putExtra("MaxVideoSize", 10);
        chatFragment.startActivityForResult(intent, requestCode);
    }

    public void openFilePicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        chatFragment.startActivityForResult(intent, requestCode);
    }

    public synchronized void startVoiceCall(long targetId, long sessionId, String peerName) {
        // A tap right after the last one returns silently. synchronized keeps two quick taps
        // from both passing the check and opening two call screens.
        if (CallStateUtils.isLocked()) {
            return;
        }
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(chatFragment.getContext(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            VoiceCallActivity.navigateToVoiceCall(targetId, sessionId, peerName);
        }
    }

    /**
     * Same lock and connection checks as startVoiceCall, but it opens the video call screen with
     * the token-based start.
     */
    public synchronized void startVideoCall(long targetId, long sessionId, String peerName) {
        if (CallStateUtils.isLocked()) {
            return;
        }
        if (!EMClient.getInstance().isConnected())
            Toast.makeText(chatFragment.getContext(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        else {
            VideoCallActivity.startWithToken(targetId, sessionId, peerName);
        }
    }

    /**
     * A missing file shows a centred toast and is skipped; only existing files become image
     * messages.
     */
    protected void sendPictureFile(String picturePath) {
        File file = new File(picturePath);
        if (!file.exists()) {
            Toast toast = Toast.makeText(chatFragment.getContext(), R.string.cant_find_pictures, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        sendImageMessage(file.getAbsolutePath());
    }

    protected void openPicturePicker(int requestCode) {
        PictureSelector.create(chatFragment)
                .openCamera(1)
                .theme(R.style.im_picture_white_style)
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .isCamera(true)
                .openClickSound(false)
                .enableCrop(false)
                .loadImageEngine(PictureUtils.getImageEngine(chatFragment.getContext()))
                .compress(true)
                .glideOverride(160, 160)
                .isZoomAnim(true)
                .selectionMedia((List) null)
                .minimumCompressSize(100);
        // As in openVideoPicker, the activity actually started is the one handling the
        // getCameraAuthority() action.
        Intent intent = new Intent();
        intent.setAction(getCameraAuthority());
        chatFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The result Intent is not read. A photo is sent only when cameraPhotoFile is set and the file
     * exists; otherwise nothing happens.
     */
    protected void onCameraResult(Intent data) {
        if (cameraPhotoFile != null && cameraPhotoFile.exists())
            sendImageMessage(cameraPhotoFile.getAbsolutePath());
    }

    protected void onLocationResult(Intent data) {
        com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(chatFragment.getActivity(), data);
        LatLng latLng = place.getLatLng();
        String address = place.getName().toString();
        // A place name that starts with the whole-degree latitude and a degree sign is treated as
        // a coordinate label, and the street address is used instead. For example, latitude 31.23
        // gives the prefix 31°, and latitude -33.9 gives -33° because the int cast truncates
        // toward zero.
        if (address.startsWith(String.valueOf((int) latLng.latitude) + "\u00b0"))
            address = place.getAddress().toString();
        // If both the name and the address are empty, the text falls back to the coordinates
        // formatted by CoordinateFormatter.
        if (address.length() == 0) address = CoordinateFormatter.formatCoordinates(latLng.latitude, latLng.longitude);
        sendLocationMessage(latLng.latitude, latLng.longitude, address);
    }

    /**
     * Each picture becomes its own image message, in list order.
     */
    protected void sendPictures(List<LocalMedia> selectList) {
        if (selectList != null && !selectList.isEmpty())
            for (LocalMedia media : selectList) {
                sendPictureFile(media.getPath());
            }
    }

    protected void onPictureSelected(Intent data) {
        if (data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // The first item's type decides the path for the whole list. If it is an image, every
            // item goes to sendPictures; video or audio sends every item through sendVideos; any
            // other type sends nothing.
            if (selectList != null && !selectList.isEmpty())
                if (PictureMimeType.isPictureType(selectList.get(0).getPictureType()) == PictureMimeType.ofImage()) {
                    sendPictures(selectList);
                } else if (PictureMimeType.isPictureType(selectList.get(0).getPictureType()) == PictureMimeType.ofVideo()
                        || PictureMimeType.isPictureType(selectList.get(0).getPictureType()) == PictureMimeType.ofAudio()) {
                    sendVideos(selectList);
                }
        }
    }

    protected void sendVideos(List<LocalMedia> selectList) {
        if (selectList != null && !selectList.isEmpty())
            for (LocalMedia media : selectList) {
                String path = media.getPath();
                long length = media.getDuration();
                Bitmap bitmap;
                // The thumbnail file name uses the current millisecond time, so each item normally
                // gets its own file in the SDK image directory.
                File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                try {
                    // The thumbnail is a MICRO_KIND frame saved as JPEG at quality 100. If no
                    // frame can be extracted, the file is not written, but its path is still
                    // passed to sendVideoMessage.
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (bitmap != null) {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } finally {
                            fos.close();
                        }
                    }
                    // The limit is 10 × 1,048,576 = 10,485,760 bytes. A larger video shows a toast
                    // and returns from the whole method, so the remaining selected items are not
                    // sent either.
                    int mb = 1024 * 1024;
                    File f = new File(path);
                    if (f.length() > 10 * mb) {
                        Toast.makeText(chatFragment.getContext(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The duration from LocalMedia is a long and is narrowed to int for the SDK.
                    sendVideoMessage(path, file.getAbsolutePath(), (int) length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    protected void onFileResult(Intent data) {
        if (null == data) return;
        Uri uri = data.getData();
        if (null == uri) return;
        // The content Uri must resolve to a real file path. A null path or a missing file gives
        // the File_does_not_exist toast.
        String path = FilePathUtils.getPath(chatFragment.getContext(), uri);
        File file = null;
        if (path != null) {
            file = new File(path);
        }
        if (file == null || !file.exists()) {
            Toast.makeText(chatFragment.getContext(), R.string.File_does_not_exist, Toast.LENGTH_LONG).show();
            return;
        }
        // The same 10,485,760-byte limit as videos applies. For example, a 12 MB file is
        // 12,582,912 bytes and is rejected with a toast.
        int mb = 1024 * 1024;
        if (file.length() > 10 * mb) {
            Toast.makeText(chatFragment.getContext(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_LONG).show();
            return;
        }
        sendFileMessage(path);
    }

    protected void openCameraPicker(int requestCode) {
        PictureSelector.create(chatFragment)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.im_picture_white_style)
                .maxSelectNum(9)
                .minSelectNum(1)
                .isGif(false)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .isCamera(true)
                .enableCrop(false)
                .loadImageEngine(PictureUtils.getImageEngine(chatFragment.getContext()))
                .compress(true)
                .glideOverride(160, 160)
                .isZoomAnim(true)
                .selectionMedia((List) null)
                .minimumCompressSize(100);
        Intent intent = new Intent();
        intent.setAction(getCameraAuthority());
        chatFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs only when the fragment arguments carry forward_msg_id. The stored message is looked up
     * by id and resent as a new message to this conversation.
     */
    protected void forwardMessage() {
        String forward_msg_id = chatFragment.getArguments().getString("forward_msg_id");
        if (forward_msg_id == null) {
            return;
        }
        EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                // A text message flagged as a big expression is rebuilt with its expression id and
                // group attributes; otherwise only its plain text is sent.
                if (forward_msg.getBooleanAttribute("em_is_big_expression", false)) {
                    sendBigExpressionMessage(((EMTextMessageBody) forward_msg.getBody()).getMessage(),
                            forward_msg.getStringAttribute("em_expression_id", null),
                            forward_msg.getStringAttribute("em_emojicion_group", null));
                } else {
                    sendTextMessage(((EMTextMessageBody) forward_msg.getBody()).getMessage());
                }
                break;
            case IMAGE:
                String filePath = ((EMImageMessageBody) forward_msg.getBody()).getLocalUrl();
                if (filePath != null) {
                    File file = new File(filePath);
                    // If the original image file is gone, the thumbnail path derived from it is
                    // sent instead. An image with no local URL sends nothing.
                    if (!file.exists()) {
                        // send thumb nail instead
                        filePath = ImageUtils.getThumbnailPath(filePath);

                    }
                    sendImageMessage(filePath);
                }
                break;
        }
        // Message types other than text and image are not sent. If the original came from a chat
        // room, that room, taken from the message's recipient, is left afterwards regardless of
        // type.
        if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
        }
    }

    /**
     * Hides both the soft keyboard and the extension menu, for example when the message list is
     * touched.
     */
    public void hideMenus() {
        hideKeyboard();
        inputMenu.hideExtendMenuContainer();
    }

    protected void hideKeyboard() {
        // Skipped only when the window's softInputMode equals SOFT_INPUT_STATE_HIDDEN exactly. It
        // also needs a focused view, whose window token hideSoftInputFromWindow requires.
        if (chatFragment.getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (chatFragment.getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(chatFragment.getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Receives every message event from this handler; all calls happen only while a listener is
     * set.
     */
    public interface MessageStatusListener {
        /**
         * Called for sent messages and for locally saved tip messages alike, so the listener
         * cannot tell them apart by this call alone.
         */
        void onMessageAdded(EMMessage message);

        void onSendError(EMMessage message, int code, String error);

        void onSendProgress(EMMessage message, int progress, String status);

        void onSendSuccess(EMMessage message);

        void onMessageResent(EMMessage message);
    }

    /**
     * Null until setMessageListener is called and again after clearMessageListener; every use
     * checks for null first.
     */
    private MessageStatusListener messageListener;

    /**
     * Clearing the listener also silences callbacks from messages already in flight, because those
     * read the field when they fire.
     */
    public void clearMessageListener() {
        messageListener = null;
    }

    public void setMessageListener(MessageStatusListener messageListener) {
        this.messageListener = messageListener;
    }

    private static void onVoicePermissionError(Throwable throwable) {

    }

    private static void onCallPermissionError(Throwable throwable) {

    }

    private static void onPicturePermissionError(Throwable throwable) {
    }

    private static void onVideoPermissionError(Throwable throwable) {
    }

    private static void onFilePermissionError(Throwable throwable) {

    }

    private static void onLocationPermissionError(Throwable throwable) {
    }

    private static void onCameraPermissionError(Throwable throwable) {

    }


    private static void onRecordPermissionGranted(Boolean granted) {
    }

    private static void onRecordPermissionError(Throwable throwable) {

    }

    /**
     * Read only by onCameraResult, which sends nothing while it is null.
     */
    private File cameraPhotoFile;

    /**
     * Cache for the peer permission parsed from the fragment arguments in checkSendPermission.
     */
    private IMOtherSideUserPermissionEntity permissionEntity;
}
