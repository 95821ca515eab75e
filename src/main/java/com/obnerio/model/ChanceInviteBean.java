/*
 * Serializable invite entry; Gson fills sex from the JSON key gender and cateName from cate_name,
 * and fills the other fields by their own names.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChanceInviteBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nickname;
	public boolean isChecked;
	public long user_id;
	public int permission;
	public String photoUrl;
	@SerializedName("gender")
	public String sex;
	@SerializedName("cate_name")
	public String cateName;
	
}
