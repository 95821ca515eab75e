/*
 * Serializable entry parsed by Gson. baoming_end_time, apply_num and job_start fill signUpEndTime,
 * num and workStartTime; the other fields keep their JSON names.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserChanceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id, title;
	public long create_time;
	@SerializedName("baoming_end_time")
	public long signUpEndTime;
	@SerializedName("apply_num")
	public int num;
	@SerializedName("job_start")
	public long workStartTime;
	public int over;
}
