/*
 * Feeds the tag cloud with one bubble per random-chat user. setUsers replaces the list and
 * notifies the cloud, and getView inflates a fresh item with a circle colored by gender and the
 * user's nickname; tapping the item opens that user's profile. getPopularity spreads positions
 * over the values 0 to 8.
 */
package com.welretra.radella.im.randomchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.moxun.tagcloudlib.view.TagsAdapter;
import com.welretra.radella.im.R;
import com.welretra.radella.im.util.ImProfileNavigator;

import java.util.ArrayList;
import java.util.List;

public class RandomChatTagAdapter extends TagsAdapter {
    /**
     * The adapter keeps its own list and copies incoming users into it rather than holding the
     * caller's list.
     */
    private List<RandomChatUserInfo> users = new ArrayList<>();

    public synchronized void setUsers(List<RandomChatUserInfo> users) {
        // A null or empty input keeps the previous users, so this method never clears the cloud.
        if (users == null || users.isEmpty()) {
            return;
        }
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(Context context, final int position, ViewGroup parent) {
        // A new item view is inflated on every call; no view is reused.
        View view = LayoutInflater.from(context).inflate(R.layout.im_tag_item_view, parent, false);

        if (users != null && users.get(position) != null) {
            final RandomChatUserInfo user = users.get(position);
            // Genders 0, 1 and 2 pick violet, blue and pink circles; any other value keeps the
            // layout's default image.
            if (user.gender == 0) {
                ImageView mImage = view.findViewById(R.id.tag_cloud_image);
                mImage.setImageResource(R.drawable.im_violet_circle);
            } else if (user.gender == 1) {
                ImageView mImage = view.findViewById(R.id.tag_cloud_image);
                mImage.setImageResource(R.drawable.im_blue_circle);
            } else if (user.gender == 2) {
                ImageView mImage = view.findViewById(R.id.tag_cloud_image);
                mImage.setImageResource(R.drawable.im_pink_circle);
            }

            TextView mText = view.findViewById(R.id.tag_cloud_text);
            mText.setText(user.nickname);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler captures this position's user, so the profile opened is
                    // the one shown in the bubble.
                    ImProfileNavigator.openProfile(v.getContext(), user.userid);
                }
            });
        }
        return view;
    }

    @Override
    public void onThemeColorChanged(View child, int position, float value) {

    }

    @Override
    public int getPopularity(int position) {
        // position % 9 yields 0 to 8; for example, position 10 gives 1, so the levels repeat every
        // nine users.
        return position % 9;
    }
}
