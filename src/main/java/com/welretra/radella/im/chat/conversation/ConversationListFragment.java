/*
 * Shows the chat conversation list and handles its long-press menus and deletions. All rows live
 * in the conversations list, which is handed to conversationList.init and then changed in place by
 * setConversations, the delete paths, markAllAsRead and deleteAllConversations, each followed by a
 * refresh or notifyDataSetChanged. Loading waits until onLazyLoad sets initialized, and
 * onHiddenChanged and onVisibilityChanged start it again later. The data comes from
 * getConversationSource, which subclasses override, and arrives on the main thread. A long press
 * picks a popup menu by row kind, a delete choice opens a ConfirmDialogFragment, and the dialog's
 * dismiss result decides whether the removal runs.
 */
package com.welretra.radella.im.chat.conversation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.adapter.EMAConversation;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.chatroom.ChatRoomHelper;
import com.welretra.radella.im.chat.conversation2.ConversationItem;
import com.welretra.radella.im.util.CallStateUtils;
import com.welretra.radella.im.util.ConversationHelper;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends BaseEventFragment {
    /**
     * Mixed rows: EMConversation entries from the SDK and ConversationItem rows, so any code that
     * makes SDK calls checks the type first. This class only changes the list in place and never
     * reassigns it, because conversationList was given this same instance.
     */
    protected List<EMBase> conversations = new ArrayList<>();
    protected WelretraConversationList conversationList;
    protected InputMethodManager inputMethodManager;
    private OnConversationClickListener clickListener;
    /**
     * Last value seen by onHiddenChanged. onVisibilityChanged reloads only while it is false.
     */
    private boolean hidden;
    /**
     * Set at the end of onLazyLoad. Until then loadConversations returns at once, because
     * conversationList has not been looked up yet.
     */
    private boolean initialized;
    /**
     * While set, showing the fragment does not reload, and onSaveInstanceState writes the
     * isConflict flag.
     */
    protected boolean conflict;
    /**
     * Main-thread hooks. what 0 calls onConversationsChanged and what 1 calls onRefreshDone. Both
     * are empty here for subclasses to fill, and other codes are dropped.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onConversationsChanged();
                    break;
                case 1:
                    onRefreshDone();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The flag is written by onSaveInstanceState only while conflict is set. Either way
     * super.onActivityCreated() runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // skip creation when restored in conflict state
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The input manager is cached for hideKeyboard. The list view has to be found before
        // initConversationList uses it, and initialized is set last so that no load can reach a
        // list that is still null.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        conversationList = getView().findViewById(R.id.list);
        initConversationList();
        initialized = true;
    }

    protected void initConversationList() {
        conversationList.init(conversations);
        conversationList.setAvatarShape(1);
        // A tap passes the row's EMBase to the registered listener. With no listener set, the tap
        // is ignored.
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    EMBase object = conversationList.getItem(position);
                    clickListener.onConversationClick(object);
                }
            }
        });
        // A ConversationItem of type 3 gets the random menu, and one of type 1 or any sticky item
        // gets the chat room menu. Other ConversationItem rows get no menu, and every other row is
        // cast to EMConversation. The handler returns true in every case, so the press is consumed
        // even when no menu opens.
        conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final EMBase object = conversationList.getItem(position);
                if (object instanceof ConversationItem) {
                    ConversationItem conversationItem = (ConversationItem) object;
                    // The type-3 check comes first. For example, a sticky item of type 3 gets the
                    // random menu, not the chat room one.
                    if (conversationItem.getItemType() == 3) {
                        showCustomItemMenu(view.findViewById(R.id.name), conversationItem,
                          R.menu.im_conversation_item_random_menu);
                    } else if (conversationItem.getItemType() == 1 || conversationItem.isSticky()) {
                        showCustomItemMenu(view.findViewById(R.id.name), conversationItem,
                          R.menu.im_conversation_item_chatroom_menu);
                    }
                } else {
                    showConversationMenu(view.findViewById(R.id.name), (EMConversation) object);
                }
                return true;
            }
        });

        // Returning false lets the list still handle the touch for scrolling and clicks after the
        // keyboard is hidden.
        conversationList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏软键盘
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Both custom menus use R.id.delete. The type check is repeated here to pick the tip text: a
     * string resource for type 3, or ChatRoomHelper's tip based on stickiness for type 1 or sticky
     * rows. Returning false leaves the menu item unconsumed.
     */
    private void showCustomItemMenu(View root, ConversationItem item, int menuResId) {
        PopupMenu popupMenu = new PopupMenu(root.getContext(), root);
        popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.delete) {
                    if (item.getItemType() == 3) {
                        String tips = getString(R.string.im_conversation_custom_item_delete_tips);
                        showItemDeleteDialog(root.getContext(), item, tips);
                    } else if (item.getItemType() == 1 || item.isSticky()) {
                        String tips = ChatRoomHelper.getInstance().getDeleteTips(root.getContext(), item.isSticky());
                        showItemDeleteDialog(root.getContext(), item, tips);
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Same pattern for plain SDK conversations, whose menu has only a delete entry.
     */
    private void showConversationMenu(View root, EMConversation conversation) {
        PopupMenu popupMenu = new PopupMenu(root.getContext(), root);
        popupMenu.getMenuInflater().inflate(R.menu.im_conversation_item_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.delete) {
                    showDeleteConversationDialog(root.getContext(), conversation);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns early once the fragment manager has saved its state, since showing a dialog then
     * throws. It also returns early when there is no conversation. The dialog is tagged with the
     * dialog class's simple name.
     */
    private void showDeleteConversationDialog(Context context, EMConversation conversation) {
        FragmentManager fm = getFragmentManager();
        if ((fm != null && fm.isStateSaved()) || conversation == null) {
            return;
        }
        String tips = getString(R.string.im_conversation_item_menu_delete_tips);
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(tips);
        final ConversationListFragment self = this;
        // deleteConversation receives the dialog result and acts only when it is true.
        fragment.getDismissEvent().observe(this, confirmed -> self.deleteConversation(conversation, confirmed));
        fragment.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }


    /**
     * Works in a fixed order. First it deletes the conversation and its messages in the SDK, then
     * drops it from the SDK's conversation map, then removes the random user. Last it updates the
     * visible list and the unread count. The id must parse as a long: for example "10025" becomes
     * 10025L, while a non-numeric id makes Long.valueOf throw after both SDK calls have run.
     */
    private void deleteConversation(EMConversation conversation, Boolean confirmed) {
        if (!confirmed) {
            return;
        }

        EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
        EMClient.getInstance().chatManager().getAllConversations().remove(conversation.conversationId());
        ContactManager.getInstance().removeRandomUser(Long.valueOf(conversation.conversationId()));

        conversations.remove(conversation);
        conversationList.notifyDataSetChanged();
        ImUtils.refreshUnreadCount();
    }


    /**
     * An empty or null tips string shows no dialog, so nothing can be deleted. The saved-state
     * check matches the one in showDeleteConversationDialog.
     */
    private void  showItemDeleteDialog(Context context, final ConversationItem item, String tips) {
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.isStateSaved()) {
            return;
        }
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(tips);
        final ConversationListFragment self = this;
        // The item and context are captured so that the confirm handler acts on the exact row that
        // was pressed.
        fragment.getDismissEvent().observe(this, confirmed -> self.onItemDeleteConfirmed(item, context, confirmed));
        fragment.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }


    /**
     * Confirming dispatches by item type. Types other than 1 and 3 take no action.
     */
    private void onItemDeleteConfirmed(ConversationItem item, Context context, Boolean confirmed) {
        if (!confirmed) {
            return;
        }
        int itemType = item.getItemType();
        switch (itemType) {
            case 1:
                removeChatRoomItem(context, item);
                break;
            case 3:
                removeCustomItem(context, item);
                break;
        }
    }

    /**
     * Turns the custom-item setting off through ConversationHelper, then drops the row from the
     * visible list.
     */
    private void removeCustomItem(Context context, ConversationItem item) {
        ConversationHelper.setShowCustomItem(context, false);
        conversations.remove(item);
        conversationList.notifyDataSetChanged();
    }

    /**
     * Acts only when ChatRoomHelper reports no chat rooms. Otherwise confirming leaves both the
     * row and the setting unchanged.
     */
    private void removeChatRoomItem(Context context, ConversationItem item) {
        if (ChatRoomHelper.getInstance().noChatRooms()) {
            ChatRoomHelper.getInstance().setShowConversation(context, false);
            conversations.remove(item);
            conversationList.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before onLazyLoad, or when getConversationSource() returns null as it does in this
     * class. Results reach setConversations through the chain below.
     */
    public void loadConversations() {
        if (!initialized) {
            return;
        }
        // Results move to the main thread because setConversations touches the list view. The
        // subscription is tied to bindUntilDestroy from the base fragment.
        io.reactivex.Flowable<List<EMBase<EMAConversation>>> source = getConversationSource();
        if (source != null) {
            source
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .as(bindUntilDestroy())
              .subscribe(new io.reactivex.functions.Consumer<List<EMBase<EMAConversation>>>() {
                  @Override
                  public void accept(List<EMBase<EMAConversation>> emBases) {
                      setConversations(emBases);
                  }
              });
        }
    }


    /**
     * Each emission replaces the whole row set. CallStateUtils builds the display list from the
     * SDK conversations, and the existing list is cleared and refilled rather than swapped, since
     * it is the instance conversationList was given.
     */
    private void setConversations(List<EMBase<EMAConversation>> conversations) {
        List<EMBase> ems = CallStateUtils.buildConversationList(conversations);
        this.conversations.clear();
        this.conversations.addAll(ems);
        conversationList.refresh();
    }


    protected void onConversationsChanged() {
    }


    protected void onRefreshDone() {
    }


    /**
     * Subclasses override this to supply a stream of SDK conversation lists. Each list they emit
     * replaces all rows.
     */
    public io.reactivex.Flowable<List<EMBase<EMAConversation>>> getConversationSource() {
        return null;
    }


    /**
     * Receives the tapped row, which may be an EMConversation or a ConversationItem.
     */
    public interface OnConversationClickListener {
        public void onConversationClick(EMBase conversation);
    }


    //mark all conversation to read status
    public void markAllAsRead() {
        // Does nothing on an empty list. The loop, the refresh and the unread reset all run while
        // holding the list's monitor.
        if (conversations != null && !conversations.isEmpty()) {
            synchronized (conversations) {
                // Entries that are not EMConversation, such as ConversationItem rows, are skipped.
                for (EMBase eb : conversations) {
                    if (!(eb instanceof EMConversation)) {
                        continue;
                    }
                    EMConversation ec = (EMConversation) eb;
                    ec.markAllMessagesAsRead();
                }
                conversationList.refresh();
                // reset unread count.
                ImUtils.refreshUnreadCount();
            }
        }
    }


    //delete all conversation message
    public void deleteAllConversations() {
        if (conversations != null && !conversations.isEmpty()) {
            synchronized (conversations) {
                // Same skip rule as markAllAsRead. The list is cleared only after every SDK delete
                // has been issued.
                for (int i = conversations.size() - 1; i >= 0; i--) {
                    if (!(conversations.get(i) instanceof EMConversation)) {
                        continue;
                    }
                    EMConversation ec = (EMConversation) conversations.get(i);
                    EMClient.getInstance().chatManager().deleteConversation(ec.conversationId(), true);
                }
                // Clearing also drops the ConversationItem rows that the loop skipped.
                conversations.clear();
                conversationList.refresh();

                // reset unread count.
                ImUtils.refreshUnreadCount();
            }
        }
    }

    /**
     * Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when no view
     * has focus. Otherwise it hides the keyboard for the focused view's window with
     * HIDE_NOT_ALWAYS.
     */
    protected void hideKeyboard() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                  InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Showing the fragment reloads unless conflict is set. Hiding it only records the flag.
        if (!hidden && !conflict) {
            loadConversations();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Reloads on either visibility change as long as the fragment is not hidden. conflict is
        // not checked here.
        if (!hidden) {
            loadConversations();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set. onActivityCreated reads it on restore.
        if (conflict) {
            outState.putBoolean("isConflict", true);
        }
    }


    /**
     * Only one listener is kept. A later call replaces it, and null stops taps from being
     * forwarded.
     */
    public void setOnConversationClickListener(OnConversationClickListener listener) {
        this.clickListener = listener;
    }
}
