/*
 * List callback for the user's published chances: it adds no header, ignores loaded data, and on
 * an item tap opens ChanceDetailActivity with the tapped bean's id.
 */
package com.obnerio.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.model.UserChanceBean;

import java.util.ArrayList;

class UserChanceListFrag$1 implements BaseListFrag.CallBack {
	final UserChanceListFrag fragment;

	UserChanceListFrag$1(UserChanceListFrag fragment) {
		this.fragment = fragment;
	}

	@Override
	public View getHeaderView() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fragment.dataList != null) {
			Intent intent = new Intent(fragment.getActivity(), ChanceDetailActivity.class);
			// With no header view returned, the tapped position is used directly as the index into
			// dataList.
			intent.putExtra("id", ((UserChanceBean) fragment.dataList.get(position)).id);
			fragment.getActivity().startActivity(intent);
		}
	}

	@Override
	public void onDataLoaded(ArrayList<Object> inflaterDatas) {
	}
}
