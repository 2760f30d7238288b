/*
 * Renders SearchUser rows for the shared MultiTypeAdapter, giving each new holder the follow
 * LiveData from the search view model so a follow tap can report the user and row position. A full
 * bind fills the whole row. A bind carrying SearchUser payloads, as the search fragment sends
 * after a follow result, only redraws the follow button. Rows use their position as the stable id.
 */
package com.welretra.radella.ui.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.SearchUser;
import com.welretra.radella.model.ApiResult;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.List;

public class SearchUserAdapter extends MultiTypeAdapter.ItemDelegate<SearchUserViewHolder, SearchUser> {

    private android.arch.lifecycle.MutableLiveData<ApiResult<SearchUser, FollowResult>> followLiveData;
    private UrlImageView.UrlImageConfig imageLoader;

    /**
     * The portrait image config is created once from the fragment and shared by every holder this
     * delegate creates.
     */
    public SearchUserAdapter(android.support.v4.app.Fragment activity, android.arch.lifecycle.MutableLiveData<ApiResult<SearchUser, FollowResult>> followLiveData) {
        this.followLiveData = followLiveData;
        imageLoader = UrlImageView.UrlImageConfig.createForFragment(activity);
    }

    @Override
    public boolean canHandle(Object data) {
        if (data instanceof SearchUser) {
            return true;
        }
        return false;
    }

    @Override
    public SearchUserViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.search_user_row, parent, false);
        SearchUserViewHolder holder = new SearchUserViewHolder(v, imageLoader);
        holder.followLiveData = followLiveData;
        return holder;
    }

    @Override
    public void bind(SearchUser data, SearchUserViewHolder holder, int position) {
        holder.bind(data);
    }

    @Override
    public void bindWithPayloads(SearchUser data, SearchUserViewHolder holder, int position, List payloads) {
        if (payloads != null && payloads.size() > 0) {
            for (int i = 0; i < payloads.size(); ++i) {
                Object payload = payloads.get(i);
                if (payload instanceof SearchUser) {
                    holder.updateFollow((SearchUser) payload);
                }
            }
        } else {
            super.bindWithPayloads(data, holder, position, null);
        }
    }

    @Override
    public long itemId(SearchUser data, int pos) {
        return pos;
    }

}
