/*
 * Binds one SearchUser into a search result row: portrait, name, fan count, country tag, a
 * combined gender and age tag, description and a follow button. The follow button shows only for
 * users who are not followed, are not the current account and are not listed in IdRegistry. A
 * follow tap is dropped if the row has no position or login is refused. Otherwise the label
 * changes at once, and the user with the row position is posted into followLiveData. The search
 * fragment handles that value and then notifies the row with the user as payload, which returns
 * here through updateFollow. followLiveData must be set before any tap; SearchUserAdapter does
 * this when it creates the holder.
 */
package com.welretra.radella.ui.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.config.IdRegistry;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.welretra.radella.common.LoginHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.FormatUtils;
import com.welretra.radella.drawable.DrawableHelper;
import com.welretra.radella.model.ApiResult;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class SearchUserViewHolder extends RecyclerView.ViewHolder {
    private TextView sexAgeView;
    private TextView countryView;
    private TextView fanCountView;
    private TextView nameView;
    private UserPortraitView portrait;
    private TextView followButton;
    private TextView descView;

    /**
     * Set by SearchUserAdapter.createViewHolder; written to only from onFollowClick.
     */
    public android.arch.lifecycle.MutableLiveData<ApiResult<SearchUser, FollowResult>> followLiveData;

    public SearchUserViewHolder(View itemView, UrlImageView.UrlImageConfig imageConfig) {
        super(itemView);

        portrait = itemView.findViewById(R.id.user_portrait);
        portrait.config = imageConfig;
        portrait.setBorder(Color.WHITE, DisplayUtils.dpToPx(itemView.getContext(), 1));
        portrait.setEnableBorder(true);
        nameView = itemView.findViewById(R.id.name);
        sexAgeView = itemView.findViewById(R.id.sex_age);
        countryView = itemView.findViewById(R.id.country);
        fanCountView = itemView.findViewById(R.id.fan_count);
        // Country and fan tags keep one colour for the holder's life, so their backgrounds are
        // made once. The gender and age tag changes with each user, so it is set in bind.
        countryView.setBackground(createTagBackground(2, R.color.bg_red_FF342A));
        fanCountView.setBackground(createTagBackground(2, R.color.bg_yellow_FFB700));
        followButton = itemView.findViewById(R.id.follow);
        descView = itemView.findViewById(R.id.desc);
    }

    public void bind(SearchUser searchUser) {
        portrait.setUser(searchUser.userid, searchUser.headicon);
        nameView.setText(searchUser.nickname);
        fanCountView.setText(FormatUtils.formatFans(itemView.getContext(), searchUser.fanscount, true));
        if (TextUtils.isEmpty(searchUser.country)) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setText(searchUser.country);
            countryView.setVisibility(View.VISIBLE);
        }
        // Genders 1 and 2 get an icon and start-aligned text. Any other value keeps 0, which sets
        // no drawable, and the text is centred instead.
        int genderIcon = 0;
        if (searchUser.gender == 1) {
            genderIcon = R.mipmap.gender_male_white;
        } else if (searchUser.gender == 2) {
            genderIcon = R.mipmap.gender_female_white;
        }
        sexAgeView.setText(searchUser.age);
        if (searchUser.gender == 1) {
            sexAgeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            sexAgeView.setBackground(createTagBackground(2, R.color.bg_blue_0578FF));
        } else if (searchUser.gender == 2) {
            sexAgeView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            sexAgeView.setBackground(createTagBackground(2, R.color.bg_pink_FF97B5));
        } else {
            sexAgeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            sexAgeView.setBackground(createTagBackground(2, R.color.bg_purple_7b489d));
        }
        sexAgeView.setCompoundDrawablesRelativeWithIntrinsicBounds(genderIcon, 0, 0, 0);
        // The description is always shown; an empty synopsis is replaced by a placeholder string.
        descView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(searchUser.synopsis)) {
            descView.setText(R.string.empty_user_description);
        } else {
            descView.setText(searchUser.synopsis);
        }
        updateFollowButton(searchUser);
        itemView.setOnClickListener(v -> onItemClick(searchUser, v));
    }

    private void onItemClick(SearchUser searchUser, View v) {
        openProfile(searchUser.userid);
    }

    private Drawable createTagBackground(int radius, int colorId) {
        int color = itemView.getContext().getResources().getColor(colorId);
        return DrawableHelper.createRoundRectDrawableDp(itemView.getContext(), radius, color);
    }

    /**
     * Hidden buttons also lose their click listener, so a recycled row cannot follow the wrong
     * user. A followed user gets its text changed but stays invisible.
     */
    private void updateFollowButton(SearchUser searchUser) {
        if (searchUser.userid == SessionManager.fromContext(itemView.getContext()).getCurrentUid() || IdRegistry.isListed(searchUser.userid)) {
            followButton.setVisibility(View.INVISIBLE);
            followButton.setOnClickListener(null);
        } else {
            if (searchUser.isfollow == 0) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText(R.string.cell_follow);
                followButton.setOnClickListener(v -> onFollowClick(searchUser, v));
            } else {
                followButton.setText(R.string.search_user_no_follow);
                followButton.setVisibility(View.INVISIBLE);
                followButton.setOnClickListener(null);
            }
        }
    }

    private void onFollowClick(SearchUser searchUser, View v) {
        // NO_POSITION means the row is not attached to a current adapter position, so the tap is
        // dropped instead of reporting a wrong row.
        int pos = getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        if (!LoginHelper.requireLogin(followButton, true, null)) {
            return;
        } else {
            // The label changes before any server reply; the final state comes from the payload
            // bind that follows the fragment's handling.
            followButton.setText(R.string.search_user_follow_done);
        }

        // The row position travels as the result's code, which the fragment uses as the row index
        // to notify.
        ApiResult<SearchUser, FollowResult> data = ApiResult.of(searchUser, pos);
        followLiveData.setValue(data);
    }

    public void updateFollow(SearchUser user) {
        updateFollowButton(user);
    }

    private void openProfile(long userid) {
        UserMainActivity.launchWithTransition(itemView, portrait, userid);
    }
}
