/*
 * Generic DAO write contract: insert one or many, delete one or many, update one, with an int
 * count returned for deletes and updates.
 */
package com.sytavik.welretra.db;

import java.util.List;

public interface BaseDao<T> {

    /**
     * 插入、仅用于单个对象
     */
    void insert(T obj);

    /**
     * 插入、可用于批量插入
     */
    void insert(List<T> objs);

    int delete(T obj);

    int delete(List<T> objs);

    int update(T obj);
}
