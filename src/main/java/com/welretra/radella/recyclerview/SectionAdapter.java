/*
 * A MultiTypeAdapter whose store is always a SectionDataSource. setDataSource throws for any other
 * store, so code that casts getDataSource() to SectionDataSource can rely on it. setItems and
 * insertItems accept either a list of Section objects or plain items, and they decide which by the
 * first element alone.
 */
package com.welretra.radella.recyclerview;

import java.util.List;

public class SectionAdapter extends MultiTypeAdapter
{
    public SectionAdapter()
    {
        // Assigned directly, without a notify, because no data has been shown yet.
        dataSource = new SectionDataSource();
    }

    @Override
    public void setItems(List itemList) {
        // Plain items, or a null or empty list, become one untitled section; a null list yields an
        // empty section, because Section replaces null with an empty list.
        if (itemList == null || itemList.size() == 0 || !(itemList.get(0) instanceof SectionDataSource.Section)) {
            SectionDataSource ds = new SectionDataSource();
            ds.addSection(null, itemList);
            setDataSource(ds);
        }
        else {
            // Every element is assumed to be a Section because the first one is.
            SectionDataSource ds = new SectionDataSource(itemList);
            setDataSource(ds);
        }
    }

    @Override
    public void insertItems(int offset, List itemList) {
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        else if (itemList.get(0) instanceof SectionDataSource.Section) {
            SectionDataSource sectionDataSource = (SectionDataSource)getDataSource();
            // offset is a section index; the list is told the item position and count
            int start = sectionDataSource.flatPosition(new SectionDataSource.SectionPosition(offset, 0));
            // Size before insertion; the difference after the loop is the number of items added.
            // For sections of 3 and 4 items with one 2-item section inserted at index 1: start is
            // 3, size goes from 7 to 9, and the notified range is (3, 2).
            int count = sectionDataSource.size();
            for (Object obj : itemList) {
                SectionDataSource.Section sec = (SectionDataSource.Section)obj;
                sectionDataSource.insertSection(offset++, sec);
            }
            notifyItemRangeInserted(start, sectionDataSource.size() - count);
        }
        else {
            // Plain items take a flat item offset, passed to the store's addAll.
            super.insertItems(offset, itemList);
        }
    }

    @Override
    public void setDataSource(ItemStore dataSource) {
        // A null store becomes an empty SectionDataSource, so the list is cleared rather than left
        // without a store.
        if (dataSource == null) {
            dataSource = new SectionDataSource();
        }

        if (dataSource instanceof SectionDataSource) {
            this.dataSource = dataSource;
            notifyDataSetChanged();
        }
        else {
            throw new RuntimeException("datasource must be a kind of SectionListDataSource");
        }
    }
}
