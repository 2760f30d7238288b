/*
 * Shows chat-group search results as rows with a portrait, name, member count and a join control.
 * The adapter is built with a Fragment, which it uses for image loading, and with a shared
 * LiveData that it gives to every holder. Tapping join marks the group as pending on the spot,
 * redraws the row and publishes the group with its adapter position on that LiveData. A later
 * partial update whose payload is a SearchChatGroup redraws only the join state and member count
 * through refreshGroup. Tapping a group the user has already joined requires login and then passes
 * the group id to the application's group-notify API.
 */
package com.welretra.radella.ui.user;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.model.ApiResult;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.List;

public class SearchChatGroupAdapter extends MultiTypeAdapter.ItemDelegate<SearchChatGroupAdapter.SearchChatGroupViewHolder, SearchChatGroup> {

    private UrlImageView.UrlImageConfig imageLoader;
    /**
     * Outgoing join requests: each holder posts the tapped group and its adapter position here.
     */
    private MutableLiveData<ApiResult<SearchChatGroup, UserLabel>> joinResult;

    public SearchChatGroupAdapter(android.support.v4.app.Fragment lifecycleProvider,
                             MutableLiveData<ApiResult<SearchChatGroup, UserLabel>> joinResult) {
        this.joinResult = joinResult;
        this.imageLoader = UrlImageView.UrlImageConfig.createForFragment(lifecycleProvider);
    }

    @Override
    public boolean canHandle(Object item) {
        return item instanceof SearchChatGroup;
    }

    @Override
    public SearchChatGroupViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_chat_group_row, parent, false);
        SearchChatGroupViewHolder holder = new SearchChatGroupViewHolder(v, imageLoader);
        holder.joinResultLiveData = joinResult;
        return holder;
    }

    @Override
    public void bind(SearchChatGroup item, SearchChatGroupViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    public void bindWithPayloads(SearchChatGroup item, SearchChatGroupViewHolder holder, int position, List payloads) {
        if (payloads == null || payloads.size() <= 0) {
            bind(item, holder, position);
        } else {
            Object payload;
            for (int i = payloads.size() - 1; i >= 0; i--) {
                payload = payloads.get(i);
                if (payload instanceof SearchChatGroup) {
                    holder.refreshGroup((SearchChatGroup) payload);
                }
            }
        }
    }

    @Override
    public long itemId(SearchChatGroup item, int position) {
       return position;
    }

    static class SearchChatGroupViewHolder extends RecyclerView.ViewHolder {

        private UserPortraitView portraitView;
        private TextView nameView;
        private TextView descView;
        private TextView joinButton;

        MutableLiveData<ApiResult<SearchChatGroup, UserLabel>> joinResultLiveData;

        public SearchChatGroupViewHolder(View itemView, UrlImageView.UrlImageConfig imageLoader) {
            super(itemView);
            portraitView = (UserPortraitView) itemView.findViewById(R.id.user_portrait);
            portraitView.config = imageLoader;
            // Draws a 1dp white ring around the portrait, converted to pixels for the device
            // density.
            portraitView.setBorder(Color.WHITE, DisplayUtils.dpToPx(itemView.getContext(), 1));
            portraitView.setEnableBorder(true);

            nameView = (TextView) itemView.findViewById(R.id.name);
            joinButton = (TextView) itemView.findViewById(R.id.join);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }

        public void bind(SearchChatGroup group) {
            String url;
            // Prefers the thumbnail URL and falls back to the full head image when the thumbnail
            // is null or empty; the default drawable is passed along for the portrait view to use.
            if (!TextUtils.isEmpty(group.groupthumbheadurl)) {
                url = group.groupthumbheadurl;
            } else {
                url = group.groupheadurl;
            }
            portraitView.setPortraitUrl(url, R.drawable.chat_group_default_portrait);

            nameView.setText(group.groupname);
            descView.setText(itemView.getContext()
                    .getString(R.string.chat_group_count_format, group.membercount));
            updateJoinState(group);
        }

        /**
         * Three cases: a joined group hides the button and makes the whole row open the group; a
         * pending request shows the pending text with no button action; otherwise the button
         * offers to join. The row click is cleared in both non-joined cases because recycled
         * holders may still carry it from a joined group.
         */
        private void updateJoinState(SearchChatGroup group) {
            if (group.isjoin) {
                joinButton.setVisibility(View.GONE);
                itemView.setOnClickListener((v) -> onGroupClick(group, v));
            } else {
                joinButton.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(null);
                if (group.requestJoin) {
                    joinButton.setText(R.string.search_user_follow_pending);
                    joinButton.setOnClickListener(null);
                } else {
                    joinButton.setText(R.string.chat_group_add_me);
                    joinButton.setOnClickListener((v) -> onJoinClick(group, v));
                }
            }
        }

        private void onGroupClick(SearchChatGroup item, View v) {
            openChatGroup(item);
        }

        private void onJoinClick(SearchChatGroup item, View v) {
            sendJoinRequest(item);
       }

       /**
        * Partial redraw for payload updates: it leaves the name and portrait alone and rewrites
        * only the join control and member count.
        */
       void refreshGroup(SearchChatGroup group) {
            updateJoinState(group);
           descView.setText(itemView.getContext().getString(R.string.chat_group_count_format, group.membercount));
       }

        private void sendJoinRequest(SearchChatGroup item) {
            // NO_POSITION is returned while the row is being removed or before layout, and in that
            // case there is no valid position to publish, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // If login is required and missing, the tap stops here without changing the row.
            if (!LoginHelper.requireLogin(itemView, null)) {
                return;
            }

            // authority 2: the group does not let everyone join
            if (item.authority == 2) {
                // The toast helper needs an Activity; when none can be found from the view, a
                // plain Toast on the view's context is shown instead.
                Activity activity = ViewActivityUtils.getActivity(itemView);
                if (activity != null) {
                    ToastUtil.showToast(activity, R.string.chat_group_count_not_allow_all_tip);
                } else {
                    Toast.makeText(
                            itemView.getContext(),
                            R.string.chat_group_count_not_allow_all_tip,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Marks the group as pending before publishing, so the button immediately shows the
            // pending text and drops its listener, and a second tap cannot send the request twice.
            item.requestJoin = true;
            updateJoinState(item);
            // setValue runs on the main thread because this is reached from a click.
            joinResultLiveData.setValue(ApiResult.of(item, position));
        }

        private void openChatGroup(SearchChatGroup item) {
            if (!LoginHelper.requireLogin(itemView, null)) {
                return;
            }

            // Uses the Activity when one is found and otherwise falls back to the view's context.
            Activity activity = ViewActivityUtils.getActivity(itemView);

            ((AppComponent) itemView.getContext()
                    .getApplicationContext())
                    .getGroupNotifyApi()
                    .quitGroup(activity == null ? itemView.getContext() : activity, item.groupid);
        }

    }
}
