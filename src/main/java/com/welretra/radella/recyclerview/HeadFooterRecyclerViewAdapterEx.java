package com.welretra.radella.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * The name under which the home feeds read the footer states: its FooterState is
 * FooterCreator.FooterState itself, inherited, which MNRecyclerView.setState and getState take.
 */
public abstract class HeadFooterRecyclerViewAdapterEx extends FooterCreator<RecyclerView.ViewHolder> {
}
