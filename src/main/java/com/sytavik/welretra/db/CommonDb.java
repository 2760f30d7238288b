/*
 * Extends LimitTimestampDb by passing each DAO's limitLastDays a window: 7 for posts, brief user
 * info and analytics, and 30 for video plays.
 */
package com.sytavik.welretra.db;

public abstract class CommonDb extends LimitTimestampDb{
    @Override
    public void limitTimestampDispatchToDao() {
        postDao().limitLastDays(7);
        videoPlayDao().limitLastDays(30);
        briefUserInfoDao().limitLastDays(7);
        analyticsDao().limitLastDays(7);
    }

    public abstract PostDao postDao();

    public abstract VideoPlayDao videoPlayDao();

    public abstract BriefUserInfoDao briefUserInfoDao();

    public abstract AnalyticsDao analyticsDao();

}
