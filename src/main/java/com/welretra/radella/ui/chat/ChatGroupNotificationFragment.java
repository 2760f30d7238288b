/*
 * Shows a paged list of group notifications and lets the user clear them. The fragment ties its
 * list view to ChatGroupNotificationVM, which loads pages from GroupNotifyApi and wraps each entry
 * in a NotificationItem. The view model uses the last notification it received as the cursor for
 * the next page. NotificationAdapter binds each item into a row, and tapping a row opens the
 * sender's profile. The options menu appears only while rows are shown, and its clear action
 * empties the list before a background refresh.
 */
package com.welretra.radella.ui.chat;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.protocol.model.GroupNotifyAttr;
import com.sytavik.welretra.protocol.model.MessageNotifyInfo;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.helper.DividerFactory;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListDataVM;
import com.welretra.radella.ui.user.UserMainActivity;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupNotificationFragment extends BaseListFragment<ChatGroupNotificationFragment.NotificationItem, ChatGroupNotificationFragment.ChatGroupNotificationVM> {
    @Override

    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);

        // Load-more is turned off and the footer is hidden.
        recyclerView.setLoadEnabled(false);
        recyclerView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(view.getContext(), R.color.background_gray));
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

        DividerItemDecoration divider = DividerFactory.createDivider(view.getContext());
        // No divider is drawn below the last row.
        divider.skipLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);

        // Clearing the cursor makes the next query start from the newest notification instead of
        // after a cursor left over from an earlier load.
        getViewModel().resetCursor();
    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        adapter.addDelegate(new NotificationAdapter(this));
    }

    @Override
    protected Class<ChatGroupNotificationVM> getViewModelClass() {
        return ChatGroupNotificationVM.class;
    }

    public void onRefresh() {
        // The method can be called before the view exists, and the null check turns that call into
        // a no-op.
        if (recyclerView == null)
            return;
        this.startRefresh();
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // With no rows there is nothing to clear, so the clear menu is hidden.
        setHasOptionsMenu(false);
    }

    @Override
    protected void updateList(List<NotificationItem> items, boolean hasMore) {
        super.updateList(items, hasMore);
        // The menu is shown only when the adapter actually holds rows after the update, so an
        // empty page keeps it hidden.
        if (adapter.getItemCount() > 0) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat_group, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear action is handled here, by asking for confirmation first.
        if (item.getItemId() == R.id.action_clear) {
            showClearDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showClearDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getString(R.string.clear_notification_desc));
        // A tap outside the dialog does not close it, so the user must answer explicitly.
        dialog.getArguments().putBoolean("cancel_outside", false);
        // The observer is tied to this fragment's lifecycle, so a result that arrives after the
        // fragment is destroyed is dropped.
        dialog.getDismissEvent().observe(this, this::onClearConfirmed);
        dialog.show(getFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
    }

    private void onClearConfirmed(Boolean confirmed) {
        // A declined dialog leaves the list and the server state unchanged.
        if (!confirmed) {
            return;
        }
        clearNotifications();
    }

    private void clearNotifications() {
        // The list is emptied on screen straight away, without waiting for the API refresh, whose
        // result is never read here.
        showEmptyView();
        adapter.setItems(null);
        getViewModel().refreshInBackground();
    }

    /**
     * Wraps one notification for display, and can carry a state that overrides the one derived
     * from its data.
     */
    public static class NotificationItem {
        private MessageNotifyInfo<GroupNotifyAttr> notifyInfo;

        /**
         * Written by setState and not read anywhere in this class.
         */
        private boolean handled = false;
        /**
         * Zero means no override, so getState derives the value from the notification.
         */
        private int state = 0;

        private NotificationItem() {
        }

        /**
         * Each getter catches any exception, such as a null notifyInfo or attr. It then returns a
         * default (0, an empty string or false) so that a broken entry cannot crash binding.
         */
        public long getUserId() {
            try {
                return notifyInfo.attr.userid;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public String getHeadUrl() {
            try {
                return notifyInfo.attr.headurl;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getNickname() {
            try {
                return notifyInfo.attr.nickname;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getMessage() {
            try {
                return notifyInfo.message;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public String getSubContent() {
            try {
                return notifyInfo.attr.subcontent;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        public boolean isInvite() {
            try {
                return notifyInfo.attr.type == 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public MessageNotifyInfo<GroupNotifyAttr> getNotifyInfo() {
            return notifyInfo;
        }

        // A state set through setState takes precedence over the one derived from the notification.
        public int getState() {
            if (state != 0) {
                return state;
            }
            try {
                if (notifyInfo.attr.type != 0) {
                    return 0;
                }
                if (notifyInfo.attr.status == 0) {
                    return 1;
                }
                if (notifyInfo.attr.status == 1) {
                    return 3;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Passing state 0 removes the override, and getState then goes back to deriving the value.
         */
        public void setState(int state, boolean makeHanded) {
                this.handled = makeHanded;
                this.state = state;
        }

        public static NotificationItem of(MessageNotifyInfo<GroupNotifyAttr> info) {
            NotificationItem item = new NotificationItem();
            item.notifyInfo = info;
            return item;
        }
    }

    /**
     * Inflates and binds rows for NotificationItem entries. Its inflater and image config are
     * created once and shared by every view holder.
     */
    static class NotificationAdapter extends MultiTypeAdapter.ItemDelegate<NotificationAdapter.NotificationViewHolder, NotificationItem> {
        private LayoutInflater inflater;
        private UrlImageView.UrlImageConfig imageConfig;

        NotificationAdapter(Fragment fragment) {
            this.inflater = LayoutInflater.from(fragment.getContext());
            this.imageConfig = UrlImageView.UrlImageConfig.createForFragment(fragment);
        }

        @Override
        public boolean canHandle(Object item) {
            return item instanceof NotificationItem;
        }

        @Override
        public NotificationViewHolder createViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.chat_group_notification, parent, false);
            return new NotificationViewHolder(view, imageConfig);
        }

        @Override
        public void bind(NotificationItem item, NotificationViewHolder holder, int position) {
            holder.bind(item);
        }

        static class NotificationViewHolder extends RecyclerView.ViewHolder {
            private UserPortraitView portrait;
            private TextView fromText;
            private TextView descText;
            private TextView detailText;
            private AgreeButton agreeButton;

            /**
             * Set in bind, so a click handles whichever item the row shows at that moment.
             */
            ChatGroupNotificationFragment.NotificationItem item;

            NotificationViewHolder(View view, UrlImageView.UrlImageConfig imageConfig) {
                super(view);
                portrait = view.findViewById(R.id.user_portrait);
                portrait.config = imageConfig;
                fromText = view.findViewById(R.id.from);
                descText = view.findViewById(R.id.desc);
                detailText = view.findViewById(R.id.detail);
                agreeButton = view.findViewById(R.id.agree);

                view.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View v) {
                // A user id of 0 covers both a missing user and a failed lookup, and in that case
                // the click does nothing.
                if (item.getUserId() == 0) {
                    return;
                }
                UserMainActivity.launchWithTransition(v, portrait, item.getUserId());
            }

            void bind(ChatGroupNotificationFragment.NotificationItem item) {
                this.item = item;
                portrait.setUser(item.getUserId(), item.getHeadUrl());
                fromText.setText(item.getNickname());
                descText.setText(item.getMessage());
                // TextUtils.isEmpty treats null and "" alike, so the detail line is hidden in both
                // cases.
                if (TextUtils.isEmpty(item.getSubContent())) {
                    detailText.setVisibility(View.GONE);
                } else {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(item.getSubContent());
                }
                agreeButton.setItem(item);
            }
        }
    }

    /**
     * Loads notification pages from GroupNotifyApi. Both the page index and the last notification
     * already received are passed as query parameters.
     */
    public static class ChatGroupNotificationVM extends PageListDataVM<NotificationItem> {
        private final int pageSize = 20;

        /**
         * Holds the last notification of the newest page and is sent with the next query. It stays
         * null until the first non-empty page arrives or after resetCursor.
         */
        private MessageNotifyInfo<GroupNotifyAttr> lastNotify;

        public ChatGroupNotificationVM(Application application) {
            super(application);
        }

        private GroupNotifyApi groupNotifyApi() {
            return ((AppComponent) getApplication()).getGroupNotifyApi();
        }

        public void resetCursor() {
            lastNotify = null;
        }

        @Override
        public Observable<ApiResponse<PageData<NotificationItem>>> fetchPage(int pageIndex) {
            PageParam param = new PageParam();
            param.pageindex = pageIndex;
            param.pagesize = pageSize;
            return Observable.fromCallable(() -> loadPageData(param));
        }

        private ApiResponse loadPageData(PageParam param) {
            PageData<MessageNotifyInfo<GroupNotifyAttr>> pageData = groupNotifyApi().queryPage(lastNotify, param);
            // A null page is reported as an error response with code Integer.MIN_VALUE rather than
            // as an empty success.
            if (pageData == null) {
                return ApiResponse.of(Integer.MIN_VALUE, "pageData == null");
            }
            // The last notification of this page is the cursor for the next one.
            if (pageData.list != null && pageData.list.size() > 0) {
                // The cursor moves even though the mapping below has not run yet. An empty or null
                // list leaves the cursor where it was.
                lastNotify = pageData.list.get(pageData.list.size() - 1);
            }
            PageData<NotificationItem> data = new PageData<>();
            data.isend = pageData.isend;
            if (pageData.list != null) {
                // No scheduler is given here, so this chain runs synchronously and setList has
                // filled data.list before the return below. An empty source list gives an empty
                // list, not null.
                Observable.fromIterable(pageData.list)
                        .map(NotificationItem::of)
                        .toList(pageData.list.size())
                        .subscribe(items -> setList(data, items));
            } else {
                data.list = new ArrayList<>();
            }
            // The mapped page is always returned as a success with an empty message.
            return ApiResponse.ofSuccess("", data);
        }

        private static void setList(PageData<NotificationItem> data, List<NotificationItem> items) {
            data.list = items;
        }
        void refreshInBackground() {
            // Runs the refresh on the io scheduler without blocking the caller. Both the result
            // and any error are passed to empty consumers and discarded.
            Observable.fromCallable(this::refreshNow)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        private SharedInstance refreshNow() {
            groupNotifyApi().refresh();
            // A placeholder object is returned because RxJava 2 rejects a null value from
            // fromCallable.
            return SharedInstance.instance;
        }
    }


}
