/*
 * Serializable applicant entry parsed by Gson. view_time is read into auditionTime, gender into
 * sex, photoUrl into head and user_id into userId.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserChanceApplyedBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id, nickname, apply_msg;
	@SerializedName("user_id")
	public String userId;
	@SerializedName("view_time")
	public long auditionTime;
	public int permission;
	@SerializedName("photoUrl")
	public String head;
	@SerializedName("gender")
	public int sex;

}
