/*
 * Main contacts screen. It shows the contact list without selection, with a header of entry points
 * for nearby people, group chats, random chat and a chat room, and a count footer. Tapping a
 * contact opens a one-to-one chat, and tapping an avatar opens the profile. The chat room entry
 * tries to open an existing room. If none opens, it asks for confirmation, then asks the view
 * model to create a room, and the result observer hides the progress indicator and either enters
 * the room or shows the message. The view model is created and observed in onCreate before the
 * fragment is added.
 */
package com.welretra.radella.im.contacts;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.Status;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.chatroom.ChatRoomCreateMV;
import com.welretra.radella.im.chat.chatroom.ChatRoomHelper;
import com.welretra.radella.im.randomchat.RandomChatChooseActivity;
import com.welretra.radella.im.util.ConversationHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.welretra.radella.im.util.ImProfileNavigator;

import java.util.List;

public class ContactsActivity extends LoginAwareActivity  {
    
    private ContactListFragment contactListFragment;
    /**
     * Obtained through ViewModelProviders, so the same instance survives configuration changes of
     * this activity.
     */
    private ChatRoomCreateMV chatRoomViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);

        // The view model must exist before observeCreateRoomResult, which observes its result with this
        // activity as lifecycle owner.
        chatRoomViewModel = ViewModelProviders.of(this).get(ChatRoomCreateMV.class);
        observeCreateRoomResult();

        contactListFragment = createContactListFragment();
        //添加自定义的Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container, contactListFragment).commit();

        initToolbar();
    }
    
    protected void initToolbar() {
        /**
         * 顶部栏
         */
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contacts);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    /**
     * 联系人列表
     */
    private ContactListFragment createContactListFragment() {
        ContactListFragment contactListFragment= new ContactListFragment();
        contactListFragment.setCallback(new ContactListFragment.ContactListCallback(){
            // Created on the first call and reused afterwards, so the fragment's remove-then-add
            // on each load always works on one view, and the count footer appears once.
            private TextView footerView;

            @Override
            public View getHeaderView() {
                // Called once, when the fragment sets up its views.
                ContactsHeaderView headerView = new ContactsHeaderView(getBaseContext());
                headerView.setOnContactsHeaderActionListener(new ContactsHeaderView.HeaderActionListener() {
                    @Override
                    public void onNearbyClick(View v) {
                        ARouter.getInstance().build("/friend/nearby").navigation();
                    }

                    @Override
                    public void onGroupChatClick(View v) {
                        ARouter.getInstance().build("/chat/grouplist").navigation();
                    }

                    @Override
                    public void onRandomChatClick(View v) {
                        // Random chat is marked as opened before the chooser screen starts.
                        ConversationHelper.setRandomChatOpened(v.getContext(), true);
                        RandomChatChooseActivity.start(v.getContext());
                    }

                    @Override
                    public void onChatRoomClick(View v) {
                        ContactsActivity.this.openOrCreateChatRoom();
                    }
                });
                return headerView;
            }

            @Override
            public View getFooterView() {
                if (footerView != null) return footerView;

                footerView = new TextView(ContactsActivity.this);
                footerView.setBackgroundResource(R.color.im_color_f7f7f7);
                footerView.setTextColor(getResources().getColor(R.color.im_black_999999));
                footerView.setWidth(DisplayUtils.getScreenWidth(ContactsActivity.this));
                footerView.setHeight(DisplayUtils.dpToPx(getBaseContext(), 30));
                footerView.setPadding(0, DisplayUtils.dpToPx(getBaseContext(), 5), 0, DisplayUtils.dpToPx(getBaseContext(), 5));
                footerView.setGravity(Gravity.CENTER);
                return footerView;
            }

            @Override
            public void onContactClick(WelretraContactUser user) {
                // Opens a one-to-one chat keyed by the contact's user id.
                ChatActivity.startChat(ContactsActivity.this, EMConversation.EMConversationType.Chat, user.getUserid());
            }

            @Override
            public void onAvatarClick(View view, long id) {
                ImProfileNavigator.openProfile(view.getContext(), view,id);
            }

            @Override
            public int getChoiceMode() {
                // With no choice mode, taps go to onContactClick and no selection is kept.
                return ListView.CHOICE_MODE_NONE;
            }

            @Override
            public void onSelectionChanged(List<WelretraContactUser> selectedUsers) {
            }
            
        });
        return contactListFragment;
    }
    
    /**
     * The chat room row is shown in the conversation list from now on; the confirm dialog offers
     * a room when none opens.
     */
    private void openOrCreateChatRoom() {
        // Set before trying to open a room, so it stays set even if the user later declines
        // creation.
        ChatRoomHelper.getInstance().setShowConversation(this, true);
        if (!ChatRoomHelper.getInstance().openChatRoom(this)){
            confirmCreateChatRoom(this);
        }
    }

    public void confirmCreateChatRoom(LoginAwareActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm != null) {
            // Once the state is saved, the dialog is not shown, because committing the fragment
            // then would throw IllegalStateException.
            if (fm.isStateSaved()) return;
        }
        ConfirmDialogFragment cdf = ConfirmDialogFragment.newInstance(activity.getString(R.string.im_create_chatroom_tips));
        // The dismissal result is observed with the activity as lifecycle owner.
        cdf.getDismissEvent().observe(activity, (confirmed) -> onChatRoomCreateResult(activity, confirmed));
        cdf.show(fm, ConfirmDialogFragment.class.getSimpleName());
    }
    private void onChatRoomCreateResult(LoginAwareActivity activity, Boolean ok) {
        // A null or false dismissal does nothing. Only a confirmed dismissal shows progress and
        // creates a room.
        if (ok == null) return;
        if (!ok) return;
        activity.showProgress();
        // The outcome arrives later through the observer set up in observeCreateRoomResult.
        chatRoomViewModel.createRoom();
    }

    private void observeCreateRoomResult() {
        ContactsActivity activity = this;
        chatRoomViewModel.getResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onResult((Resource<ChatRoom>)o);
            }

            public void onResult(Resource<ChatRoom> res) {
                if (res == null) return;
                // LOADING keeps the progress indicator visible. Any other status hides it.
                if (res.status == Status.LOADING) return;
                ((LoginAwareActivity)activity).hideProgress();
                // Entering the room needs SUCCESS, data and a positive roomid. For example,
                // SUCCESS with roomid 0 falls through to the toast showing res.message.
                if ((res.status == Status.SUCCESS) && (res.data != null) && (res.data.roomid > 0)) {
                    ChatRoomHelper.getInstance().startChatRoom((LoginAwareActivity) activity, res.data.roomid);
                }
                else {
                    Toast.makeText((LoginAwareActivity) activity, res.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    @Override
    public void onSyncState(int state) {
        super.onSyncState(state);
        // A sync state of 2 closes the screen.
        if(state== 2){
            finish();
        }
    }
    
    public static void start(Context context) {
        context.startActivity(new Intent(context,ContactsActivity.class));
    }

}
