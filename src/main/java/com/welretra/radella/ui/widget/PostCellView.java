/*
 * Contract for a post cell view. It receives a data item, an index, a selection state and an image
 * configuration, hands binding to a pluggable DataBindStrategy, and reports taps through the two
 * listener interfaces passed together to bindListeners.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.widget.UrlImageView;

import java.util.List;

public interface PostCellView<T> {

    /**
     * Data bind strategy
     */
    interface DataBindStrategy<T> {
        /**
         * Bind item data to post cell
         */
        void bindCellAt(T data, UIPostCell cell, int position);

        /**
         * Default data bind without position info
         */
        void bindCell(T data, UIPostCell cell);

        void attachContext(Context context);
    }

    /**
     * Cell actions
     */
    interface CellActionListener<T> {
        void onCellClick(UIPostCell cell, T data);

        void onCellImageClick(UIPostCell cell, T data, List imageInfo, int position);
    }

    /**
     * View events
     */
    public interface CellEventListener<T1> {

        void onViewClick(UIPostCell cell, View view, T1 data);

        void onUserClick(UIPostCell cell, T1 data);

        void onAvatarClick(UIPostCell cell, T1 data);

        void onPostClick(UIPostCell cell, T1 data);

        void onLikeClick(UIPostCell cell, T1 data);

        void onCommentClick(UIPostCell cell, T1 data);

        /**
         * Unlike the other callbacks, this one gets only the time value, not the cell's data item.
         */
        void onTimeClick(UIPostCell cell, long time);

        /**
         * Receives the QuoteInfo of the tapped quote rather than the data item.
         */
        void onQuoteClick(UIPostCell cell, QuoteInfo quoteInfo);

        void onImageClick(UIPostCell cell, T1 data, List imageInfo, int position);

        /**
         * Carries the loaded bitmap together with a time value for the first frame.
         */
        void onVideoCoverLoaded(UIPostCell cell, T1 data, long firstFrameTime, Bitmap bmp);

        void onMoreClick(UIPostCell cell, T1 data);

        void onShareClick(UIPostCell cell, T1 data);
    }


    /**
     * Attach data to cell
     */
    void setUserInfo(T data);

    boolean checkPlayable(boolean checkAgain);


    void setPostIndex(int index);

    void bindListeners(CellEventListener<T> eventListener, CellActionListener<T> actionListener);

    void setSelectedState(boolean isSelected);


    /**
     * Set data bind strategy
     */
    void setDataBindStrategy(DataBindStrategy<T> dataBindStrategy);

    void setGlideRes(UrlImageView.UrlImageConfig resource);

}
