/*
 * Abstract store for IMDesignatedEntity rows that adds fetch-all, fetch-by-id and delete-by-id to
 * a shared base given the entity class.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class IMDesignatedDao extends LimitTimestampDao<IMDesignatedEntity> implements BaseDao<IMDesignatedEntity> {

    public IMDesignatedDao() {
        super(IMDesignatedEntity.class);
    }

    public abstract List<IMDesignatedEntity> fetchAll();

    public abstract IMDesignatedEntity fetch(long id);

    public abstract void delete(long id);

}
