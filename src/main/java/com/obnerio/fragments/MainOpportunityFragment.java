package com.obnerio.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.CityListActivity;
import com.obnerio.adapter.MainOppAdapter;
import com.obnerio.custom.CatePopupWindow;
import com.obnerio.custom.CityPopuoWindow;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.CateBean;
import com.obnerio.model.CityBean;
import com.obnerio.model.OppNewsBean;
import com.obnerio.model.OppResult;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

public class MainOpportunityFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
TextView positionText, cateText, smartText;
SwipeRefreshLayout refreshLayout;
LoadMoreListView listView;
int cateId = 0;
private View bottomView;
private ArrayList<CityBean> cities = new ArrayList<CityBean>();
ArrayList<OppNewsBean> oppList = new ArrayList<OppNewsBean>();
private int pageIndex = 0;
int regionId = 0;
MainOppAdapter adapter;
private LinearLayout topLayout,hideLayout;
private String latLon = "";
int sortType=0;// 3：时间优先

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_main_opportunity,
			container, false);
	initViews(view);
	bindListeners();
	if (NetCheckUtil.isNetworkAvailable()) {
		loadData(true);
	}
	return view;
}

private void bindListeners() {
	bottomView.setOnClickListener(this);
	listView.setOnItemClickListener(this);
	listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			loadData(false);
		}
	});
	refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			loadData(true);

		}
	});

}

private void initViews(View view) {
	topLayout = (LinearLayout) view.findViewById(R.id.top_select);
	hideLayout = (LinearLayout) view.findViewById(R.id.hide_linear);
	hideLayout.setVisibility(View.GONE);
	bottomView = view.findViewById(R.id.opp_bottom_view);
	refreshLayout = (SwipeRefreshLayout) view
			.findViewById(R.id.fragment_main_message_opportunity_container);
	listView = (LoadMoreListView) view.findViewById(R.id.opportunity_list);
	listView.setRefreshLayout(refreshLayout);
	cateText = (TextView) view.findViewById(R.id.opp_all);
	positionText = (TextView) view.findViewById(R.id.opp_position);
	smartText = (TextView) view.findViewById(R.id.opp_smart);
	view.findViewById(R.id.opp_smart_ll).setOnClickListener(this);
	view.findViewById(R.id.opp_position_ll).setOnClickListener(this);
	view.findViewById(R.id.opp_all_ll).setOnClickListener(this);
}

private void loadData(final boolean refresh) {
	if (refresh) {
		pageIndex = 1;

	} else {
		pageIndex += 1;
	}

	String url = Config.baseUrl + "/soaapi/v1/soap/base.php?act=ChanceList&token="
			+ StateUtil.getTicket() + "&pageSize=20&pageIndex=" + pageIndex
			+ "&cate_id=" + cateId + "&region_id=" + regionId
			+ "&type="+sortType+"&latLon=" + latLon;
	Log.i("MainOpoortunity", url);
	HttpUtils utils = new HttpUtils();
	utils.configCurrentHttpCacheExpiry(0L);
	utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.showToast(R.string.net_error);
			if (!refresh) {
				pageIndex -= 1;
			}
			refreshLayout.setRefreshing(false);
			listView.finishLoading();
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			if (!RequestInterceptor.isJson(info.result)) {
				ToastUtil.showToast("数据错误");
				return;
			}
			RequestInterceptor.handleResponse(getActivity(), info.result);

			OppResult result = JSONUtil.gson.fromJson(info.result, OppResult.class);
			if (refresh) {
				oppList.clear();
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
			}
			
			if (result.chance_list != null) {

				oppList.addAll(result.chance_list);

				if (result.chance_list.size() < 20) {
					listView.setCanLoadMore(false);
				} else {
					listView.setCanLoadMore(true);
				}
				if (adapter == null) {
					adapter = new MainOppAdapter(oppList, getActivity());
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				listView.finishLoading();

			} else {
				ToastUtil.showToast("该地区暂无数据！");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.setCanLoadMore(false);
				listView.finishLoading();
			}
		}
	});

}

@Override
public void onRefresh() {

}

@Override
public void onClick(View v) {
	refreshLayout.setEnabled(false);
	switch (v.getId()) {
	case R.id.opp_all_ll:
		if (NetCheckUtil.isNetworkAvailable()) {
			showCateWindow();
		} else {
			ToastUtil.showToast("网络未连接！");
		}
		break;
	case R.id.opp_position_ll:
		if (NetCheckUtil.isNetworkAvailable()) {
			showCityWindow();
		} else {
			ToastUtil.showToast("网络未连接！");
		}
		break;
	case R.id.opp_smart_ll:
		if (NetCheckUtil.isNetworkAvailable()) {
			showSmartWindow();
		} else {
			ToastUtil.showToast("网络未连接！");
		}
		break;
	default:
		break;
	}

}

private void showCateWindow() {
	CatePopupWindow window = new CatePopupWindow(getActivity(), 0);
	window.showAsDropDown(topLayout, 0, 0);
	window.setOnCateItemClickListener(new CatePopupWindow.OnCateItemClickListener() {

		@Override
		public void onCateSelected(CateBean cateBean) {
			cateText.setText(cateBean.cate_name);
			cateId = cateBean.cate_id;
			loadData(true);
		}
	});

}

private void showCityWindow() {
	if (TextUtils.isEmpty(StateUtil.getUserAddress())) {
		new AlertDialog.Builder(getActivity())
				.setMessage("无法获取到当前位置，请手动选择！")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivityForResult(new Intent(
										getActivity(), CityListActivity.class),
										444);
								dialog.dismiss();
							}
						})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	} else {
		CityPopuoWindow window = new CityPopuoWindow(getActivity(), 0);
		window.showAsDropDown(topLayout, 0, 0);
		window.setOnCityItemClickListener(new CityPopuoWindow.OnCityItemClickListener() {

			@Override
			public void onCitySelected(CityBean cityBean) {
				if (cityBean.type == -1) {
					positionText.setText("地理位置");
					regionId = 0;
				} else {
					positionText.setText(cityBean.region_name);
					regionId = cityBean.region_id;
				}
				loadData(true);

			}
		});
	}
}

private void showSmartWindow() {
	View view = View.inflate(getActivity(), R.layout.dialog_chance_smart,null);
	TextView newText = (TextView) view.findViewById(R.id.chance_smart_new);
	TextView timeText = (TextView) view.findViewById(R.id.chance_smart_time);
	final PopupWindow window = new PopupWindow(getActivity());
	window.setContentView(view);
	window.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.alterdialog_tran_gray));
	window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	window.setFocusable(true);
	window.setOutsideTouchable(true);
	newText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			window.dismiss();
			sortType = 0;
			smartText.setText("智能排序");
			loadData(true);
		}
	});
	
	timeText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			window.dismiss();
			sortType = 3;
			smartText.setText("时间优先");
			loadData(true);
		}
	});
	window.showAsDropDown(topLayout, 0, 0);
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	if (oppList == null || oppList.size() < position + 1) {
		return;
	}
	Intent intent = new Intent(getActivity(), ChanceDetailActivity.class);
	intent.putExtra("chancebean", oppList.get(position));
	startActivity(intent);
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// CityListActivity(444) 手动选择的城市
	if (requestCode == 444 && resultCode == android.app.Activity.RESULT_OK && data != null) {
		CityBean city = (CityBean) data.getSerializableExtra("city");
		positionText.setText(city.region_name);
		regionId = city.region_id;
		loadData(true);
	}
}

}
