/*
 * RecyclerView adapter that shows PropInfo entries in EffectItemView cells and reports a tapped
 * entry through PropClickListener. setData prepends the entry built by
 * PropManager.createDeleteAllProp, so after a data change position 0 holds that entry. Local props
 * take their icon from PropIconLoader. Remote props load imgurl through GlideApp and show a
 * progress indicator or a download mark based on isDownLoading and
 * FacePropLoader.isPropDownloaded. Selection is held both as a position and as the view that
 * currently shows the selected background.
 */
package com.welretra.radella.face;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.helper.PropIconLoader;

import java.util.List;

public class PropListAdapter extends RecyclerView.Adapter<PropListAdapter.PropViewHolder> {

    public interface PropClickListener {
        void onPropSelected(PropInfo propInfo);
    }

    private List<PropInfo> items;
    /**
     * -1 means nothing is selected; notifySelected ignores it, and setData restores it.
     */
    private int selectedPos = -1;
    /**
     * Lets a tap clear the old highlight directly, without rebinding the previous row.
     */
    private EffectItemView selectedView = null;
    private PropClickListener listener;
    private PropManager manager;

    public PropListAdapter(PropManager manager) {
        this.manager = manager;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PropListAdapter.PropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createPropViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PropListAdapter.PropViewHolder holder, final int position) {
       bindPropItem(holder, position);
    }

    public void bindPropItem(final PropViewHolder holder, final int position) {
        // Selection compares against this adapter position, and the click handler reports it,
        // while the row data is taken from the position argument.
        final int pos = holder.getAdapterPosition();
        final EffectItemView propView = holder.propView;
        propView.setItemType(0);

        PropInfo info = items.get(position);

        if(info.isLocal) {
            holder.propView.hideProgress();
            holder.propView.hideDownImage();
            int iconId = PropIconLoader.loadIcon(propView.getContext(), info.imgurl);
            holder.propView.setItemIcon(iconId);
        }

        else {
            com.sytavik.welretra.lib.GlideApp.with(holder.propView.getContext()).load(info.imgurl).thumbnail(0.1f).into(holder.propView.getItemIcon());
            // Entries with id -99 keep whatever progress and download-mark state the recycled view
            // already had.
            if(info.id != -99) {
                if(info.isDownLoading){
                    holder.propView.showProgress();
                    holder.propView.hideDownImage();
                }else {
                    holder.propView.hideProgress();
                    if (FacePropLoader.isPropDownloaded(holder.propView.getContext(), info)) {
                        holder.propView.hideDownImage();
                    } else {
                        holder.propView.showDownImage();
                    }
                }
            }
        }

        if (pos == selectedPos) {
            holder.propView.applySelectedBackground();
            // Rebinding the selected row registers its view again, since recycling can move the
            // selection onto a different EffectItemView.
            selectedView = holder.propView;

        } else {
            holder.propView.applyUnselectedBackground();
        }

        holder.propView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.applyUnselectedBackground();
                }
                selectedView = holder.propView;
                selectedPos = pos;
                holder.propView.applySelectedBackground();
                notifySelected(pos);
            }
        });
    }

    public PropViewHolder createPropViewHolder(ViewGroup parent, int viewType) {
        return new PropViewHolder(new EffectItemView(parent.getContext()));
    }

    class PropViewHolder extends RecyclerView.ViewHolder {
        EffectItemView propView;

        public PropViewHolder(View itemView) {
            super(itemView);
            propView = (EffectItemView)itemView;
        }

    }

    private void notifySelected(int position) {
        if (position < 0) {
            return;
        }
        if (listener != null) {
            listener.onPropSelected(items.get(position));
        }
    }

    public void setData(List<PropInfo> datas) {
        // Passing the same list object again does nothing, which keeps the delete-all entry from
        // being prepended twice.
        if(items == datas) return;

        selectedPos = -1;
        items = datas;
        // The entry is inserted into the caller's own list, since items is that same object; e.g.
        // a list of 5 props becomes 6, with the delete-all entry at index 0.
        items.add(0, manager.createDeleteAllProp());
        notifyDataSetChanged();
    }

    public List<PropInfo> getData() {
        return items;
    }

    public void setListener(PropClickListener listener) {
        this.listener = listener;
    }
}
