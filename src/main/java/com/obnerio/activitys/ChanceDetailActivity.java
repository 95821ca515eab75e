/*
 * Fetches one opportunity's detail from the server, shows it in a ChanceDetailFragment and binds
 * the share and report actions to it. onCreate finds the views and creates bitmapUtils, then calls
 * requestDetail only when the network is up. requestDetail builds the chanceInfo URL from either a
 * "chancebean" OppNewsBean extra or an "id" string extra and sends an uncached GET. On a
 * statusCode of 1 it shows the message, deletes the matching local NewsBean row, returns the id
 * with RESULT_OK and closes. Any other code renders the fragment and wires the share button.
 * ownChance, computed from the response, later blocks reporting one's own opportunity, and
 * reloadDetail repeats the whole request.
 */
package com.obnerio.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.db.news.NewsDao;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.fragments.ChanceDetailFragment;
import com.obnerio.global.Config;
import com.obnerio.listener.OnBtnReportClickListener;
import com.obnerio.model.ChanceDetailBean;
import com.obnerio.model.NewsBean;
import com.obnerio.model.OppNewsBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.ShareUtils;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

public class ChanceDetailActivity extends BaseActivity {

	private LinearLayout chanceLeft;
	ImageView moreImage;

	/**
	 * Created in onCreate before the request is sent, and read later by the share click to find
	 * the cached picture.
	 */
	BitmapUtils bitmapUtils;
	
	/**
	 * Set to true when the loaded detail's user_id matches the logged-in uid; no shown code sets
	 * it back to false. The report callback reads it.
	 */
	boolean ownChance = false;

	/**
	 * 显示详情页面
	 */
	private void showDetailFragment(ChanceDetailBean detail) {

		FragmentManager manager;
		try {
			manager = getSupportFragmentManager();
			ChanceDetailFragment detailFragment = ChanceDetailFragment.newInstance(detail);
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.chance_frame_container, detailFragment);
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		chanceLeft = (LinearLayout) findViewById(R.id.chance_left);
		// 返回
		chanceLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		moreImage = (ImageView) findViewById(R.id.more_img);
	}

	/**
	 * Each call shows a new progress dialog, which is dismissed on a failed request or once a
	 * successful response is being parsed.
	 */
	private void requestDetail() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("加载中···");
		
		dialog.show();

		String url = "";
		// The "chancebean" extra wins when both extras exist. With it, the token is appended only
		// for a logged-in user; with "id", it is always appended.
		if (getIntent().hasExtra("chancebean")) {
			OppNewsBean news = (OppNewsBean) getIntent().getSerializableExtra("chancebean");
			url = Config.baseUrl + "/soaapi/v1/soap/base.php?act=chanceInfo&id="
					+ news.id;
			if (StateUtil.isLoggedIn())
				url += "&token=" + StateUtil.getTicket();
		} else if (getIntent().hasExtra("id")) {
			url = Config.baseUrl + "/soaapi/v1/soap/base.php?act=chanceInfo&id="
					+ getIntent().getStringExtra("id");
			url += "&token=" + StateUtil.getTicket();
		}
		
		// 日志中隐藏 token
		Log.i("ChanceDetailActivitystr", url.replaceAll("token=[^&]*", "token=***"));
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes every call hit the server, so a reload sees current data
		// rather than a cached GET response.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if(dialog!=null && dialog.isShowing())
						dialog.dismiss();
						ToastUtil.showToast(R.string.net_error);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						RequestInterceptor.handleResponse(ChanceDetailActivity.this,responseInfo.result);
						try {
							final ChanceDetailBean bean = JSONUtil.gson.fromJson(
									responseInfo.result, ChanceDetailBean.class);
							
							if(dialog!=null && dialog.isShowing())
							dialog.dismiss();
							
							// Code 1 takes the close path and code 0 or any other value renders.
							// The local row is deleted by the "id" extra, not by the parsed bean.
							if (bean.statusCode == 1) {
								ToastUtil.showToast(bean.msg);
								try {
									NewsDao dao = (NewsDao) NewsHelp
											.getHelper().getDao(NewsBean.class);
									// Long.parseLong throws NumberFormatException on a missing or
									// non-numeric "id" extra; caught here so finish() still runs.
									dao.deleteByMessageId(Long
											.parseLong(getIntent()
													.getStringExtra("id")));
									// The result is set only after the delete succeeds; if parsing
									// the id throws, the caller gets no id, but finish() below
									// still runs.
									setResult(RESULT_OK, new Intent().putExtra("id", getIntent().getStringExtra("id")));
								} catch (Exception e) {
									e.printStackTrace();
								}
								finish();
							} else {
								// user_id is compared in its String.valueOf form against the
								// stored login uid string.
								if(String.valueOf(bean.user_id).equals(StateUtil.getLoginUid()))
								{
									ownChance = true;
								}
								showDetailFragment(bean);
								// The share listener is attached only after a detail has rendered,
								// so before that the button does nothing.
								moreImage
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String shareUrl = Config.baseUrl + "/jh.php?id=" + bean.id;
												ShareUtils.shareImagePath = null;
												try {
													// Uses the disk-cached copy of the picture URL after
													// StringUtils.insertAfterLastSlash adds "s_"; a
													// miss is caught and the share proceeds without a picture.
													ShareUtils.shareImagePath = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.insertAfterLastSlash(bean.pic, "s_")).getAbsolutePath();
												} catch (Exception e) {
													e.printStackTrace();
												}
												ShareUtils.shareTitle = bean.title;
												// substring(5) drops the "yyyy-" of the formatted time.
												ShareUtils.shareText = "工作地点："+bean.region_name+"\n报名截止："+DateTimeUtil.formatDateTime(bean.baoming_end_time).substring(5);
												ShareUtils.shareUrl = shareUrl;
												// The report callback is built here, so it closes
												// over this response's bean and the current
												// ownChance value at click time.
												ShareUtils.share(ChanceDetailActivity.this, false, true,new OnBtnReportClickListener() {
													
													@Override
													public void onReportClick() {
														if(ownChance)
														{
															ToastUtil.showToast("不能举报自己的机会！");
														}
														else
														{
															Intent intent = new Intent(ChanceDetailActivity.this, ReportActivity.class);
															intent.putExtra("type", "chance");
															// The id is sent as a string extra together with the
															// type "chance".
															intent.putExtra("id", bean.id+"");
															startActivity(intent);
														}
													}
												});
											}
										});

							}

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chance_detail);

		findViews();

		bitmapUtils = new BitmapUtils(this);

		// Without a network the screen only shows a toast and stays empty; reloadDetail can retry
		// later.
		if (NetCheckUtil.isNetworkAvailable()) {
			requestDetail();
		} else {
			ToastUtil.showToast("网络未连接！");
		}
	}

	/**
	 * Public entry point for a re-fetch; each call shows its own progress dialog and may close the
	 * screen just like the first load.
	 */
	public void reloadDetail() {
		requestDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
