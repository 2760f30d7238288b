/*
 * Implements ItemStore over its own ArrayList, filled from the given list's elements; a null list
 * gives an empty store.
 */
package com.welretra.radella.recyclerview;

import java.util.ArrayList;
import java.util.List;

public class ListItemStore implements ItemStore {

    List items = new ArrayList();

    public ListItemStore(List items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public Object get(int pos) {
        return items.get(pos);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void addAll(int pos, List items) {
        this.items.addAll(pos, items);
    }

    @Override
    public void removeRange(int start, int length) {
        // Removes from the highest index down, so the indices still to be removed do not shift;
        // start 2 and length 3 remove 4, then 3, then 2.
        for (int i = start + length - 1; i >= start; --i) {
            items.remove(i);
        }
    }
}
