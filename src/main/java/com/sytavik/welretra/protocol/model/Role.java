/*
 * Account profile mapped from JSON, covering identity, avatar URLs, privacy and notification
 * switches, counts and a chat password.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

public class Role {
	public long id;
	public String username;
	public String nickname;
	public boolean iseditnickname;
	public int gender;
	public long birthday;
	public String countrycode;
	public String avatarurl;
	/**
	 * Starts as an empty string rather than null, so it stays non-null when the JSON omits the
	 * key.
	 */
	public String thumbavatarurl = "";
	public String backgroundimage;
	public String synopsis;
	public boolean isprivate;
	public boolean mutefriendsupdatereminder;// 关注用户发帖（个人资料页）提醒
	@SerializedName("isreceivenewmessagenotice")
	public boolean allowMessageNotification;// 推送消息提醒
	public boolean muteinteractivereminder;// 赞、评论、收藏提醒
	public boolean mutecontentreminder;// 内容推荐、版本更新提醒
	@SerializedName("isshownoticedetail")
	public boolean showMessageDetail;// 允许推送信息详细提醒
	@SerializedName("isreceivestrangeusersendmessage")
	public boolean allowStrangerMessage;// 允许陌生人发私信
	@SerializedName("isopensound")
	public boolean beepOnMessage;// 开启声音提醒
	@SerializedName("isopenshock")
	public boolean vibrateOnMessage;//开启震动提醒
	public int postcount;
	public int followingcount;
	public int fanscount;
	public int viplevel = 0;
	public String easemobpassword;
	public String countryname;
	public long nicknameupdatetime; //上次修改昵称的时间戳
}
