/*
 * Compares the "userId" extra with the login uid to choose between two layouts: the own-page menu,
 * or another user's profile with follow and resume buttons and a UserDiscoveryFragment in the
 * fragment area. Profile data comes from getUserBaseInfo on every resume and is drawn by
 * showUserInfo. Following or unfollowing broadcasts followAction and then fetches the profile
 * again. On the own page, two menu rows swap the menu for a list fragment in the same area, and
 * back or the left button restores the menu; the other rows start separate activities.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.fragments.MainDiscoveryFragment;
import com.obnerio.fragments.UserChanceListFrag;
import com.obnerio.fragments.UserDiscoveryFragment;
import com.obnerio.fragments.UserFollowFragment;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.User;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

/**
 * 用户主页（extra "userId"）。他人主页：关注/取消关注、简历、动态列表；自己的主页：个人中心各项入口。
 */
public class UserHomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate; onBackPressed reads it to decide whether back first returns to the
	 * menu.
	 */
	public boolean isOwnPage;
	private String userId;
	/**
	 * Null until the first getUserBaseInfo response parses; followUser treats null as not
	 * followed.
	 */
	private User user;
	private BitmapUtils bitmapUtils;
	private ImageView headImage;
	private TextView topText, nicknameText, labelText, followNumText, fansNumText, followButton;
	private View ownLayout, fragLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);
		userId = getIntent().getStringExtra("userId");
		// A missing extra compares unequal, so the page is treated as another user's.
		isOwnPage = StateUtil.getLoginUid().equals(userId);
		bitmapUtils = new BitmapUtils(this);
		headImage = (ImageView) findViewById(R.id.head);
		topText = (TextView) findViewById(R.id.top_text);
		nicknameText = (TextView) findViewById(R.id.nickname);
		labelText = (TextView) findViewById(R.id.label);
		followNumText = (TextView) findViewById(R.id.follow_num);
		fansNumText = (TextView) findViewById(R.id.fans_num);
		followButton = (TextView) findViewById(R.id.follow_btn);
		ownLayout = findViewById(R.id.own_layout);
		fragLayout = findViewById(R.id.user_home_frag);
		// Each id must exist in the layout in both modes, because all of them get the listener
		// whichever layout is shown.
		int[] clickIds = { R.id.left_btn, R.id.follow_num, R.id.fans_num, R.id.follow_btn,
				R.id.resume_btn, R.id.row_info, R.id.row_qrcode, R.id.row_resume, R.id.row_chance,
				R.id.row_apply, R.id.row_autho, R.id.row_auxiliary, R.id.row_follow, R.id.row_setting };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
		if (isOwnPage) {
			topText.setText("我的主页");
			ownLayout.setVisibility(View.VISIBLE);
			fragLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.other_layout).setVisibility(View.VISIBLE);
			// Another user's page fills the fragment area at once; the own page keeps it hidden
			// until a list row is chosen.
			showFragment(UserDiscoveryFragment.newInstance(userId, 2));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载，资料修改、关注数变化随之刷新
		loadUserInfo();
	}

	private void loadUserInfo() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		// The cache is disabled above, so each resume sees current counts; userId goes into the
		// URL unencoded.
		String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=getUserBaseInfo&userId=" + userId
				+ "&token=" + StateUtil.getTicket();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				RequestInterceptor.handleResponse(UserHomeActivity.this, responseInfo.result);
				try {
					// showUserInfo sits inside the try, so a null or unparseable user skips
					// drawing the profile.
					user = JSONUtil.gson.fromJson(responseInfo.result, User.class);
					showUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(R.string.net_error);
			}
		});
	}

	final void showUserInfo() {
		// The photo URL is passed through StringUtils.replaceUnderscoreSuffix with "160" before
		// loading.
		bitmapUtils.display(headImage, StringUtils.replaceUnderscoreSuffix(user.photoUrl, "160"));
		nicknameText.setText(user.nickName);
		// Falls back to jobName when userlabel is null or empty.
		labelText.setText(TextUtils.isEmpty(user.userlabel) ? user.jobName : user.userlabel);
		followNumText.setText("关注 " + user.followNum);
		fansNumText.setText("粉丝 " + user.fansNum);
		// Only isFollowed == 1 shows the unfollow label; any other value shows the follow label.
		followButton.setText(user.isFollowed == 1 ? "取消关注" : "+ 关注");
	}

	/**
	 * flag 为目标状态：1 关注，2 取消关注
	 */
	private void followUser() {
		if (!NetCheckUtil.isNetworkAvailable()) {
			ToastUtil.showToast(R.string.net_no);
			return;
		}
		// Asks for the opposite of the current state: isFollowed 1 sends 2, and anything else,
		// including a profile that has not loaded yet, sends 1.
		final int flag = user != null && user.isFollowed == 1 ? 2 : 1;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=followUser&token="
				+ StateUtil.getTicket() + "&followId=" + userId + "&flag=" + flag;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
					if (baseBean.statusCode == 0) {
						ToastUtil.showToast(flag == 1 ? "关注成功" : "已取消关注");
						// Broadcasts followAction, then fetches the profile again, which updates
						// the button text and the counts.
						sendBroadcast(new Intent(MainDiscoveryFragment.followAction));
						loadUserInfo();
					} else {
						ToastUtil.showToast(baseBean.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(R.string.net_error);
			}
		});
	}

	private void showFragment(Fragment fragment) {
		fragLayout.setVisibility(View.VISIBLE);
		// commitAllowingStateLoss lets this run even after the activity's state is saved, at the
		// risk that the change is lost when the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.user_home_frag, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 自己的主页里“我发布的机会”“关注”在本页列表区显示，返回键回到入口列表
	 */
	private void showOwnList(View row, Fragment fragment) {
		// The clicked row must be a TextView, because its label becomes the page title.
		topText.setText(((TextView) row).getText());
		ownLayout.setVisibility(View.GONE);
		showFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// On the own page, back while a list is shown only toggles visibility; the fragment stays
		// in the container until the next showFragment replaces it.
		if (isOwnPage && ownLayout.getVisibility() != View.VISIBLE) {
			topText.setText("我的主页");
			fragLayout.setVisibility(View.GONE);
			ownLayout.setVisibility(View.VISIBLE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 动态详情(15)由列表适配器从本页启动，结果转给动态列表
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.user_home_frag);
		if (requestCode == 15 && fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_btn:
			// Routed through onBackPressed so the left button also returns from a list to the
			// menu.
			onBackPressed();
			return;
		case R.id.follow_num:
		case R.id.fans_num:
			intent = new Intent(this, FollowedListActivity.class);
			// flag is 1 for the follow count and 2 for the fans count.
			intent.putExtra("flag", v.getId() == R.id.follow_num ? 1 : 2);
			intent.putExtra("userId", userId);
			break;
		case R.id.follow_btn:
			followUser();
			return;
		case R.id.resume_btn:
		case R.id.row_resume:
			intent = new Intent(this, UserResumeAty.class);
			intent.putExtra("type", 1);
			intent.putExtra("userId", userId);
			break;
		case R.id.row_info:
			intent = new Intent(this, FixUserInfoAty.class);
			break;
		case R.id.row_qrcode:
			intent = new Intent(this, QRCodeAty.class);
			break;
		case R.id.row_chance:
			showOwnList(v, new UserChanceListFrag());
			return;
		case R.id.row_apply:
			intent = new Intent(this, UserApplyedAty.class);
			break;
		case R.id.row_autho:
			intent = new Intent(this, PerAuthoAty.class);
			break;
		case R.id.row_auxiliary:
			intent = new Intent(this, PerAuthoAuxiliary3Aty.class);
			break;
		case R.id.row_follow:
			showOwnList(v, UserFollowFragment.newInstance(userId));
			return;
		case R.id.row_setting:
			intent = new Intent(this, AccountSafetySettingAty.class);
			break;
		default:
			// Unknown ids return early, so startActivity is never called with a null intent.
			return;
		}
		startActivity(intent);
	}
}
