/*
 * Renders a SearchUserGroup as one row of six portraits in the shared search list. Each holder
 * looks up its six portrait views once, applying the shared image config and a one-dp white
 * border. Each bind then fills slots from the group's user list and hides the rest. Tapping a
 * portrait opens that user's profile with a shared-element transition. Rows use their position as
 * the stable id, and partial binds with payloads do nothing.
 */
package com.welretra.radella.ui.user;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.SearchUser;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class SearchUserGroupAdapter extends MultiTypeAdapter.ItemDelegate<SearchUserGroupAdapter.SearchUserGroupViewHolder, SearchUserGroup> {

    private UrlImageView.UrlImageConfig imageLoader;


    public SearchUserGroupAdapter(android.support.v4.app.Fragment activity) {
        imageLoader = UrlImageView.UrlImageConfig.createForFragment(activity);
    }

    @Override
    public boolean canHandle(Object data) {
        return data instanceof SearchUserGroup;
    }

    @Override
    public SearchUserGroupViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.search_user_group_row, parent, false);
        SearchUserGroupViewHolder holder = new SearchUserGroupViewHolder(v, imageLoader);
        return holder;

    }

    @Override
    public void bind(SearchUserGroup data, SearchUserGroupViewHolder holder, int pos) {
        holder.bind(data);
    }

    @Override
    public void bindWithPayloads(SearchUserGroup data, SearchUserGroupViewHolder holder, int pos, List payloads) {
        if (payloads == null || payloads.size() <= 0) {
            super.bindWithPayloads(data, holder, pos, null);
        }
    }

    @Override
    public long itemId(SearchUserGroup data, int pos) {
        return pos;
    }

    public static class SearchUserGroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * The six slots are fixed; users past the sixth in a group are never shown.
         */
        private static final int[] portraitIds = new int[6];

        static {
            portraitIds[0] = R.id.u1;
            portraitIds[1] = R.id.u2;
            portraitIds[2] = R.id.u3;
            portraitIds[3] = R.id.u4;
            portraitIds[4] = R.id.u5;
            portraitIds[5] = R.id.u6;
        }

        private List<UserPortraitView> portraits;

        public SearchUserGroupViewHolder(View itemView, UrlImageView.UrlImageConfig imageConfig) {
            super(itemView);
            portraits = new ArrayList<>();
            for (int i = 0; i < portraitIds.length; ++i) {
                UserPortraitView portrait = itemView.findViewById(portraitIds[i]);
                portrait.config = imageConfig;
                portrait.setBorder(Color.WHITE, DisplayUtils.dpToPx(itemView.getContext(), 1));
                portrait.setEnableBorder(true);
                portraits.add(portrait);
            }
        }

        public void bind(SearchUserGroup group) {
            for (int i = 0; i < portraitIds.length; ++i) {
                // INVISIBLE keeps the slot's space, so a group with 3 users shows slots 0 to 2 and
                // leaves 3 to 5 blank without shifting the layout.
                if (i >= group.searchUsers.size()) {
                    portraits.get(i).setVisibility(View.INVISIBLE);
                } else {
                    UserPortraitView userPortrait = portraits.get(i);
                    userPortrait.setVisibility(View.VISIBLE);
                    SearchUser user = group.searchUsers.get(i);
                    userPortrait.setUser(user.userid, user.headicon);
                    // The listener is set on each bind, so a recycled holder opens the profile of
                    // the user it now shows.
                    userPortrait.setOnClickListener(v -> openUserProfile(userPortrait, user, v));
                }
            }
        }

        private static void openUserProfile(UserPortraitView portrait, SearchUser user, View v) {
            UserMainActivity.launchWithTransition(portrait, portrait, user.userid);
        }

    }
}
