/*
 * Shows the detail page of one posted entry, identified by the "id" extra, and lets the viewer
 * comment or reply, praise, follow the author, share it, and delete or report it. onCreate runs
 * initViews to wire listeners, then initData, which sets projectId and calls loadDetailData. Its
 * success callback stores discoveryBean and calls bindData to fill every view. Sending a comment
 * and a successful praise request both call loadDetailData again. replyUserId holds the target of
 * the next comment, and resultIntent carries the id, position, type and latest counts back to the
 * launching screen through setResult.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.obnerio.ArtsApplication;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.adapter.DiscoveryCommentAdapter;
import com.obnerio.adapter.PicGridAdapter;
import com.obnerio.adapter.PraisedHeadGridAdapter;
import com.obnerio.custom.GridLayout;
import com.obnerio.custom.NoScrollListView;
import com.obnerio.global.Config;
import com.obnerio.listener.OnBtnReportClickListener;
import com.obnerio.model.BaseBean;
import com.obnerio.model.CommentBean;
import com.obnerio.model.DiscoveryBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.ShareUtils;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;
import com.obnerio.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick switch handles back, share, send, the single
 * picture, the comment button and the praise button.
 */
public class DiscoveryDetaiAty extends BaseActivity implements View.OnClickListener {

	private TextView nicknameText;
	private TextView dateText;
	private TextView contentText;
	private TextView productNameText;
	private TextView praiseCountText;
	private TextView commentCountText;
	private TextView sendCommentButton;
	EditText commentInput;
	ProgressDialog progressDialog;
	private ImageView headImage;
	private ImageView praiseImage;
	private ImageView userLevelImage;
	private ImageView sexImage;
	private ImageView discoverPicImage;
	private GridLayout picGrid;

	private RelativeLayout commentLayout;
	private RelativeLayout praiseLayout;
	RelativeLayout rootLayout;
	ImageButton followButton;
	ScrollView parentScrollView;

	/**
	 * Null until the first detail load parses; most click handlers dereference it without a check,
	 * and only the share button guards against null.
	 */
	DiscoveryBean discoveryBean;
	private String projectId;
	/**
	 * Sent as toUid with each comment; "0" means a plain comment to the entry rather than a reply
	 * to a user.
	 */
	public String replyUserId = "0";
	private GridLayout headGrid;
	private NoScrollListView commentList;
	/**
	 * Created in initData with the launch extras, then given the counts after every load and
	 * "delete" after a deletion, so the caller reads the latest values after finish.
	 */
	Intent resultIntent;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig displayConfig;
	/** 键盘是否弹出过，收起时才重置回复对象 */
	private boolean keyboardShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_detail_layout);
		initViews();
		initData();
	}

	/**
	 * Must run after initViews, because the load callback writes to the views and bindData needs
	 * bitmapUtils.
	 */
	private void initData() {
		bitmapUtils = new BitmapUtils(this);
		resultIntent = new Intent();
		projectId = getIntent().getStringExtra("id");
		resultIntent.putExtra("id", projectId);
		// position and type default to -1 when the launcher sent none, and go back to the caller
		// unchanged.
		resultIntent.putExtra("position", getIntent().getIntExtra("position", -1));
		resultIntent.putExtra("type", getIntent().getIntExtra("type", -1));
		loadDetailData();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		discoverPicImage = (ImageView) findViewById(R.id.discover_pic);
		commentCountText = (TextView) findViewById(R.id.commentCount);
		followButton = (ImageButton) findViewById(R.id.follow_btn);
		headImage = (ImageView) findViewById(R.id.head);
		userLevelImage = (ImageView) findViewById(R.id.user_level);
		sexImage = (ImageView) findViewById(R.id.sex);
		contentText = (TextView) findViewById(R.id.content);
		productNameText = (TextView) findViewById(R.id.product_name);
		nicknameText = (TextView) findViewById(R.id.nickname);
		dateText = (TextView) findViewById(R.id.date);
		picGrid = (GridLayout) findViewById(R.id.discover_pic_grid);
		headGrid = (GridLayout) findViewById(R.id.head_grid);
		praiseCountText = (TextView) findViewById(R.id.praiseCount);
		praiseImage = (ImageView) findViewById(R.id.praise_img);
		commentList = (NoScrollListView) findViewById(R.id.comment_list);
		// Assigned here although the field is declared further down; bindData hides it once data
		// arrives.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		sendCommentButton = (TextView) findViewById(R.id.send_comment_btn);
		commentInput = (EditText) findViewById(R.id.edit);

		commentLayout = (RelativeLayout) findViewById(R.id.btn_comment_layout);
		praiseLayout = (RelativeLayout) findViewById(R.id.btn_praise_layout);
		parentScrollView = (ScrollView) findViewById(R.id.parent_view);

		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		sendCommentButton.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		praiseCountText.setOnClickListener(this);

		// hideKeyboard acts only when the input manager is active and some view has focus, so on a
		// fresh screen this may do nothing.
		hideKeyboard(this, commentInput);

		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that bindData gives the adapter, so a tapped
				// row maps to its CommentBean and starts a reply to it.
				replyToComment(discoveryBean.getCommentList().get(position));
			}
		});

		findViewById(R.id.detail_layout).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideKeyboard(DiscoveryDetaiAty.this, commentInput);
				// Returning false leaves the touch unconsumed, so scrolling and child clicks still
				// work after the keyboard is dismissed.
				return false;
			}
		});

		// 根据根布局高度变化判断键盘弹出或收起
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 输入键盘的高度
				int heightDifference = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
				int height = ViewUtils.pxToDip(DiscoveryDetaiAty.this, heightDifference);
				// The converted difference must exceed 100, so small gaps such as a system bar
				// don't count as an open keyboard.
				if (height > 100) { // 输入键盘弹出的监听
					Log.i("键盘弹出", "键盘弹出");
					keyboardShown = true;
				} else { // 输入键盘收缩隐藏监听
					// When the keyboard that was open closes with nothing typed, the reply target
					// resets to "0" and the hint returns to the plain comment hint. A layout pass
					// before the keyboard opens keeps a reply started from a list item.
					if (keyboardShown && TextUtils.isEmpty(commentInput.getText().toString())) {
						commentInput.setText(null);
						replyUserId = "0";
						commentInput.setHint(R.string.discovery_comment_hint);
					}
					keyboardShown = false;
				}
			}
		});
	}

	private ProgressBar progressBar;

	/**
	 * 加载数据接口
	 */
	final void loadDetailData() {
		final String detailUrl = Config.baseUrl + "/soaapi/v1/soap/club.php?act=projectInfo&id=" + projectId;
		Log.i("getDataByNet", detailUrl);
		final String url = Config.baseUrl + "/soaapi/v1/soap/club.php";
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("act", "projectInfo");
		requestParams.addBodyParameter("token", StateUtil.getTicket());
		requestParams.addBodyParameter("id", projectId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtil.showToast("加载失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Every response passes through RequestInterceptor.handleResponse before it is
				// parsed.
				RequestInterceptor.handleResponse(DiscoveryDetaiAty.this, responseInfo.result);
				try {
					Object object = parseDetail(responseInfo.result);
					// The scroll view is shown before the type check, so it appears even when
					// parsing yields null.
					parentScrollView.setVisibility(View.VISIBLE);
					if (object != null && object instanceof DiscoveryBean) {
						discoveryBean = (DiscoveryBean) object;
						Log.i("praise", discoveryBean.getIsPraised() + "");
						Log.i("commentsds", "url->" + detailUrl + "   result->" + responseInfo.result);
						bindData();
						resultIntent.putExtra("commentCount", discoveryBean.getCommentCount());
						resultIntent.putExtra("praiseCount", discoveryBean.getPraiseCount());
						resultIntent.putExtra("isPraised", discoveryBean.getIsPraised());
						setResult(RESULT_OK, resultIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reloads so the new comment and count show, then clears the input and resets the reply
	 * target, so the next send is a plain comment.
	 */
	final void refreshAfterComment() {
		loadDetailData();
		hideKeyboard(this, commentInput);
		replyUserId = "0";
		commentInput.setText(null);
		commentInput.setHint(R.string.discovery_comment_hint);
	}

	/**
	 * 显示动态详情、评论列表和点赞列表
	 */
	final void bindData() {
		displayConfig = new BitmapDisplayConfig();
		int size = 100;
		// Avatars are limited to 100 by 100, and the fallback drawable shows when loading fails.
		displayConfig.setBitmapMaxSize(new BitmapSize(size, size));
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.icon_cat));
		progressBar.setVisibility(View.GONE);
		findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		if (discoveryBean != null) {

			// The praise and comment sections are hidden when their list is null or empty.
			if (discoveryBean.getPraiseList() == null || discoveryBean.getPraiseList().size() <= 0) {
				findViewById(R.id.list_praise_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.list_praise_layout).setVisibility(View.VISIBLE);
			}
			if (discoveryBean.getCommentList() == null || discoveryBean.getCommentList().size() <= 0) {
				findViewById(R.id.list_comment_layout).setVisibility(View.GONE);
			} else {
				findViewById(R.id.list_comment_layout).setVisibility(View.VISIBLE);
			}

			// 加载头像
			bitmapUtils.display(headImage, discoveryBean.getUserHeadUrl(), displayConfig);

			// 加载用户名
			nicknameText.setText(discoveryBean.getNickname());

			// 加载用户内容
			if (TextUtils.isEmpty(discoveryBean.getContent())) {
				contentText.setVisibility(View.GONE);
			} else {
				contentText.setText(discoveryBean.getContent());
				// The long-press copy listener is set only when there is content to copy.
				contentText.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						manager.setText(discoveryBean.getContent());
						ToastUtil.showToast("复制成功");
						return true;
					}
				});
			}

			// 加载评论数
			commentCountText.setText(discoveryBean.getCommentCount() + "");

			// 加载产品
			productNameText.setText(discoveryBean.getProductName());
			// 加载赞
			praiseCountText.setText(String.valueOf(discoveryBean.getPraiseCount()));

			// 加载时间
			dateText.setText(DateTimeUtil.formatRelativeTime(discoveryBean.getDate()));
			@SuppressWarnings("deprecation")
			int itemSize = (int) (ArtsApplication.screenWidth - 86 * ArtsApplication.density) / 3;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// With one picture, its "WxH" string sets the view size. For "800x600" on a 1080-wide
			// screen, the width is 540 and the height is 540 / 800 * 600 = 405. For "600x900", the
			// height is 540 and the width is 600 * 540 / 900 = 360. Without a size string, the
			// layout params stay WRAP_CONTENT.
			if (discoveryBean.getPicList() != null && discoveryBean.getPicList().size() == 1) {
				// 单张图片宽高获取
				ArrayList<String> dimensions = discoveryBean.getWidth_height();
				if (dimensions != null && dimensions.size() == 1 && !TextUtils.isEmpty(dimensions.get(0))) {
					String dimension[] = dimensions.get(0).split("x");
					int w = Integer.parseInt(dimension[0]);
					int h = Integer.parseInt(dimension[1]);
					if (w >= h) {
						params.width = ArtsApplication.screenWidth / 2;
						params.height = (int) (ArtsApplication.screenWidth / 2d / w * h);
					} else {
						params.height = ArtsApplication.screenWidth / 2;
						params.width = (int) (w * (ArtsApplication.screenWidth / 2d / h));
					}
				}
				discoverPicImage.setLayoutParams(params);
				discoverPicImage.setVisibility(View.VISIBLE);
				// The URL gets "m_" inserted after its last slash, the same form the share button
				// falls back to when it looks in the disk cache.
				bitmapUtils.display(discoverPicImage, StringUtils.insertAfterLastSlash(discoveryBean.getPicList().get(0), "m_"));
				picGrid.setVisibility(View.GONE);
				// Only this branch sets the picture's click listener, so the gallery opens only
				// for single-picture entries.
				discoverPicImage.setOnClickListener(this);
			} else if (discoveryBean.getPicList() == null || discoveryBean.getPicList().size() == 0) {
				discoverPicImage.setVisibility(View.GONE);
				picGrid.setVisibility(View.GONE);
			} else {
				// The grid is three cells wide plus two 4dp gaps; with 274-px cells and gaps of 12
				// px, that is 822 + 24 = 846.
				params.width = itemSize * 3 + ViewUtils.dip2px(this, 4.0F) * 2;
				discoverPicImage.setVisibility(View.GONE);
				picGrid.setVisibility(View.VISIBLE);
				picGrid.setLayoutParams(params);
				picGrid.setAdapter(new PicGridAdapter(this, discoveryBean.getPicList(), itemSize));
			}
			discoveryBean.getCommentList().size();
			DiscoveryCommentAdapter adapter = new DiscoveryCommentAdapter(this, discoveryBean.getCommentList());
			commentList.setAdapter(adapter);

			// The follow button appears only while isFollowed is 0.
			if (discoveryBean.getIsFollowed() == 0) {
				followButton.setVisibility(View.VISIBLE);
				followButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetCheckUtil.isNetworkAvailable()) {
							ToastUtil.showToast(R.string.net_no);
							return;
						}
						if (discoveryBean.getIsFollowed() == 0) {
							// The flag flips to 1 before the request is sent, so a second tap
							// sends nothing even before the response arrives.
							discoveryBean.setIsFollowed(1);
							followUser(discoveryBean);
						}
					}
				});
			} else {
				followButton.setVisibility(View.GONE);
			}
			@SuppressWarnings("deprecation")
			int headSize = (int) (ArtsApplication.screenWidth - 60 * ArtsApplication.density) / 8;
			PraisedHeadGridAdapter headAdapter = new PraisedHeadGridAdapter(this, discoveryBean.getPraiseList(), headSize);
			headGrid.setAdapter(headAdapter);
			// Column count is the screen width minus 10dp, divided by 30dp, then reduced by one.
			// If those come to 30 and 90 px, 1050 / 90 is 11, so the grid gets 10 columns.
			int columnCount = (ArtsApplication.screenWidth - ViewUtils.dip2px(this, 10.0F)) / ViewUtils.dip2px(this, 30.0F);
			headGrid.setNumColumns(columnCount - 1);

			// Levels below 2 get the huang_v badge, and all higher levels get lan_v.
			if (discoveryBean.getUserLevel() < 2) {
				userLevelImage.setImageResource(R.drawable.huang_v);
			} else if (discoveryBean.getUserLevel() >= 1) {
				userLevelImage.setImageResource(R.drawable.lan_v);
			}

			// Only the values 1 and 2 change the nickname color; any other value keeps the
			// layout's color.
			if (discoveryBean.getUserSex() == 1) {
				nicknameText.setTextColor(getResources().getColorStateList(R.color.color_head));
			} else if (discoveryBean.getUserSex() == 2) {
				nicknameText.setTextColor(getResources().getColorStateList(R.color.sex_famale));
			}

			// Passes false so loading or reloading doesn't play the praise animation.
			refreshPraiseState(false);
		}
	}

	/**
	 * Any exception from Gson is swallowed and null is returned, which the instanceof check in
	 * loadDetailData then filters out.
	 */
	public Object parseDetail(String result) {
		Object object = null;
		try {
			object = JSONUtil.gson.fromJson(result, DiscoveryBean.class);
		} catch (Exception e) {
		}
		return object;
	}

	/** 关闭软键盘 */
	public void hideKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive() && activity.getCurrentFocus() != null) {

			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/** 打开软键盘 */
	public void showKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: {
			finish();
		}
			break;
		case R.id.right_btn: {
			if (discoveryBean == null) // 详情未加载
				break;
			// The share link is built from the entry id and the author's user id.
			String url = Config.baseUrl + "/zone/dongtais.php?id=" + discoveryBean.getId() + "&userid=" + discoveryBean.getUserId();
			// Cleared first so that, when no cached picture is found, no image path left from an
			// earlier share is reused.
			ShareUtils.shareImagePath = null;
			try {
				// Prefers the cached "s_" file and falls back to "m_". If there is no picture or
				// neither file is cached, the exception is caught and no image is shared.
				File file = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.insertAfterLastSlash(discoveryBean.getPicList().get(0), "s_"));
				if (file == null || !file.exists()) {
					file = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.insertAfterLastSlash(discoveryBean.getPicList().get(0), "m_"));
				}
				ShareUtils.shareImagePath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Falls back to the title as the share text when the entry has no content.
			ShareUtils.shareTitle = discoveryBean.getNickname() + "的演艺动态";
			if (!TextUtils.isEmpty(discoveryBean.getContent())) {
				ShareUtils.shareText = discoveryBean.getContent();
			} else
				ShareUtils.shareText = ShareUtils.shareTitle;
			ShareUtils.shareUrl = url;
			// The second argument is true when the viewer wrote the entry, and the report callback
			// then deletes it instead of opening the report screen.
			ShareUtils.share(this, discoveryBean.getUserId().equals(StateUtil.getLoginUid()), true, new OnBtnReportClickListener() {

				@Override
				public void onReportClick() {
					if (discoveryBean.getUserId().equals(StateUtil.getLoginUid())) {
						deleteProject(discoveryBean.getId());
					} else {
						Intent intent = new Intent(DiscoveryDetaiAty.this, ReportActivity.class);
						// 举报
						intent.putExtra("type", "Dynamic");
						intent.putExtra("id", discoveryBean.getId() + "");
						startActivity(intent);
					}
				}
			});
		}
			break;
		case R.id.send_comment_btn: {
			// A comment is sent only when the network is up and the input is non-empty.
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
			} else {
				if (isCommentValid()) {
					submitComment();
				}
			}
		}
			break;
		case R.id.discover_pic: {
			Intent intent = new Intent(this, PhotoGalleryActivity.class);
			intent.putExtra("piclist", discoveryBean.getPicList());
			// Position 0 is passed because this view only exists for single-picture entries.
			intent.putExtra("position", 0);
			startActivity(intent);
		}
			break;
		case R.id.btn_comment_layout:
			replyToComment(null);
			break;
		// Toggles optimistically: praised 1 with count 5 becomes 0 with count 4, the view redraws
		// with animation, then the request goes out. Values other than 0 or 1 are left as they
		// are, but the request is still sent.
		case R.id.btn_praise_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
			} else {
				if (discoveryBean.getIsPraised() == 1) {
					discoveryBean.setIsPraised(0);
					discoveryBean.setPraiseCount(discoveryBean.getPraiseCount() - 1);
				} else if (discoveryBean.getIsPraised() == 0) {
					discoveryBean.setIsPraised(1);
					discoveryBean.setPraiseCount(discoveryBean.getPraiseCount() + 1);
				}
				refreshPraiseState(true);
				sendPraise();
			}
		}

		default:
			break;
		}
	}

	/**
	 * A null bean, or a comment the viewer wrote, switches to plain-comment mode. Another user's
	 * comment sets replyUserId to its author and puts the author's nickname in the hint. Both
	 * paths clear the text and open the keyboard.
	 */
	private void replyToComment(CommentBean commentBean) {
		// Focus comes first so showKeyboard targets the input field.
		commentInput.requestFocus();
		if (commentBean != null && !StateUtil.getLoginUid().equals(commentBean.getFromUserId())) {
			replyUserId = commentBean.getFromUserId();
			Log.i("postComment2Net", replyUserId);
			commentInput.setHint(getString(R.string.discovery_reply_hint, commentBean.getFromUserNickname()));
			commentInput.setText(null);
			showKeyboard(this, commentInput);
		} else {
			commentInput.setText(null);
			showKeyboard(this, commentInput);
			replyUserId = "0";
			commentInput.setHint(R.string.discovery_comment_hint);
		}
	}

	/**
	 * Praised state shows the pressed icon and highlight color; animate is true only from a button
	 * tap that leaves the state praised.
	 */
	private void refreshPraiseState(boolean animate) {
		// 根据状态显示赞
		if (discoveryBean.getIsPraised() == 1) {
			praiseCountText.setText(String.valueOf(discoveryBean.getPraiseCount()));
			praiseCountText.setTextColor(0xFFFF6600);
			praiseImage.setImageResource(R.drawable.praise_press);
			if (animate)
				praiseImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale2));
		} else {
			praiseCountText.setTextColor(0xFF00C0B0);
			praiseCountText.setText(String.valueOf(discoveryBean.getPraiseCount()));
			praiseImage.setImageResource(R.drawable.praise_normal);
		}
	}

	/**
	 * Only an empty string fails this check, so text made only of spaces passes it.
	 */
	private boolean isCommentValid() {
		boolean result = true;
		if (TextUtils.isEmpty(commentInput.getText().toString())) {
			ToastUtil.showToast("评论内容不能为空");
			result = false;
		}
		return result;
	}

	/**
	 * 评论接口
	 */
	private void submitComment() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("act", "addComment");
		requestParams.addBodyParameter("token", StateUtil.getTicket());
		requestParams.addBodyParameter("content", StringUtils.removeWhitespace(commentInput.getText().toString()));
		requestParams.addBodyParameter("projectId", projectId);
		requestParams.addBodyParameter("toUid", replyUserId);
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps HttpUtils from answering from its cache; the praise, follow
		// and delete requests set the same.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/club.php", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				if (progressDialog != null)
					progressDialog.dismiss();
				ToastUtil.showToast(R.string.net_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog != null)
					progressDialog.dismiss();
				BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
				if (baseBean.statusCode == 0) {
					refreshAfterComment();
				} else {
					ToastUtil.showToast(baseBean.msg);
				}
			}

			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(DiscoveryDetaiAty.this);
					progressDialog.setMessage("提交中...");
				}
				progressDialog.show();
			}
		});
	}

	/** 删除动态接口 */
	private void deleteProject(String id) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		String deleteUrl = Config.baseUrl + "/soaapi/v1/soap/club.php?act=delProject&" + "id=" + id + "&token=" + StateUtil.getTicket();
		httpUtils.send(HttpMethod.GET, deleteUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtil.showToast(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
				if (baseBean.statusCode == 0) {
					ToastUtil.showToast("删除成功");
					resultIntent.putExtra("delete", 1);
					setResult(RESULT_OK, resultIntent);
					finish();
				} else {
					ToastUtil.showToast(baseBean.msg);
				}
			}
		});
	}

	private void sendPraise() {
		// Reads the state after onClick has toggled it, so flag "1" is sent when the entry is now
		// praised and "2" when it is not.
		String flag = "1";
		if (discoveryBean.getIsPraised() == 1) {
			flag = "1";
		} else
			flag = "2";
		Log.i("postpraise2net", Config.baseUrl + "/soaapi/v1/soap/club.php?act=likeProject&id=" + discoveryBean.getId()
				+ "&flag=" + flag);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpMethod.GET, Config.baseUrl + "/soaapi/v1/soap/club.php?act=likeProject&token=" + StateUtil.getTicket() + "&id="
				+ discoveryBean.getId() + "&flag=" + flag, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("postpraise2net", responseInfo.result);
						RequestInterceptor.handleResponse(DiscoveryDetaiAty.this, responseInfo.result);
						BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
						if (baseBean.statusCode == 0) {
							// A successful praise reload replaces the optimistic count with the
							// server's values.
							loadDetailData();
						} else {
							ToastUtil.showToast(baseBean.msg);
						}
					}
				});
	}

	/**
	 * The parameter shadows the field of the same name. On statusCode 0 the button is hidden; any
	 * other status shows nothing to the user.
	 */
	private void followUser(DiscoveryBean discoveryBean) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		String followUrl = Config.baseUrl + "/soaapi/v1/soap/club.php?act=followUser&token=" + StateUtil.getTicket() + "&followId=" + discoveryBean.getUserId()
				+ "&flag=1";
		httpUtils.send(HttpMethod.GET, followUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtil.showToast(R.string.net_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("maindiscoveryAdapter", responseInfo.result);
				BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
				if (baseBean.statusCode == 0) {
					ToastUtil.showToast("关注成功");
					followButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Dismisses the comment dialog when the activity leaves the foreground; onStart of the
		// next comment request shows it again.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onPause();
	}

}
