/*
 * An ItemStore that keeps items grouped into titled sections but presents them as one flat list. A
 * flat position is turned into a (section, item) pair by walking the sections and summing their
 * sizes. sectionPositionAt and flatPosition convert in each direction. itemCount caches the total
 * and is updated by every mutator here, so size() does no walking. Edits made directly to a
 * Section's items list through getSection or getSections do not update it.
 */
package com.welretra.radella.recyclerview;

import java.util.ArrayList;
import java.util.List;

public class SectionDataSource implements ItemStore {
    private List<Section> sections;
    /**
     * Must equal the sum of all section sizes, because size() returns it as is.
     */
    private int itemCount = 0;

    public SectionDataSource() {
        sections = new ArrayList<>();
        itemCount = 0;
    }

    /**
     * Copies the list of sections but shares the Section objects themselves.
     */
    public SectionDataSource(List<Section> source) {
        sections = new ArrayList<>(source);
        itemCount = 0;
        for (Section section : source) {
            itemCount += section.items.size();
        }
    }

    public void addSections(List<Section> newSections) {
        for (Section section : newSections) {
            appendSection(section);
        }
    }

    public void addSection(String title, List items) {
        Section section = new Section(title, items);
        insertSection(sections.size(), section);
    }

    public void insertSection(int offset, Section section) {
        sections.add(offset, section);
        itemCount += section.items.size();
    }

    public void appendSection(Section section) {
        insertSection(sections.size(), section);
    }

    public Section getSection(int index) {
        return sections.get(index);
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Returns the live list; changes to it bypass itemCount.
     */
    public List<Section> getSections() {
        return sections;
    }

    @Override
    public int indexOf(Object object) {
        int index = -1;
        int base = 0;
        for (Section section : sections) {
            if (section.items != null) {
                index = section.items.indexOf(object);
                if (index >= 0) {
                    // position across all sections
                    return base + index;
                }
                base += section.items.size();
            }
        }
        return index;
    }

    @Override
    public Object get(int position) {
        int base = 0;
        for (int i = 0; i < sections.size(); ++i) {
            Section section = sections.get(i);
            if (base <= position) {
                int index = position - base;
                if (index < section.items.size()) {
                    return section.items.get(index);
                }
            }

            base += section.items.size();
        }
        return null;
    }

    @Override
    public int size() {
        return itemCount;
    }

    /**
     * Gives addAll a section to insert into when none exist yet.
     */
    private void ensureNonEmpty()
    {
        if (sections.size() == 0)
        {
            sections.add(new Section(null, null));
        }
    }

    /**
     * The item index must lie within the section's size, or the ArrayList throws before itemCount
     * is changed.
     */
    private void insertItems(SectionPosition sectionPosition, List items) {
        Section section = sections.get(sectionPosition.sectionIndex);
        section.items.addAll(sectionPosition.itemIndex, items);
        itemCount += items.size();
    }

    private void removeItems(SectionPosition sectionPosition, int count) {
        Section section = sections.get(sectionPosition.sectionIndex);
        // Removes from the end backwards so the lower indexes stay valid. All count items must lie
        // in one section, because removal never crosses into the next section.
        for (int i = sectionPosition.itemIndex + count - 1; i >= sectionPosition.itemIndex; --i) {
            section.items.remove(i);
        }

        itemCount -= count;
    }

    /**
     * Empty sections are skipped, because no index is below a size of 0. A position at or past the
     * total returns null.
     */
    public SectionPosition sectionPositionAt(int position) {
        int base = 0;
        for (int i = 0; i < sections.size(); ++i) {
            Section section = sections.get(i);
            if (base <= position) {
                int index = position - base;
                if (index < section.items.size()) {
                    return new SectionPosition(i, index);
                }
            }
            base += section.items.size();
        }
        return null;
    }

    /**
     * Adds up the sizes of the sections before sectionIndex and then adds itemIndex; a
     * sectionIndex equal to the section count is accepted and gives the total size.
     */
    public int flatPosition(SectionPosition sectionPosition)
    {
        int count = 0;
        for (int i = 0; i < sectionPosition.sectionIndex; ++i)
        {
            count += getSection(i).items.size();
        }
        return count + sectionPosition.itemIndex;
    }

    @Override
    public void addAll(int offset, List itemList) {
        // make sure it's not empty, we can insert later
        ensureNonEmpty();

        // Unless the store is empty, the offset must name an existing item. New items go before
        // it, inside that item's section.
        SectionPosition sectionPosition = (itemCount == 0 && offset == 0)
                ? new SectionPosition(0, 0) : sectionPositionAt(offset);
        if (sectionPosition != null) {
            insertItems(sectionPosition, itemList);
        }
        else {
            throw new IndexOutOfBoundsException("invalid offset " + offset);
        }
    }

    @Override
    public void removeRange(int offset, int count) {
        // The offset must name an existing item; the count items are then removed from that item's
        // section onwards.
        SectionPosition sectionPosition = sectionPositionAt(offset);
        if (sectionPosition != null) {
            removeItems(sectionPosition, count);
        }
        else {
            throw new IndexOutOfBoundsException("invalid offset " + offset);
        }
    }

    /**
     * A mutable (section index, item index) pair that is used only for conversions.
     */
    public static class SectionPosition {
        public int sectionIndex;
        public int itemIndex;

        public SectionPosition(int sectionIdx, int itemIdx) {
            sectionIndex = sectionIdx;
            itemIndex = itemIdx;
        }
    }

    /**
     * items is never null: a null list becomes an empty one, and any other list is copied.
     */
    public static class Section {
        public String title;
        public List items;

        public Section(String sectionTitle, List itemObjects) {
            title = sectionTitle;
            if (itemObjects != null) {
                items = new ArrayList(itemObjects);
            }
            else {
                items = new ArrayList();
            }
        }
    }
}
