/*
 * Stacks two RecyclerViews vertically: a horizontal strip of prop groups above a five-column prop
 * grid. The adapters exist only after setPropManager, which makes a group tap replace the grid's
 * data and a prop tap reach the outer listener. selectProp refreshes and scrolls to a prop already
 * in the grid. It does nothing before setPropManager or when the prop is not shown.
 */
package com.welretra.radella.face;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sytavik.welretra.protocol.model.PropInfo;

import java.util.List;

/**
 * The prop panel: a row of prop groups (PropNameAdapter) over a grid of the chosen group's props
 * (PropListAdapter). A tapped prop goes to the OnPropSelectedListener.
 */
public class PropToolView extends LinearLayout {

    public interface OnPropSelectedListener {
        void onPropSelected(PropInfo propInfo);
    }

    private final RecyclerView groupList;
    private final RecyclerView propList;
    private PropListAdapter propAdapter;
    private OnPropSelectedListener listener;

    public PropToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        groupList = new RecyclerView(context);
        groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(groupList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        propList = new RecyclerView(context);
        // Five props per grid row.
        propList.setLayoutManager(new GridLayoutManager(context, 5));
        addView(propList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setPropManager(PropManager manager) {
        PropNameAdapter nameAdapter = new PropNameAdapter(manager);
        propAdapter = new PropListAdapter(manager);
        // The group id is not used here; the grid simply shows the items that the group adapter
        // passes along.
        nameAdapter.setListener((groupId, items) -> propAdapter.setData(items));
        propAdapter.setListener(info -> {
            // The field is read at tap time, so the outer listener may be set before or after
            // setPropManager.
            if (listener != null) listener.onPropSelected(info);
        });
        groupList.setAdapter(nameAdapter);
        propList.setAdapter(propAdapter);
    }

    public void setOnPropSelectedListener(OnPropSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the prop's cell again (its download state may have changed) and scrolls to it. */
    public void selectProp(PropInfo propInfo) {
        List<PropInfo> shown = propAdapter == null ? null : propAdapter.getData();
        // indexOf compares with PropInfo's equals; the result is -1 when the prop is absent or
        // there is no data yet.
        int index = shown == null ? -1 : shown.indexOf(propInfo);
        if (index >= 0) {
            // Rebinding the cell lets it redraw with the prop's current download state.
            propAdapter.notifyItemChanged(index);
            propList.scrollToPosition(index);
        }
    }
}
