/*
 * Serializable holder of an apply status, a permission value, long ids and times, and text fields.
 */
package com.obnerio.model;

import java.io.Serializable;

public class ResumeBean implements Serializable {
	public int applyStatus;
	public long user_id, apply_time, invite_time, apply_id;
	public String photoUrl, title, address, nickname, apply_msg;
	public int permission;
}
