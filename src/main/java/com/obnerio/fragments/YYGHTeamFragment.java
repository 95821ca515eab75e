/*
 * Shows a paged list of teams fetched from the club API, with pull-to-refresh and load-more at the
 * end of the list. Both gestures lead to loadTeams, which sets the page number, sends a GET
 * request and, on success, parses a JSON array into TeamBean objects. Parsed teams are added to
 * one shared list that a lazily created adapter displays, and a refresh clears that list first. A
 * single progress dialog is shown while a request runs and dismissed when it ends.
 */
package com.obnerio.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.adapter.YYGHTeamAdapter;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.TeamBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

public class YYGHTeamFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Starts at 0. A refresh resets it to 1 and each load-more adds 1 before sending, so the first
	 * load-more after a refresh asks for page 2.
	 */
	private int page = 0;
	SwipeRefreshLayout refreshLayout;
	LoadMoreListView listView;
	/**
	 * The adapter is given this same list, so clearing and appending here is what the list view
	 * shows after notifyDataSetChanged.
	 */
	ArrayList<TeamBean> teams = new ArrayList<>();
	YYGHTeamAdapter adapter;
	ProgressDialog progressDialog;

	private void initViews(View view) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.yygh_team_refresh);
		refreshLayout.setOnRefreshListener(this);

		listView = (LoadMoreListView) view.findViewById(R.id.yygh_team_list);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadTeams(false);
			}
		});
	}

	private void loadTeams(final boolean refresh) {
		if (refresh) {
			page = 1;
		} else {
			page = page + 1;
		}

		RequestParams rp = new RequestParams();
		rp.addBodyParameter("act", "teamList");
		rp.addBodyParameter("token", StateUtil.getTicket());
		rp.addBodyParameter("pageSize", "20");
		rp.addBodyParameter("pageIndex", String.valueOf(page));

		// Paging goes in the GET query string with 10 rows per page, the size the success check
		// below relies on.
		String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=teamList&token="
				+ StateUtil.getTicket() + "&pageSize=10&pageIndex=" + page;
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				ToastUtil.showToast(msg);
				// Ending the loading state lets the list fire load-more again.
				listView.finishLoading();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				RequestInterceptor.handleResponse(getActivity(), response.result);
				try {
					ArrayList<TeamBean> list = JSONUtil.gson
							.fromJson(
									response.result,
									new TypeToken<ArrayList<TeamBean>>() {
									}.getType());
					// A short page marks the end. If 7 rows come back, load-more is turned off,
					// while exactly 10 keeps it on, so a final full page costs one more request.
					if (list.size() < 10) {
						listView.setCanLoadMore(false);
					} else {
						listView.setCanLoadMore(true);
					}
					// Clearing happens only after parsing has succeeded, so a response that fails
					// to parse leaves the old teams on screen.
					if (refresh) {
						teams.clear();
					}
					teams.addAll(list);

					if (adapter == null) {
						adapter = new YYGHTeamAdapter(getActivity(), teams);
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					listView.finishLoading();

					if (refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				// One dialog is created on first use and reused for later requests.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("获取信息中...");
				}
				progressDialog.show();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_yygh_team, null);
		initViews(v);
		loadTeams(true);
		return v;
	}

	@Override
	public void onRefresh() {
		loadTeams(true);
	}

}
