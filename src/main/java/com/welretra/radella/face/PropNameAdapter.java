/*
 * RecyclerView adapter of group-name buttons fed by PropManager. The constructor registers an
 * OnUpdateListener on the manager. Each update replaces the group array, rebinds the rows and
 * re-sends the current selection, so the listener receives the selected group's id and its props
 * from getPropsByGroup. A tapped name turns yellow, the previous one returns to white, and the
 * listener is told about the new group.
 */
package com.welretra.radella.face;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytavik.welretra.protocol.model.PropInfo;
import com.silkroadpk.meelan.R;

import java.util.List;

public class PropNameAdapter extends RecyclerView.Adapter<PropNameAdapter.NameViewHolder> {
    public interface PropSelectListener {
        void onPropSelected(int groupId, List<PropInfo> items);
    }

    /**
     * Starts at 0, so the first group is reported after the first update even before any tap.
     */
    private int selectedPos = 0;
    private Button selectedButton = null;
    private PropSelectListener listener;
    private PropManager manager;

    /**
     * Empty rather than null, so getItemCount returns 0 before the manager's first update.
     */
    private PropGroup[] items = new PropGroup[0];

    public PropNameAdapter(PropManager manager) {
        this.manager = manager;
        loadProps();
    }

    private void loadProps() {
        manager.setListener(new PropManager.OnUpdateListener() {
            @Override
            public void onUpdated() {
                items = manager.getGroups();
                notifyDataSetChanged();
                // Re-sending the kept position gives the listener the refreshed props of the same
                // group after the data changes.
                notifySelected(selectedPos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public PropNameAdapter.NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNameViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PropNameAdapter.NameViewHolder holder, final int position) {
        bindPropName(holder, position);
    }

    public void bindPropName(final PropNameAdapter.NameViewHolder holder, final int position) {
        // Highlighting compares the adapter position, while the name comes from the position
        // argument.
        final int pos = holder.getAdapterPosition();
        final Button btn = holder.nameButton;

        holder.setName(items[position].groupName);
        if (pos == selectedPos) {
            holder.highlight();
            // Remembered so that a later tap on another name can reset this button's color.
            selectedButton = btn;
        } else {
            holder.unhighlight();
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != null) {
                    resetButton(selectedButton);
                }
                selectedButton = btn;
                holder.highlight();
                // notifySelected runs with the clicked pos before selectedPos is updated; it reads
                // only its argument, so this order does not change what the listener gets.
                notifySelected(pos);
                selectedPos = pos;
            }
        });
    }

    public NameViewHolder createNameViewHolder(ViewGroup parent, int viewType) {
        return new PropNameAdapter.NameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_prop_name, null));
    }

    class NameViewHolder extends RecyclerView.ViewHolder {

        Button nameButton;

        public NameViewHolder(View itemView) {
            super(itemView);
            nameButton = (Button) itemView.findViewById(R.id.prop_type_name);
        }

        public void setName(String name) {
            nameButton.setText(name);
        }

        public void highlight() {
            highlightButton(nameButton);
        }

        public void unhighlight() {
            resetButton(nameButton);
        }
    }

    public void highlightButton(Button btn) {
        btn.setTextColor(btn.getResources().getColor(R.color.faceunityYellow));
    }

    public void resetButton(Button btn) {
        btn.setTextColor(btn.getResources().getColor(R.color.colorWhite));
    }

    private void notifySelected(int position) {
        // Guards against stale positions; e.g. selectedPos 3 after an update that leaves only 2
        // groups sends nothing.
        if (position < 0 || position >= items.length) {
            return;
        }
        if (listener != null) {
            listener.onPropSelected(items[position].groupId, manager.getPropsByGroup(items[position].groupId));
        }
    }

    public void setListener(PropSelectListener listener) {
        this.listener = listener;
    }


}
