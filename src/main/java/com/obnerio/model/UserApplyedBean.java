/*
 * Serializable apply-list entry parsed by Gson. SerializedName maps photoUrl, user_id and
 * chance_id, along with several time and read keys, onto renamed fields.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserApplyedBean implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("photoUrl")
	public String head;
	public String nickname;
	@SerializedName("user_id")
	public String uid;
	/**
	 * The JSON key chance_id is stored in id, so id here is not the user id; the user id comes
	 * from user_id into uid.
	 */
	@SerializedName("chance_id")
	public String id;
	public String title;
	@SerializedName("apply_time")
	public long date;
	@SerializedName("invite_time")
	public long inviteTime;
	@SerializedName("see_time")
	public long seeTime;
	@SerializedName("is_read")
	public int isRead;
	@SerializedName("create_time")
	public long jobCreateTime;
	@SerializedName("job_start")
	public long workStartTime;
	public int permission;
	public int status;
}
