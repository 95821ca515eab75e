/*
 * Serializable user profile that Gson fills, with SerializedName mapping server keys onto the Java
 * field names. A field can be renamed safely, but changing an annotation value changes which JSON
 * key is read. The class holds id and token, profile values, contact fields, and follow and
 * dynamic counters.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("user_id")
	public String id;
	@SerializedName("user_token")
	public String token;
	@SerializedName("nickname")
	public String nickName;
	@SerializedName("gender")
	public int sex;
	@SerializedName("real_name")
	public String relaName;
	@SerializedName("shengao")
	public int height;
	@SerializedName("xiongwei")
	public int wei1;
	@SerializedName("yaowei")
	public int wei2;
	@SerializedName("tunwei")
	public int wei3;
	@SerializedName("tizhong")
	public int weight;
	@SerializedName("techang")
	public String tag;
	@SerializedName("im_qq")
	public String qq;
	@SerializedName("cate_id")
	public String jobType;
	@SerializedName("cate_name")
	public String jobName;
	@SerializedName("serve_type")
	public int type;
	public String userlabel;
	@SerializedName("phone_mob")
	public String phoneNum;
	public String photoUrl;
	public int age;
	public long birthday;
	public int permission;
	public String yyghid;
	/**
	 * is_chat starts at 1. The class has an implicit no-argument constructor, so Gson runs this
	 * initializer and keeps 1 when the key is absent.
	 */
	public int is_chat = 1;
	@SerializedName("guanzhu_num")
	public int followNum;
	@SerializedName("fensi_num")
	public int fansNum;
	/**
	 * discoveryNum and projectNum read two different keys, prject_num and project_num, so each is
	 * filled independently.
	 */
	@SerializedName("prject_num")
	public int discoveryNum;
	@SerializedName("project_num")
	public int projectNum;
	@SerializedName("dynamic_num")
	public int dynamicNum;
	@SerializedName("is_fans")
	public int isFollowed;
	public String erweimaUrl;
}
