/*
 * Adds delete-by-id, delete-all and fetch-all queries for MusicInfoEntity on top of BaseDao.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class FavoriteMusicDao implements BaseDao<MusicInfoEntity>{

    public abstract void deleteById(long musicId);


    public abstract void clean();


    public abstract List<MusicInfoEntity> fetchAll();

}
