/*
 * Pages through the chances published under the current session. createContentView installs the
 * item-click callback before returning the layout, getRequestUrl builds the UChanceList request
 * for the first or next page, and parseResponse turns the JSON array into beans, giving null when
 * decoding throws. When the list is empty it supplies a tip, a button label and a button that
 * opens the publish-chance popup.
 */
package com.obnerio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnerio.R;
import com.obnerio.adapter.UserChanceAdapter;
import com.obnerio.custom.SelectPopupWindow;
import com.obnerio.global.Config;
import com.obnerio.model.UserChanceBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class UserChanceListFrag extends BaseListFrag {

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setCallBack(new UserChanceListFrag$1(this));
		return inflater.inflate(R.layout.fragment_main_discovery, null);
	}

	@Override
	public String getRequestUrl(boolean isOperateRefresh) {
		// Refresh resets to page 1; load-more increments first, so after pages 1 and 2 the next
		// call asks for page 3.
		if (isOperateRefresh) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		return Config.baseUrl + "/soaapi/v1/soap/club.php?act=UChanceList&token=" + StateUtil.getTicket() + "&pageIndex=" + String.valueOf(pageIndex) + "&pageSize=" + PAGE_SIZE;
	}

	@Override
	public Object parseResponse(String response) {
		RequestInterceptor.handleResponse(activity, response);
		ArrayList<UserChanceBean> result = null;
		try {
			result = JSONUtil.gson.fromJson(response, new UserChanceListFrag$2(this).getType());
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public BaseAdapter createAdapter(ArrayList<Object> mDatas) {
		return new UserChanceAdapter(activity, mDatas);
	}

	@Override
	public String getListTag() {
		return "发布的机会" + StateUtil.getLoginUid();
	}

	@Override
	public String getEmptyButtonText() {
		return getString(R.string.user_chance_empty_btn);
	}

	@Override
	public String getEmptyTip() {
		return getString(R.string.user_chance_empty_tip);
	}

	@Override
	public void onEmptyButtonClick(View view) {
		SelectPopupWindow.openPublishChance(activity);
	}
}
