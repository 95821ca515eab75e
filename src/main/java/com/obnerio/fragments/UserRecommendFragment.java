/*
 * Pages through recommended users with the recommendList request. The response is a bare JSON
 * array, decoded into recommendedUsers and also returned as the page result; it is shown with the
 * follow-list adapter in mode 2, under one fixed list tag.
 */
package com.obnerio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnerio.R;
import com.obnerio.adapter.UserFollowAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.UserFollowBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class UserRecommendFragment extends BaseListFrag {

	public ArrayList<UserFollowBean> recommendedUsers;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_discovery, null);
	}

	@Override
	public String getRequestUrl(boolean isOperateRefresh) {
		if (isOperateRefresh) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		return Config.baseUrl + "/soaapi/v1/soap/club.php?act=recommendList&token=" + StateUtil.getTicket() + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
	}

	@Override
	public Object parseResponse(String response) {
		RequestInterceptor.handleResponse(activity, response);
		ArrayList<UserFollowBean> result = null;
		try {
			// recommendedUsers holds only the latest page, and a decode failure leaves it at its
			// previous value while null is returned.
			recommendedUsers = JSONUtil.gson.fromJson(response, new UserRecommendFragment$1(this).getType());
			result = recommendedUsers;
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public BaseAdapter createAdapter(ArrayList<Object> mDatas) {
		return new UserFollowAdapter(activity, mDatas, 2);
	}

	@Override
	public String getListTag() {
		return "用户推荐列表";
	}
}
