package com.welretra.radella.recyclerview;

import java.util.List;

/**
 * A MultiTypeAdapter whose store is always a SectionDataSource.
 */
public class SectionAdapter extends MultiTypeAdapter
{
    public SectionAdapter()
    {
        dataSource = new SectionDataSource();
    }

    @Override
    public void setItems(List itemList) {
        // A null or empty list, or one not starting with a Section, becomes a single untitled
        // section. Otherwise every element is taken to be a Section.
        if (itemList == null || itemList.size() == 0 || !(itemList.get(0) instanceof SectionDataSource.Section)) {
            SectionDataSource ds = new SectionDataSource();
            ds.addSection(null, itemList);
            setDataSource(ds);
        }
        else {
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
            for (Object obj : itemList) {
                SectionDataSource.Section sec = (SectionDataSource.Section)obj;
                // Each section goes in at the same index, so the last one in the list ends up
                // first.
                sectionDataSource.insertSection(offset, sec);
            }
            notifyItemRangeInserted(offset, itemList.size());
        }
        else {
            super.insertItems(offset, itemList);
        }
    }

    @Override
    public void setDataSource(ItemStore dataSource) {
        // A null store is replaced by an empty SectionDataSource. Any other non-section store
        // throws.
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
