package com.sytavik.welretra.db;

import android.arch.persistence.room.RoomDatabase;

public abstract class LimitTimestampDb extends RoomDatabase
{
    // Ensures old rows are pruned only once per database instance
    private boolean mLimitOnce = false;

    abstract void limitTimestampDispatchToDao();
    /**
     * Only the first call on this instance reaches the DAOs; later calls return at once.
     */
    public void limitLastDays()
    {
        if (mLimitOnce)
            return;

        mLimitOnce = true;
        limitTimestampDispatchToDao();
    }
}
