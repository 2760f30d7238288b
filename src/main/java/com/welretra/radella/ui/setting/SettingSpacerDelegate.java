/*
 * Supplies blank spacer rows for a MultiTypeAdapter list. canHandle claims SpaceItem objects,
 * createViewHolder builds a bare full-width View, and bind gives that view the item's background
 * color and its height converted from dp to pixels.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class SettingSpacerDelegate extends MultiTypeAdapter.ItemDelegate {

  public static SpaceItem defaultSpacer(){
    // Color 0 is the fully transparent ARGB value, so the default spacer is only empty space 10 dp
    // tall.
    return new SpaceItem(10, 0);
  }
  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    return createSpacerViewHolder(parent);
  }

  @Override public void bind(Object item, RecyclerView.ViewHolder viewHolder, int position) {
    bindSpacer((SpaceItem) item, (SpacerViewHolder) viewHolder, position);
  }

  @Override public boolean canHandle(Object item) {
    return item instanceof SpaceItem;
  }

  public SpacerViewHolder createSpacerViewHolder(ViewGroup parent) {
    return SpacerViewHolder.create(parent.getContext());
  }

  public void bindSpacer(SpaceItem item, SpacerViewHolder holder, int position) {
    holder.bind(item);
  }

  public static class SpaceItem {
    public int height;
    public int color;

    public SpaceItem(int height, int color) {
      this.height = height;
      this.color = color;
    }
  }

  public static class SpacerViewHolder extends RecyclerView.ViewHolder {
    public SpacerViewHolder(View itemView) {
      super(itemView);
    }

    public static SpacerViewHolder create(Context ctx) {
      View itemView = new View(ctx);
      // Height starts at 0 and is set only in bind, so a row that has not been bound takes no
      // space.
      itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
      return new SpacerViewHolder(itemView);
    }

    public void bind(SpaceItem item) {
      itemView.setBackgroundColor(item.color);
      ViewGroup.LayoutParams params = itemView.getLayoutParams();
      Resources res = itemView.getResources();
      // applyDimension multiplies dp by the screen density, so height 10 at density 2.0 gives 20
      // px; the int cast drops any fraction.
      params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item.height, res.getDisplayMetrics());
      // Setting the params again makes the view request a new layout with the new height.
      itemView.setLayoutParams(params);
    }
  }
}
