package com.welretra.radella.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class FooterCreator<VH extends RecyclerView.ViewHolder> {
    /**
     * NO_FOOTER removes the footer row. The other three states show it and differ only in how bind
     * draws it.
     */
    public enum FooterState {
        STATE_NO_FOOTER,
        STATE_LOAD_MORE,
        STATE_LOAD_COMPLETE,
        STATE_LOADING
    }

    /**
     * @param holder footer viewholder, such as FooterViewHolder
     * @param state  current state  of the footer
     */
    public abstract void bind(VH holder, FooterState state);

    /**
     * @param parent parent view group of child item view which should be created
     * @return the viewHodler where newly created views are encapsulated
     */
    public abstract VH createViewHolder(ViewGroup parent);
}
