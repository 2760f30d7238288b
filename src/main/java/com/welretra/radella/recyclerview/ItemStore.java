/*
 * A positional item collection with index lookup, bulk insert at an index and removal of a
 * contiguous range.
 */
package com.welretra.radella.recyclerview;

import java.util.List;

public interface ItemStore {
    public int size();
    public int indexOf(Object object);
    public Object get(int pos);
    public void addAll(int pos,List items);
    public void removeRange(int start,int length);
}
