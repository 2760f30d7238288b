/*
 * Describes an app configuration reply as plain public fields: a version code and a nested Config.
 * Config holds help and share URLs, a CommonConfig of switches, timings, chat room send settings
 * and a file server address, and lists of video record, report reason, video compression and post
 * category entries. None of the nested types has methods.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class AppConfig {
    public String versioncode;
    public Config config;

    public static class Config {
        public String helpurl;
        public String shareurl;
        public CommonConfig commonconfig;
        public List<VideoRecord> videorecordlist;
        public List<ReportType> reportreasoncfg;
        public List<VideoCompress> videocompresslist;
        public List<PostCategory> postcategory;
    }

    public static class VideoRecord {
        public int resolution;
        public int duration;
        public int bitrate;
        public int viplevel;
    }

    public static class VideoCompress {
        public int compressresolution;
        public int originresolution;
        public int bitrate;
        public int viplevel;
        public int originbitrate;
    }

    public static class CommonConfig {
        public boolean imlongconnection;
        /**
         * customerusers is one String, not a list.
         */
        public String customerusers;
        public int intellijvideotime;
        public int intellijvoicetime;
        public boolean showgame=false;
        public int chatroomphotosend;
        public int chatroomimgsend;
        public int chatroomvideosend;
        public int chatroomfilesend;
        public String fileserverip;
    }

    public static class PostCategory {
        public int id;
        public String name;
    }


}
