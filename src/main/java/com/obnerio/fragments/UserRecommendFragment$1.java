/*
 * Captures ArrayList of UserFollowBean as a Gson type so the recommendation array decodes straight
 * into that list.
 */
package com.obnerio.fragments;

import com.google.gson.reflect.TypeToken;
import com.obnerio.model.UserFollowBean;

import java.util.ArrayList;

class UserRecommendFragment$1 extends TypeToken<ArrayList<UserFollowBean>> {
	final UserRecommendFragment fragment;

	UserRecommendFragment$1(UserRecommendFragment fragment) {
		this.fragment = fragment;
	}
}
