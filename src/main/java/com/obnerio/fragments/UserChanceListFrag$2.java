/*
 * Captures the type ArrayList of UserChanceBean for Gson, so a JSON array decodes into that list
 * type.
 */
package com.obnerio.fragments;

import com.google.gson.reflect.TypeToken;
import com.obnerio.model.UserChanceBean;

import java.util.ArrayList;

class UserChanceListFrag$2 extends TypeToken<ArrayList<UserChanceBean>> {
	final UserChanceListFrag fragment;

	UserChanceListFrag$2(UserChanceListFrag fragment) {
		this.fragment = fragment;
	}
}
