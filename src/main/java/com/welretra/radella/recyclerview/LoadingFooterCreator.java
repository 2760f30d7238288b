/*
 * Default footer creator that inflates a row holding a progress bar and a text view. bind casts
 * the holder back to FooterViewHolder, and updateFooter switches on the state. The spinner is
 * visible only in STATE_LOADING, and each state's text comes from an override field when one is
 * set, else from a string resource.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.silkroadpk.meelan.R;

public class LoadingFooterCreator extends FooterCreator {
    private String loadingText;
    private String completeText;
    private String loadMoreText = null;

    @Override
    public void bind(RecyclerView.ViewHolder holder, FooterState state) {
        // The holder must be one produced by createViewHolder, or the cast throws
        // ClassCastException.
        FooterViewHolder fvh = (FooterViewHolder) holder;
        updateFooter(fvh, state);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    private String getLoadingText(Context context) {
        if (this.loadingText != null)
            return loadMoreText;
        else
            return context.getString(R.string.loading_footer_loading);
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }

    /**
     * setCompleteText(null) restores the string resource.
     */
    private String getCompleteText(Context context) {
        if (this.completeText != null)
            return completeText;
        else
            return context.getString(R.string.loading_footer_complete);
    }

    /**
     * Falls back to the string resource while loadMoreText is null.
     */
    private String getLoadMoreText(Context context) {
        if (this.loadMoreText != null)
            return loadMoreText;
        else
            return context.getString(R.string.loading_footer_loadmore);
    }

    public FooterViewHolder newViewHolder(ViewGroup parent) {
        return new FooterViewHolder(parent);
    }

    /**
     * @param holder the stub ViewHolder, such as FooterViewHolder
     * @param state  how it should show
     */
    public void updateFooter(FooterViewHolder holder, FooterState state) {
        switch (state) {
            // Nothing is changed here; FooterWrapperAdapter has no footer row in this state, so it
            // never binds the footer with it.
            case STATE_NO_FOOTER:
                break;
            case STATE_LOAD_MORE:
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setText(getLoadMoreText(holder.itemView.getContext()));
                break;
            case STATE_LOAD_COMPLETE:
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setText(getCompleteText(holder.itemView.getContext()));
                break;
            case STATE_LOADING:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.textView.setText(getLoadingText(holder.itemView.getContext()));
                break;
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView textView;

        /**
         * Inflated with attachToRoot false, so the parent's layout params are applied and the
         * RecyclerView itself adds the view later.
         */
        public FooterViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.default_footer_vh_view, parent, false
            ));
            progressBar = itemView.findViewById(R.id.loading);
            textView = itemView.findViewById(R.id.textView);
            // Tints the indeterminate spinner drawable with a fixed opaque colour using MULTIPLY,
            // which scales each channel of the drawable's pixels by that colour.
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(0xff3a3a3a, PorterDuff.Mode.MULTIPLY);

        }
    }
}
