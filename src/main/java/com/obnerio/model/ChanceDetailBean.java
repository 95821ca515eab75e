/*
 * Serializable detail record that inherits statusCode and msg from BaseBean, so one object carries
 * both the response status and the detail fields, along with a nested list of viewer entries.
 */
package com.obnerio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChanceDetailBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id, job_start, job_end, user_id, baoming_end_time;
	public int sex, is_follow, status;
	public String title, content, cate_name, region_name, u_cate_name;
	public String nickname, userlabel, photoUrl, url, pic;
	public ArrayList<ViewUser> view_user;

	/**
	 * ViewUser is a non-static inner class, so each instance is bound to an enclosing
	 * ChanceDetailBean.
	 */
	public class ViewUser implements Serializable {
		private static final long serialVersionUID = 1L;
		public String photoUrl;
		public long user_id;
		public long view_time;

	}
}
