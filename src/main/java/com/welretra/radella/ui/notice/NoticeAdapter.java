/*
 * Adapts a list of notice items of type T to RecyclerView rows, each row one inflated
 * UINoticeCell. The public fields must be set from outside before the list is shown: inflater,
 * layoutRes, delegate and imageLoader are used when a cell is created, and binder fills a cell
 * with its item when it is bound. Every position reports layoutRes as its view type, so all rows
 * share one pool of cells of that layout.
 */
package com.welretra.radella.ui.notice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.welretra.radella.widget.UrlImageView;

import java.util.ArrayList;

class NoticeAdapter<T> extends RecyclerView.Adapter {

    /**
     * 所有的通知对象集合。
     */
    public ArrayList<T> items = new ArrayList<T>(16);
    /**
     * Cell布局资源id。
     */
    public int layoutRes;
    /**
     * Cell图片加载参数。
     */
    public UrlImageView.UrlImageConfig imageLoader;
    /**
     * Cell事件回调。
     */
    public UINoticeCell.NoticeCellListener<T> delegate;
    /**
     * Cell布局加载器。
     */
    public LayoutInflater inflater;
    /**
     * 类型相关的数据加载绑定逻辑。
     */
    public CellBinder<T> binder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must be a UINoticeCell or the cast throws; false leaves attaching it
        // to parent to RecyclerView.
        UINoticeCell cell = (UINoticeCell) inflater.inflate(layoutRes, parent, false);
        cell.setDelegate(delegate);
        cell.setImageRes(imageLoader);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UINoticeCell cell = (UINoticeCell) holder.itemView;
        // A position past the end of items binds a null item, so cell.data and binder.bind must
        // accept null.
        final T item = position < items.size() ? items.get(position) : null;
        cell.data = item;
        binder.bind(cell, item);
    }

    @Override
    public int getItemViewType(int position) {
        return layoutRes;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CellBinder<T> {
        /**
         * 为要显示的某项数据做相应的数据加载绑定操作。
         *
         * @param cell UI对象。
         * @param item 通知项数据。
         */
        void bind(UINoticeCell cell, T item);

    }

}
