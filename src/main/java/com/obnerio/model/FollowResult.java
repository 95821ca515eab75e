/*
 * Holder that pairs a count with a list of UserFollowBean entries.
 */
package com.obnerio.model;

import java.util.ArrayList;

public class FollowResult {
	public int count;
	public ArrayList<UserFollowBean> userList;
}
