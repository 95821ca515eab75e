/*
 * Serializable feed entry that Gson builds from a JSON object. SerializedName renames most server
 * keys: photoUrl to userHeadUrl, gender to userSex, permission to userLevel, is_fans to
 * isFollowed, role to content, time to occurTime, name to productName and add_time to date, plus
 * the is_zan and count keys. The nested comment_list and like_list arrays become CommentBean and
 * SimpleUser lists. Getters return the list fields themselves, not copies, so a caller that
 * changes a returned list changes the bean.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscoveryBean implements Serializable {
	private String id;
	@SerializedName("photoUrl")
	private String userHeadUrl;
	private String nickname;
	@SerializedName("user_id")
	private String userId;
	/**
	 * gender is read as an int here, while ChanceInviteBean reads the same key into a String, so
	 * the JSON value type must suit each bean.
	 */
	@SerializedName("gender")
	private int userSex;
	@SerializedName("permission")
	private int userLevel;
	/**
	 * isFollowed and isPraised are int flags, not booleans, so callers compare them against
	 * numbers.
	 */
	@SerializedName("is_fans")
	private int isFollowed;
	/**
	 * The JSON key role is stored in content, so any text read through getContent comes from that
	 * key.
	 */
	@SerializedName("role")
	private String content;
	/**
	 * This bean has two timestamps: time fills occurTime and add_time fills date. Both are longs
	 * and neither is converted.
	 */
	@SerializedName("time")
	private long occurTime;
	@SerializedName("name")
	private String productName;
	@SerializedName("url")
	private String url;
	@SerializedName("add_time")
	private long date;
	/**
	 * picList is null, not an empty list, when img_list is absent from the JSON.
	 */
	@SerializedName("img_list")
	private ArrayList<String> picList;
	@SerializedName("is_zan")
	private int isPraised;
	@SerializedName("comment_list")
	private ArrayList<CommentBean> commentList;
	@SerializedName("like_list")
	private ArrayList<SimpleUser> praiseList;
	/**
	 * praiseCount and commentCount come from the server as given; they are not derived from the
	 * sizes of praiseList and commentList, and nothing here keeps them in step.
	 */
	@SerializedName("like_num")
	private int praiseCount;
	@SerializedName("comment_num")
	private int commentCount;

	/**
	 * width_height has no SerializedName, so Gson reads it from a key of exactly that name, as a
	 * list of strings.
	 */
	private ArrayList<String> width_height;

	public int getCommentCount() {
		return commentCount;
	}

	public ArrayList<CommentBean> getCommentList() {
		return commentList;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public int getIsPraised() {
		return isPraised;
	}

	public String getNickname() {
		return nickname;
	}

	public long getOccurTime() {
		return occurTime;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public ArrayList<SimpleUser> getPraiseList() {
		return praiseList;
	}

	public String getProductName() {
		return productName;
	}

	public String getUrl() {
		return url;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public String getUserId() {
		return userId;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public int getUserSex() {
		return userSex;
	}

	public ArrayList<String> getWidth_height() {
		return width_height;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setCommentList(ArrayList<CommentBean> commentList) {
		this.commentList = commentList;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOccurTime(long occurTime) {
		this.occurTime = occurTime;
	}

	public void setPicList(ArrayList<String> picList) {
		this.picList = picList;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setPraiseList(ArrayList<SimpleUser> praiseList) {
		this.praiseList = praiseList;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public void setWidth_height(ArrayList<String> width_height) {
		this.width_height = width_height;
	}

}
