/*
 * Public user profile mapped from JSON, with avatarurl and thumbavatarurl renamed to icon and
 * thumbIcon.
 */
package com.sytavik.welretra.protocol.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User{
	@SerializedName("userid")
	public long userid;
	@SerializedName("nickname")
	public String nickname;
	@SerializedName("avatarurl")
	public String icon;
	@SerializedName("thumbavatarurl")
	public String thumbIcon;
    @SerializedName("synopsis")
	public String synopsis;
	@SerializedName("gender")
	public int gender;
	public long followingcount;
	public long fanscount;
	public List<RecommendUser> relationuserlist;
	public String backgroundimage;
	public long givecoin;
	public int viplevel;
	public int fansgroupcount;

	/**
	 * isBlock and isFollow are transient, so Gson ignores them; they hold only local state and
	 * start false.
	 */
	public transient boolean isBlock;
	public transient boolean isFollow;
}
