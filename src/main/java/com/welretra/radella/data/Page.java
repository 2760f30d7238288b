/*
 * One slice of items plus whether more may follow it.
 */
package com.welretra.radella.data;

import java.util.List;

public class Page<T> {

    public Page(List<T> items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }

    public Page() {
    }
    public List<T> items;
    public boolean hasMore;
}
