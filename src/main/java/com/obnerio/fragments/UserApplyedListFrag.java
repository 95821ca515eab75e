/*
 * Lists the current session's application records, one page at a time. getRequestUrl picks the
 * page and builds the applyList request with the session ticket, parseResponse decodes the JSON
 * array into beans, and createAdapter wraps the list in a UserApplyedAdapter.
 */
package com.obnerio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnerio.R;
import com.obnerio.adapter.UserApplyedAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.UserApplyedBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class UserApplyedListFrag extends BaseListFrag {

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_discovery, null);
	}

	@Override
	public String getRequestUrl(boolean isOperateRefresh) {
		// A refresh restarts at page 1; any other call moves one page on, so each call changes
		// pageIndex before the URL uses it.
		if (isOperateRefresh) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		return Config.baseUrl + "/soaapi/v1/soap/club.php?act=applyList&token=" + StateUtil.getTicket() + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
	}

	@Override
	public Object parseResponse(String response) {
		RequestInterceptor.handleResponse(activity, response);
		ArrayList<UserApplyedBean> result = null;
		try {
			result = JSONUtil.gson.fromJson(response, new UserApplyedListFrag$1(this).getType());
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public BaseAdapter createAdapter(ArrayList<Object> mDatas) {
		return new UserApplyedAdapter(activity, mDatas);
	}

	@Override
	public String getListTag() {
		return "申请记录" + StateUtil.getLoginUid();
	}
}
