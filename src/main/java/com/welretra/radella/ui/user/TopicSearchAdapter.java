/*
 * Shows topic search results as rows with the topic name and a popularity count, inside a
 * multi-type RecyclerView adapter. Tapping a row opens the topic detail screen. A delete button
 * appears only when a PageSelectionListener was set before the row's holder was created. Pressing
 * it reports the row's adapter position to that listener.
 */
package com.welretra.radella.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.TopicInfo;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.PageSelectionListener;
import com.welretra.radella.ui.topic.TopicDetailActivity;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicSearchAdapter extends MultiTypeAdapter.ItemDelegate<TopicSearchAdapter.TopicViewHolder, TopicInfo> {

    /**
     * Read when each holder is created, so setting it later does not reach existing rows.
     */
    private PageSelectionListener clickListener;

    public void setClickListener(PageSelectionListener listener) {
        this.clickListener = listener;
    }

    public TopicSearchAdapter(android.support.v4.app.Fragment fragment) {
    }

    @Override
    public boolean canHandle(Object o) {
        return o instanceof TopicInfo;
    }

    @Override
    public TopicViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TopicViewHolder holder = new TopicViewHolder(inflater.inflate(R.layout.search_topic_row, parent, false));
        holder.bindListener(clickListener);
        return holder;
    }

    @Override
    public void bind(TopicInfo item, TopicViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    public void bindWithPayloads(TopicInfo item, TopicViewHolder holder, int position, List payloads) {
        // Non-empty payloads are ignored, so partial updates leave the row unchanged; only a full
        // rebind reaches the base delegate, with null payloads.
        if (payloads == null || payloads.size() <= 0) {
            super.bindWithPayloads(item, holder, position, null);
        }
    }

    @Override
    public long itemId(TopicInfo item, int position) {
        // Ids are list positions, so they stay stable only while the order is unchanged; inserting
        // a topic shifts every later id by one.
        return position;
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        private TextView descText;
        private ImageButton deleteButton;
        /**
         * Held weakly, so the holder does not keep the listener alive; once it is collected,
         * delete clicks are ignored.
         */
        private WeakReference<PageSelectionListener> listenerRef;

        TopicViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            descText = itemView.findViewById(R.id.desc);
            deleteButton = itemView.findViewById(R.id.delete);
            // Hidden until bindListener shows it for a non-null listener.
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(this);
        }

        void bindListener(PageSelectionListener listener) {
            listenerRef = new WeakReference<>(listener);
            if (listener == null) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        void bind(TopicInfo topicInfo) {
            nameText.setText(itemView.getContext().getString(R.string.topic_fmt, topicInfo.name));
            // A count of zero or less hides the description. INVISIBLE rather than GONE keeps its
            // space in the layout, so rows keep the same height.
            if (topicInfo.hotValue > 0) {
                descText.setText(itemView.getContext().getString(R.string.topic_count_fmt, topicInfo.hotValue));
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.INVISIBLE);
            }
            // Reset on every bind, so the click opens the item this recycled holder currently
            // shows.
            itemView.setOnClickListener(v -> openTopic(topicInfo, v));
        }

        @Override
        public void onClick(View v) {
            if (v == deleteButton) {
                if (listenerRef != null && listenerRef.get() != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION while the row is being
                    // removed, and that value is passed on unchanged.
                    listenerRef.get().onPageSelected(getAdapterPosition());
                }
            }
        }

        private static void openTopic(TopicInfo topicInfo, View v) {
            TopicDetailActivity.startTopicDetail(topicInfo.name, topicInfo.tid);
        }
        
    }
}
