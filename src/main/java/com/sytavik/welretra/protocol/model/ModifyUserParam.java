/*
 * Builds a profile update request. who(userId) creates the instance, and each modify method sets
 * one or two fields and returns this, so calls chain, e.g.
 * ModifyUserParam.who(id).modifyNickName(n).modifyGender(1). Every setting except userid is held
 * as a String, and fields never touched stay null. The three reminder setters encode booleans as
 * "1" or "0". The privacy, message, notice, sound and vibration setters use String.valueOf and so
 * give "true" or "false".
 */
package com.sytavik.welretra.protocol.model;

public class ModifyUserParam {

    public long userid;
    public String birthday;
    public String gender;
    public String nickname;
    public String synopsis;
    public String avatarurl;
    public String thumbavatarurl;
    public String backgroundimage;
    public String muteinteractivereminder;
    public String mutefriendsupdatereminder;
    public String mutecontentreminder;
    public String isprivate;
    public String countrycode;
    public String language;


    public String isshownoticedetail;
    public String isreceivestrangeusersendmessage;
    public String isreceivenewmessagenotice;
    public String isopensound;
    public String isopenshock;

    /**
     * This is the only method that sets userid; every other field starts null until its setter
     * runs.
     */
    public static ModifyUserParam who(long userId) {
        ModifyUserParam param = new ModifyUserParam();
        param.userid = userId;
        return param;
    }

    public ModifyUserParam modifyNickName(String nickName) {
        this.nickname = nickName;
        return this;
    }

    public ModifyUserParam modifySynopsis(String synopsis) {
        this.synopsis = synopsis;
        return this;
    }

    public ModifyUserParam modifyBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    /**
     * The int is turned into text, so gender 2 is sent as "2".
     */
    public ModifyUserParam modifyGender(int gender) {
        this.gender = String.valueOf(gender);
        return this;
    }

    /**
     * Replaces both avatar URLs together, so passing null for the thumbnail leaves thumbavatarurl
     * null.
     */
    public ModifyUserParam modifyIcon(String iconUrl, String thumbIconUrl) {
        this.avatarurl = iconUrl;
        this.thumbavatarurl = thumbIconUrl;
        return this;
    }

    public ModifyUserParam modifyBackgroundImage(String backgroundImg) {
        this.backgroundimage = backgroundImg;
        return this;
    }

    /**
     * true gives "1" and false gives "0"; the two setters below follow the same rule.
     */
    public ModifyUserParam modifyInteractiveReminder(boolean isOpen) {
        this.muteinteractivereminder = isOpen ? "1" : "0";
        return this;
    }

    public ModifyUserParam modifyFriendUpdateReminder(boolean isOpen) {
        this.mutefriendsupdatereminder = isOpen ? "1" : "0";
        return this;
    }

    public ModifyUserParam modifyContentReminder(boolean isOpen) {
        this.mutecontentreminder = isOpen ? "1" : "0";
        return this;
    }

    /**
     * An Integer argument selects String.valueOf(Object), so a null type is stored as the text
     * "null" rather than failing.
     */
    public ModifyUserParam modifyLanguage(Integer type) {
        this.language = String.valueOf(type);
        return this;
    }

    /**
     * Stores "true" or "false", unlike the "1" or "0" of the reminder setters.
     */
    public ModifyUserParam modifyPrivate(boolean isPirvate) {
        this.isprivate = String.valueOf(isPirvate);
        return this;
    }

    public ModifyUserParam modifyAllowStrangerMessage(boolean isAllowStrangerMessage) {
        this.isreceivestrangeusersendmessage = String.valueOf(isAllowStrangerMessage);
        return this;
    }

    public ModifyUserParam modifyAllowMessageNotification(boolean isAllowMessageNotification) {
        this.isreceivenewmessagenotice = String.valueOf(isAllowMessageNotification);
        return this;
    }

    public ModifyUserParam modifyShowMessageNotificationDetail(boolean isShowMessageNotification) {
        this.isshownoticedetail = String.valueOf(isShowMessageNotification);
        return this;
    }
    public ModifyUserParam modifyBeepOnMessage(boolean isopensound) {
        this.isopensound = String.valueOf(isopensound);
        return this;
    }
    public ModifyUserParam modifyVibrateOnMessage(boolean isopenshock) {
        this.isopenshock = String.valueOf(isopenshock);
        return this;
    }

    /**
     * Writes countrycode; the parameter is the code itself.
     */
    public ModifyUserParam modifyCountry(String country) {
        this.countrycode=country;
        return this;
    }
}
