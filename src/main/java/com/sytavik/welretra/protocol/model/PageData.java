/*
 * Generic page wrapper holding a list and an isend code.
 */
package com.sytavik.welretra.protocol.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageData<T> {
    public List<T> list;
    public int isend;

    public static <R> PageData<R> empty() {
        PageData<R> pageData = new PageData<>();
        // Collections.emptyList is immutable, so adding to the list of an empty page throws
        // UnsupportedOperationException.
        pageData.list = Collections.emptyList();
        pageData.isend = 1;
        return pageData;
    }

    public PageData() {

    }

    public PageData(List<T> list) {
        // A null list is replaced by a new mutable ArrayList, and isend is set to 1 as in empty().
        this.list = list != null ? list : new ArrayList<T>();
        this.isend = 1;
    }
}
