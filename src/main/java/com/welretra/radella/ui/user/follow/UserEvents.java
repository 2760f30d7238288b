/*
 * Holds the LiveData channels that QuickViewHolder posts clicks to and UserFollowBinder observes:
 * portrait clicks with a weakly held view, follow and menu requests with the user and position,
 * and post openings.
 */
package com.welretra.radella.ui.user.follow;

import android.arch.lifecycle.MutableLiveData;
import android.support.v4.util.Pair;
import android.view.View;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.sytavik.welretra.protocol.model.PostDetailParam;

import java.lang.ref.WeakReference;

public class UserEvents {

    public MutableLiveData<Pair<Long, WeakReference<View>>> popupEvents = new MutableLiveData<>();
    public MutableLiveData<Pair<BaseUser, Integer>> followRequests = new MutableLiveData<>();
    public MutableLiveData<PostDetailParam> postDetailEvents = new MutableLiveData<>();
    public MutableLiveData<Pair<BaseUser, Integer>> unfollowRequests = new MutableLiveData<>();

    private int mode = 1;
}
