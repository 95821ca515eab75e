/*
 * Shows one topic: reads a BannerBean from the fragment arguments and fetches the topic's details
 * with a GET carrying the banner id and the current ticket. The result fills the title, the
 * description and a list of opportunities. The list is backed by chanceList, which the adapter
 * holds and the success callback refills before notifying. Tapping a row opens
 * ChanceDetailActivity with that row's OppNewsBean. Build the fragment through newInstance so the
 * "banner" argument exists before onCreateView runs.
 */
package com.obnerio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.adapter.MainOppAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.BannerBean;
import com.obnerio.model.BannerDetailBean;
import com.obnerio.model.OppNewsBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 专题页：标题、介绍和专题下的机会列表
 */
public class BannerThemeFragment extends Fragment implements AdapterView.OnItemClickListener {

	private BannerBean banner;
	private TextView titleText, desText;
	private ArrayList<OppNewsBean> chanceList = new ArrayList<OppNewsBean>();
	private MainOppAdapter adapter;

	/**
	 * The key "banner" must match the one read in onCreateView.
	 */
	public static BannerThemeFragment newInstance(BannerBean banner) {
		BannerThemeFragment f = new BannerThemeFragment();
		Bundle args = new Bundle();
		args.putSerializable("banner", banner);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		banner = (BannerBean) getArguments().getSerializable("banner");
		View view = inflater.inflate(R.layout.fragment_banner_theme, container, false);
		titleText = (TextView) view.findViewById(R.id.banner_theme_title);
		desText = (TextView) view.findViewById(R.id.banner_theme_des);
		ListView listView = (ListView) view.findViewById(R.id.banner_theme_list);
		adapter = new MainOppAdapter(chanceList, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Loading starts only after the text views and adapter exist, because the callback writes
		// into them.
		loadData();
		return view;
	}

	private void loadData() {
		String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=specialInfo&id=" + banner.id
				+ "&token=" + StateUtil.getTicket();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast("加载数据失败！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The raw body goes to RequestInterceptor before parsing. Any exception in parsing
				// or in the view updates is caught and only printed, which leaves the previous
				// contents on screen.
				RequestInterceptor.handleResponse(getActivity(), info.result);
				try {
					BannerDetailBean detail = JSONUtil.gson.fromJson(info.result, BannerDetailBean.class);
					titleText.setText(detail.title);
					desText.setText(detail.des);
					// Clearing first means a response without chance_list empties the list rather
					// than keeping stale rows.
					chanceList.clear();
					if (detail.chance_list != null) {
						chanceList.addAll(detail.chance_list);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ChanceDetailActivity.class);
		intent.putExtra("chancebean", chanceList.get(position));
		startActivity(intent);
	}
}
