/*
 * Base paging parameters of 20 items per page starting at page 1; reSet restores both defaults.
 */
package com.sytavik.welretra.protocol.model;

public class PageParam {

    public int pagesize = 20;
    public int pageindex = 1;


    public PageParam() {
    }

    public PageParam(int pageindex) {
        this.pageindex = pageindex;
    }

    public void reSet() {
        pagesize = 20;
        pageindex = 1;
    }
}
