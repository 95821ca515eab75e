/*
 * Captures the generic type ArrayList of UserApplyedBean so Gson can decode a JSON array into that
 * list.
 */
package com.obnerio.fragments;

import com.google.gson.reflect.TypeToken;
import com.obnerio.model.UserApplyedBean;

import java.util.ArrayList;

class UserApplyedListFrag$1 extends TypeToken<ArrayList<UserApplyedBean>> {
	final UserApplyedListFrag fragment;

	UserApplyedListFrag$1(UserApplyedListFrag fragment) {
		this.fragment = fragment;
	}
}
