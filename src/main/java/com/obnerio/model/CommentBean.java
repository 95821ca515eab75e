/*
 * Serializable comment record filled by Gson. SerializedName maps the JSON keys uid, photoUrl,
 * nickname, to_uid, to_nickname and add_time onto the from-user fields, the to-user fields and
 * date. id, content and parentId match keys of the same name. The getters and setters read and
 * write the fields directly, with no checks.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("uid")
	private String fromUserId;
	@SerializedName("photoUrl")
	private String fromUserHead;
	@SerializedName("nickname")
	private String fromUserNickname;
	/**
	 * When the JSON lacks to_uid or to_nickname, Gson leaves these fields at their default of
	 * null, so callers must handle null.
	 */
	@SerializedName("to_uid")
	private String toUserId;
	@SerializedName("to_nickname")
	private String toUserNickname;
	/**
	 * add_time is read into a long without conversion, so its unit is whatever the server sends.
	 */
	@SerializedName("add_time")
	private long date;
	private String id;
	private String content;
	private String parentId;

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public String getFromUserHead() {
		return fromUserHead;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserNickname() {
		return fromUserNickname;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToUserNickname() {
		return toUserNickname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setFromUserHead(String fromUserHead) {
		this.fromUserHead = fromUserHead;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserNickname(String fromUserNickname) {
		this.fromUserNickname = fromUserNickname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setToUserNickname(String toUserNickname) {
		this.toUserNickname = toUserNickname;
	}

}
