/*
 * Lists the applications (ResumeBean rows) for the session ticket, 20 per page, filtered by the
 * top tabs. loadResumes(true) starts again at page 1 and replaces the list. loadResumes(false)
 * appends the next page when the LoadMoreListView asks for more. A tab change, a swipe refresh and
 * result 10 from the detail screen all trigger a refresh. The `resumes` list is shared by the
 * adapter, the item click handler and the loader.
 */
package com.obnerio.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.ResumeBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;
import com.obnerio.utils.ViewHolderUtil;

import java.util.ArrayList;

public class ResumeListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	ArrayList<ResumeBean> resumes;
	LoadMoreListView resumeList;
	SwipeRefreshLayout refreshLayout;
	RadioGroup topRadioGroup;
	/**
	 * Local tab ids. loadResumes maps them to the server status values 0, 30 and 40.
	 */
	private final int tabAll = 1;
	private final int tabInvited = 2;
	private final int tabUnsuitable = 3;
	private int currentFilter = tabAll;
	ResumeAdapter adapter = null;
	private boolean initialized = true;
	/**
	 * One-based index of the last requested page.
	 */
	private int pageIndex = 1;

	private void loadResumes(final boolean refresh) {
		final ProgressDialog progressDialog;
		if (refresh) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中···");
			progressDialog.show();
		}else
			progressDialog=null;
		// The page index moves before the request. For example, after pages 1 and 2 a load-more
		// asks for page 3, and a failure steps back to 2.
		if (refresh) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		// map the selected tab to the server's status filter
		int status = 0;
		switch (currentFilter) {
		case tabAll:
			status = 0;
			break;
		case tabInvited:
			status = 30;
			break;
		case tabUnsuitable:
			status = 40;
			break;
		}
		// pageSize=20 must match the 20 tested in onSuccess, which decides when there are no more
		// pages.
		String url = Config.baseUrl
				+ "/soaapi/v1/soap/club.php?act=resumeList&token="
				+ StateUtil.getTicket() + "&status=" + status + "&pageSize=20"
				+ "&pageIndex=" + pageIndex;
		Log.i("ResumeListActivity", url);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				ToastUtil.showToast(msg);
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
				// A failed load-more steps back, so the next scroll asks for the same page again.
				if (!refresh)
					pageIndex--;
				// Load-more is reset on failure too, so the list can ask again on the next scroll.
				resumeList.finishLoading();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				RequestInterceptor.handleResponse(ResumeListActivity.this,
						responseInfo.result);
				// A parse error goes to onFailure with its own message. That dismisses the dialog
				// and, for load-more, undoes the page step.
				try {
					ArrayList<ResumeBean> resArrayList = JSONUtil.gson
							.fromJson(
									responseInfo.result,
									new TypeToken<ArrayList<ResumeBean>>() {
									}.getType());
					// An empty or "null" body gives no list and fails like a body that is not one.
					if (resArrayList == null)
						throw new JsonSyntaxException("no resume list");
					if (refreshLayout.isRefreshing())
						refreshLayout.setRefreshing(false);
					if (refresh) {
						// A refresh turns load-more back on, since an earlier short page may have
						// turned it off. It then scrolls to the top of the new list.
						resumeList.setCanLoadMore(true);
						resumes.clear();
						resumes.addAll(resArrayList);
						adapter.notifyDataSetChanged();
						resumeList.setSelection(0);
						// progressDialog is non-null here because refresh is true, the same case
						// in which it was created.
						progressDialog.dismiss();
					} else {
						resumes.addAll(resArrayList);
						resumeList.finishLoading();
						// A short page marks the end, e.g. 7 items. A full last page of 20 leaves
						// load-more on, and the next call gets an empty list, which is also under
						// 20.
						if (resArrayList.size() < 20) {
							resumeList.setCanLoadMore(false);
						}
						adapter.notifyDataSetChanged();
					}
					// Reenables the tab group that onCreate disabled before the first load.
					topRadioGroup.setEnabled(true);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					onFailure(null, "加载数据失败！");
				}

			}
		});
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		resumeList = (LoadMoreListView) findViewById(R.id.resume_list);
		resumeList.setRefreshLayout(refreshLayout);
		topRadioGroup = (RadioGroup) findViewById(R.id.top_rg);
		topRadioGroup.setOnCheckedChangeListener(this);
		adapter = new ResumeAdapter();
		findViewById(R.id.resume_list_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		resumeList.setAdapter(adapter);
		resumeList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadResumes(false);
			}
		});
		resumeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond resumes.size() are ignored, so only data rows open the
				// detail screen.
				if (position < resumes.size()) {
					Intent intent = new Intent(ResumeListActivity.this,
							UserResumeAty.class);
					intent.putExtra("type", 2);
					intent.putExtra("userId",
							resumes.get(position).user_id + "");
					intent.putExtra("id", resumes.get(position).apply_id + "");
					intent.putExtra("applyStatus",
							resumes.get(position).applyStatus);
					// Request code 1 pairs with onActivityResult, which reloads only when the
					// detail screen returns 10.
					startActivityForResult(intent, 1);
				}
			}
		});
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadResumes(true);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == 10)
				loadResumes(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.i("ResumeListActivity", "checkChanged");
		switch (checkedId) {
		case R.id.rb1:
			currentFilter = tabAll;
			loadResumes(true);
			break;
		case R.id.rb2:
			currentFilter = tabInvited;
			loadResumes(true);
			break;
		case R.id.rb3:
			currentFilter = tabUnsuitable;
			loadResumes(true);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resume_list);
		// The list must exist before initViews sets the adapter, because getCount reads it.
		resumes = new ArrayList<ResumeBean>();
		initViews();
		// A missing network only shows a toast. The first load is still attempted and reports its
		// own failure.
		if (!NetCheckUtil.isNetworkAvailable()) {
			ToastUtil.showToast("无法连接网络！");
		}
		topRadioGroup.setEnabled(false);
		loadResumes(true);
	}

	/**
	 * Reads the activity's `resumes` list directly, so callers must call notifyDataSetChanged
	 * after changing it. One BitmapUtils serves every row.
	 */
	class ResumeAdapter extends BaseAdapter {
		private BitmapUtils bitmapUtils;

		public ResumeAdapter() {
			bitmapUtils = new BitmapUtils(ResumeListActivity.this);
		}

		@Override
		public int getCount() {
			return resumes.size();
		}

		@Override
		public Object getItem(int position) {
			return resumes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled row is passed in.
			if (convertView == null)
				convertView = View.inflate(ResumeListActivity.this,
						R.layout.adapter_resume_list, null);
			ImageView iv = (ImageView) ViewHolderUtil.findViewCached(convertView,
					R.id.resume_list_invite_img);
			TextView nickname = (TextView) ViewHolderUtil.findViewCached(convertView,
					R.id.resume_list_invite_nickname);
			TextView workTimeView = (TextView) ViewHolderUtil.findViewCached(convertView,
					R.id.resume_list_work_time);
			TextView title = (TextView) ViewHolderUtil.findViewCached(convertView,
					R.id.resume_list_invite_content);
			TextView content = (TextView) ViewHolderUtil.findViewCached(convertView,
					R.id.applicant_content);
			final TextView address = (TextView) ViewHolderUtil.findViewCached(convertView,
					R.id.content2);
			ResumeBean bean = resumes.get(position);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// Avatars are decoded at no more than 120x120. A failed load shows the icon_cat
			// drawable.
			config.setBitmapMaxSize(new BitmapSize(120, 120));
			config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_cat));
			bitmapUtils.display(iv, bean.photoUrl, config);
			nickname.setText(bean.nickname);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ResumeListActivity.this,
							UserHomeActivity.class);
					intent.putExtra("userId", bean.user_id + "");
					startActivity(intent);
				}
			});
			workTimeView.setText(DateTimeUtil.formatTime(bean.apply_time));
			title.setText(bean.title);
			// Both branches set the address visibility and the content text because rows are
			// reused, so a row must not keep state from another tab. The invited tab shows
			// interview time and place; the other tabs show the apply message.
			if (currentFilter == tabInvited) {
				address.setVisibility(View.VISIBLE);
				content.setText("面试时间："
						+ (DateTimeUtil.formatDateTime(bean.invite_time)));
				address.setText("地点："+bean.address);
			} else {
				address.setVisibility(View.GONE);
				workTimeView.setText(DateTimeUtil.formatTime(bean.apply_time));
				content.setText(bean.apply_msg);
			}

			return convertView;
		}

	}
}
