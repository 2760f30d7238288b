/*
 * Paging request for a fan list; both constructors set pagesize to 50.
 */
package com.sytavik.welretra.protocol.model;

public class FansListParam extends PageParam{
    public String userid;

    public FansListParam(long userid) {
        // Ids of 0 or less leave userid null.
        if (userid > 0){
            this.userid = String.valueOf(userid);
        }
        this.pagesize = 50;
    }

    public FansListParam() {
        this.pagesize = 50;
    }
}
