/*
 * Drives a paged list made of a SwipeRefreshLayout and a load-more ListView. onCreateView builds
 * the views, wires both gestures to refresh and loads the first page at once. Each refresh asks
 * the subclass for a URL, fetches it with caching off and hands the body to parseResponse; a null
 * result counts as a failure. pageIndex is shared state that the subclass moves in getRequestUrl
 * and that onPageFailed steps back after a failed load-more. An optional CallBack supplies a
 * header, receives item clicks and gets each loaded page.
 */
package com.obnerio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 分页列表：下拉刷新从第1页重新加载，滑到底部加载下一页，不足PAGE_SIZE条的页结束分页。
 * 子类在getRequestUrl里设置pageIndex，在parseResponse里返回本页的ArrayList（失败返回null）。
 */
public abstract class BaseListFrag extends BaseFragment {
	/**
	 * Rows per page the subclass should request; it is also the threshold that decides whether
	 * more pages may exist.
	 */
	protected static final int PAGE_SIZE = 15;
	protected int pageIndex = 1;
	protected Activity activity;
	/**
	 * The adapter is built over this very list, so refresh edits it in place and then notifies.
	 */
	ArrayList<Object> dataList = new ArrayList<Object>();
	public BaseAdapter adapter;
	private CallBack callBack;
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private View emptyView;

	public interface CallBack {
		View getHeaderView();

		/** position是ListView的原始位置，未减去header */
		void onItemClick(AdapterView<?> parent, View view, int position, long id);

		void onDataLoaded(ArrayList<Object> data);
	}

	/**
	 * Must return a layout that contains discovery_refresh and discovery_list, which onCreateView
	 * looks up and casts.
	 */
	public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public abstract String getRequestUrl(boolean isOperateRefresh);

	public abstract Object parseResponse(String response);

	public abstract BaseAdapter createAdapter(ArrayList<Object> mDatas);

	public abstract String getListTag();

	public String getEmptyButtonText() {
		return null;
	}

	public String getEmptyTip() {
		return null;
	}

	public void onEmptyButtonClick(View view) {
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = createContentView(inflater, container, savedInstanceState);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.discovery_refresh);
		listView = (LoadMoreListView) v.findViewById(R.id.discovery_list);
		// setCallBack has to be called before the view is created, or no header is added.
		if (callBack != null) {
			View header = callBack.getHeaderView();
			if (header != null) {
				listView.addHeaderView(header);
			}
		}
		adapter = createAdapter(dataList);
		listView.setAdapter(adapter);
		listView.setRefreshLayout(refreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh(true);
			}
		});
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				refresh(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 底部"加载更多"行不是数据行
				if (callBack != null && position < listView.getHeaderViewsCount() + dataList.size()) {
					callBack.onItemClick(parent, view, position, id);
				}
			}
		});
		// The first load starts here. The success handler checks emptyView for null, because it is
		// built only below and only when getEmptyTip is non-null.
		refresh(true);
		if (getEmptyTip() == null) {
			return v;
		}
		// 空列表时显示提示和按钮
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(v);
		emptyView = inflater.inflate(R.layout.list_empty, frame, false);
		((TextView) emptyView.findViewById(R.id.list_empty_tip)).setText(getEmptyTip());
		Button button = (Button) emptyView.findViewById(R.id.list_empty_btn);
		button.setText(getEmptyButtonText());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onEmptyButtonClick(view);
			}
		});
		emptyView.setVisibility(View.GONE);
		frame.addView(emptyView);
		return frame;
	}

	/**
	 * true：重新加载第1页并替换列表；false：加载下一页并追加
	 */
	public void refresh(final boolean isOperateRefresh) {
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of zero makes each refresh or page load go to the network instead of
		// reusing a cached body.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, getRequestUrl(isOperateRefresh), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtil.showToast(msg);
				onPageFailed(isOperateRefresh);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The cast is unchecked: parseResponse must return an ArrayList or null, and any
				// other type fails here with a ClassCastException.
				ArrayList<Object> page = (ArrayList<Object>) parseResponse(responseInfo.result);
				if (page == null) {
					onPageFailed(isOperateRefresh);
					return;
				}
				if (isOperateRefresh) {
					dataList.clear();
					refreshLayout.setRefreshing(false);
				}
				dataList.addAll(page);
				listView.finishLoading();
				// Example: with PAGE_SIZE 15, a page of 15 rows keeps load-more on and a page of 7
				// turns it off.
				listView.setCanLoadMore(page.size() >= PAGE_SIZE);
				adapter.notifyDataSetChanged();
				if (emptyView != null) {
					emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
				}
				if (callBack != null) {
					// Receives only this page's rows, not the whole list.
					callBack.onDataLoaded(page);
				}
			}
		});
	}

	/**
	 * Stops both loading indicators whichever load failed, so the list can be pulled or scrolled
	 * again; dataList is left unchanged.
	 */
	private void onPageFailed(boolean isOperateRefresh) {
		// 加载更多失败时退回页码，下次重试同一页
		if (!isOperateRefresh) {
			pageIndex--;
		}
		refreshLayout.setRefreshing(false);
		listView.finishLoading();
	}
}
