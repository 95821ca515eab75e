/*
 * Pages through the post feed via BaseListFrag, parsing each page with
 * UserDiscoveryFragment.DiscoveryResult and showing it through MainDiscoveryAdapter. A broadcast
 * on followAction reloads from page one; its receiver lives from onCreate to onDestroy. When the
 * post detail screen returns, onActivityResult patches or removes the matching row in place.
 */
package com.obnerio.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnerio.R;
import com.obnerio.adapter.MainDiscoveryAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.DiscoveryBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

/**
 * 发现页的动态列表（所有用户的动态，最新在前）
 */
public class MainDiscoveryFragment extends BaseListFrag {

	/**
	 * Action string that triggers a full reload; senders must broadcast exactly this value.
	 */
	public static String followAction = "user_follow_action";

	private BroadcastReceiver followReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(followReceiver, new IntentFilter(followAction));
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_discovery, null);
	}

	@Override
	public String getRequestUrl(boolean isOperateRefresh) {
		// A refresh resets pageIndex to 1 and a load-more moves it forward. BaseListFrag steps it
		// back if that page fails, so a retry asks for the same page. Example: after pages 1 and
		// 2, a failed load of page 3 returns pageIndex to 2, and the next load-more requests 3
		// again.
		if (isOperateRefresh) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		return Config.baseUrl + "/soaapi/v1/soap/user.php?act=projectList&type=1&token=" + StateUtil.getTicket() + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
	}

	@Override
	public Object parseResponse(String response) {
		try {
			// Any parse error becomes null, which BaseListFrag treats as a failed load.
			return JSONUtil.gson.fromJson(response, UserDiscoveryFragment.DiscoveryResult.class).projects;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public BaseAdapter createAdapter(ArrayList<Object> mDatas) {
		return new MainDiscoveryAdapter(activity, mDatas, 1);
	}

	@Override
	public String getListTag() {
		return null;
	}

	// 动态详情页返回(15)：同步评论数、赞，或移除已删除的动态
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 15 && resultCode == Activity.RESULT_OK && data != null) {
			int position = data.getIntExtra("position", -1);
			// Both the position and the id must match before the row is touched, so a list
			// reloaded in the meantime is not patched at the wrong row.
			if (position >= 0 && dataList != null && position < dataList.size()) {
				DiscoveryBean bean = (DiscoveryBean) dataList.get(position);
				if (bean.getId().equals(data.getStringExtra("id"))) {
					if (data.hasExtra("delete")) {
						dataList.remove(position);
					} else {
						// Each value falls back to the row's current one when the extra is absent.
						bean.setCommentCount(data.getIntExtra("commentCount", bean.getCommentCount()));
						bean.setPraiseCount(data.getIntExtra("praiseCount", bean.getPraiseCount()));
						bean.setIsPraised(data.getIntExtra("isPraised", bean.getIsPraised()));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(followReceiver);
		super.onDestroy();
	}
}
