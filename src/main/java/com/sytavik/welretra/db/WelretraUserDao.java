/*
 * Declares storage for four user lists: my contacts, random users, unfollowers and blocks. Each
 * list has single and list inserts, a single delete and a fetch-all, and only contacts also have
 * an update. Each clear method empties one whole table by sending a DELETE with no WHERE through
 * execute. execute wraps the text in a SimpleSQLiteQuery for the subclass's executeQuery.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SimpleSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteQuery;

import java.util.List;

public abstract class WelretraUserDao {

    /**
     * The clear methods ignore the int this returns.
     */
    abstract int executeQuery(SupportSQLiteQuery sql);

    int execute(String sql) {
        return executeQuery(new SimpleSQLiteQuery(sql));
    }

    public void clearWelretraUserMyContacts() {
        // The table name comes from getSimpleName, so renaming an entity class changes which table
        // is emptied.
        execute("delete from " + WelretraUserMyContactsEntity.class.getSimpleName());
    }

    public void clearWelretraUserRandom() {
        execute("delete from " + WelretraUserRandomEntity.class.getSimpleName());
    }

    public void clearWelretraUserUnFollower() {
        execute("delete from " + WelretraUserUnFollowerEntity.class.getSimpleName());
    }

    public void clearWelretraUserBlock() {
        execute("delete from " + WelretraUserBlockEntity.class.getSimpleName());
    }

    public abstract void updateWelretraUserMyContact(WelretraUserMyContactsEntity value);

    public abstract void insertWelretraUserMyContacts(WelretraUserMyContactsEntity value);

    public abstract void insertWelretraUserMyContacts(List<WelretraUserMyContactsEntity> values);

    public abstract void deleteWelretraUserMyContacts(WelretraUserMyContactsEntity value);

    public abstract List<WelretraUserMyContactsEntity> fetchAllWelretraContactsUsers();

    public abstract void insertWelretraUserRandom(WelretraUserRandomEntity value);

    public abstract void insertWelretraUserRandom(List<WelretraUserRandomEntity> values);

    public abstract void deleteWelretraUserRandom(WelretraUserRandomEntity value);

    public abstract List<WelretraUserRandomEntity> fetchAllWelretraContactsRandomers();

    public abstract void insertWelretraUserUnFollower(WelretraUserUnFollowerEntity value);

    public abstract void insertWelretraUserUnFollower(List<WelretraUserUnFollowerEntity> values);

    public abstract void deleteWelretraUserUnFollower(WelretraUserUnFollowerEntity value);

    public abstract List<WelretraUserUnFollowerEntity> fetchAllWelretraContactsUnFollowers();

    public abstract void insertWelretraUserBlock(WelretraUserBlockEntity value);

    public abstract void insertWelretraUserBlock(List<WelretraUserBlockEntity> values);

    public abstract void deleteWelretraUserBlock(WelretraUserBlockEntity value);

    public abstract List<WelretraUserBlockEntity> fetchAllWelretraContactsBlocks();
}
