/*
 * Binds a list of followed users or fans to rows with avatar, nickname, job, sex and level icons,
 * and a follow toggle drawn from each bean's isFollowed and mutually flags. Tapping a row opens
 * that user's home page for a result, while the toggle follows at once or, for a followed user,
 * asks for confirmation through one shared dialog first. The toggle changes the bean and icon
 * before the server answers, and requestFollow then sends the change. If the request fails or the
 * server refuses, it restores both flags, puts back a removed row and refreshes the list; on
 * success it broadcasts the follow action.
 */
package com.obnerio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.fragments.MainDiscoveryFragment;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.UserFollowBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页-关注列表 -粉丝列表
 */
public class UserFollowAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * The constructor keeps the caller's list itself, so removing an unfollowed row also changes
	 * the caller's data.
	 */
	protected List items;
	private BitmapUtils bitmapUtils;
	BitmapDisplayConfig displayConfig;
	/**
	 * Read once when the adapter is built and compared with each row's uid to hide the follow
	 * control on the current user's own row.
	 */
	private String currentUserId = StateUtil.getLoginUid();
	/**
	 * One dialog serves every row: its message and positive listener are replaced before each
	 * show, so it always acts on the row last tapped.
	 */
	AlertDialog followDialog;
	int listMode; // 列表类型，为 1 时取消关注后移除该项

	public UserFollowAdapter(Context context, ArrayList items, int mode) {
		this.listMode = mode;
		// The message and null buttons set here are placeholders; getView installs the real
		// message and positive listener for each unfollow.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.user_follow_msg_tip);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", null);
		followDialog = builder.create();
		displayConfig = new BitmapDisplayConfig();
		// Avatars are decoded no larger than 100 by 100 pixels, and a failed load shows the cat
		// icon.
		displayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
		displayConfig
				.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.icon_cat));
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		this.items = items;
	}

	class ViewHolder {
		ImageView headImage;
		TextView nicknameText;
		TextView jobText;
		ImageView levelIcon;
		ImageView sexIcon;
		ImageView scoreIcon;
		View followLayout;
		ImageView followIcon;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.user_follow_list_item, null);
			holder = new ViewHolder();
			holder.headImage = (ImageView) view.findViewById(R.id.head);
			holder.nicknameText = (TextView) view.findViewById(R.id.nickname);
			holder.jobText = (TextView) view.findViewById(R.id.job);
			holder.levelIcon = (ImageView) view.findViewById(R.id.user_level1);
			holder.sexIcon = (ImageView) view.findViewById(R.id.sex);
			holder.scoreIcon = (ImageView) view.findViewById(R.id.jifen);
			holder.followLayout = view.findViewById(R.id.follow_layout);
			holder.followIcon = (ImageView) view.findViewById(R.id.follow_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final UserFollowBean followBean = (UserFollowBean) items.get(position);
		// The avatar URL is rewritten with StringUtils.replaceUnderscoreSuffix and "160" before
		// loading.
		bitmapUtils.display(holder.headImage, StringUtils
				.replaceUnderscoreSuffix(followBean.head, "160"), displayConfig);
		holder.nicknameText.setText(followBean.nickname);
		holder.jobText.setText(followBean.jobName);
		updateFollowBackground(followBean, holder);
		// Sex 1 shows the male icon and 2 the female one; any other value sets the transparent
		// image so a recycled row loses its old icon.
		if (followBean.sex == 1) {
			holder.sexIcon.setImageResource(R.drawable.man_icon);
		} else if (followBean.sex == 2) {
			holder.sexIcon.setImageResource(R.drawable.woman_icon);
		} else {
			holder.sexIcon.setImageResource(R.drawable.transparent);
		}
		if (followBean.permission == 2) {
			holder.levelIcon.setImageResource(R.drawable.lan_v);
		} else if (followBean.permission == 1) {
			holder.levelIcon.setImageResource(R.drawable.huang_v);
		} else {
			// The transparent image clears a level icon left by a recycled row.
			holder.levelIcon.setImageResource(R.drawable.transparent);
		}
		// The listener is replaced on every bind so it captures this position's bean; casting
		// context requires the adapter to be built with an Activity, and the result comes back
		// with request code 12.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else {
					Intent intent = new Intent(context, UserHomeActivity.class);
					intent.putExtra("userId", followBean.uid);
					((Activity) context).startActivityForResult(intent, 12);
				}
			}
		});
		// INVISIBLE rather than GONE keeps the row's layout the same on the user's own row.
		if (!currentUserId.equals(followBean.uid)) {
			holder.followLayout.setVisibility(View.VISIBLE);
		} else {
			holder.followLayout.setVisibility(View.INVISIBLE);
		}
		holder.followLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else {
					// Following needs no confirmation: the flag and icon change first and the old
					// mutually value goes to requestFollow for a possible rollback.
					if (followBean.isFollowed == 0) {
						followBean.isFollowed = 1;
						updateFollowBackground(followBean, holder);
						requestFollow(followBean, holder, followBean.mutually);
					} else {
						SpannableStringBuilder message = new SpannableStringBuilder();
						message.append(context
								.getString(R.string.user_follow_msg_tip));
						// If building the coloured nickname throws, for example when nickname is
						// null, the dialog shows the tip text alone.
						try {
							SpannableString nickname = new SpannableString(
									followBean.nickname);
							// The opaque teal colour spans the whole nickname, from 0 to its
							// length.
							nickname.setSpan(new ForegroundColorSpan(
									0xFF00C0B0), 0, followBean.nickname
									.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							message.append(nickname);
						} catch (Exception e) {
							e.printStackTrace();
						}
						followDialog.setMessage(message);
						// The negative button keeps its null listener, so cancelling only closes
						// the dialog and leaves the bean unchanged.
						followDialog.setButton(DialogInterface.BUTTON_POSITIVE,"确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// mutually is cleared too. updateFollowBackground checks
										// it before isFollowed, so leaving it at 1 would keep the
										// mutual icon. Its old value goes to requestFollow, which
										// puts it back if the server refuses.
										int mutually = followBean.mutually;
										followBean.isFollowed = 0;
										followBean.mutually = 0;
										updateFollowBackground(followBean,
												holder);
										requestFollow(followBean, holder, mutually);
										// The list changes only on the user's own page: mode 1
										// drops the unfollowed row, other modes just redraw.
										if (context instanceof UserHomeActivity && ((UserHomeActivity) context).isOwnPage) {
											if (listMode == 1) {
												items.remove(followBean);
											}
											notifyDataSetChanged();
										}
									}
								});
						followDialog.show();
					}
				}
			}
		});
		return view;
	}

	final void updateFollowBackground(UserFollowBean followBean,
			ViewHolder holder) {
		// Mutual follow takes priority: mutually 1 shows the mutual icon whatever isFollowed
		// holds.
		if (followBean.mutually == 1) {
			holder.followIcon.setBackgroundResource(R.drawable.follow_mutually);
		} else if (followBean.isFollowed == 1) {
			holder.followIcon.setBackgroundResource(R.drawable.follow_icon);
		} else {
			holder.followIcon.setBackgroundResource(R.drawable.unfollow_icon);
		}
	}

	/**
	 * flag is 1 when the bean is now followed and 2 when it is not. Callers set isFollowed first,
	 * so the flag carries the new state. mutually is the value before the change.
	 */
	final void requestFollow(UserFollowBean followBean, ViewHolder holder, int mutually) {
		int flag;
		if (followBean.isFollowed == 1) {
			flag = 1;
		} else {
			flag = 2;
		}
		String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=followUser&"
				+ "token=" + StateUtil.getTicket() + "&followId="
				+ followBean.uid + "&flag=" + flag;
		// 日志中不输出 token
		Log.i("maindiscoveryAdapter", "url:" + Config.baseUrl
				+ "/soaapi/v1/soap/club.php?act=followUser&followId="
				+ followBean.uid + "&flag=" + flag);
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "followUser");
		params.addBodyParameter("token", StateUtil.getTicket());
		params.addBodyParameter("followId", followBean.uid);
		params.addBodyParameter("flag", flag + "");
		HttpUtils utils = new HttpUtils();
		// A 1 ms cache expiry stops xUtils answering a repeated identical GET, such as a follow
		// toggled off and on again, from its cache.
		utils.configCurrentHttpCacheExpiry(1L);
		// Taken before the caller removes an unfollowed row, so a refused unfollow puts it back.
		int position = items.indexOf(followBean);
		// The callbacks run later, when the holder may already show another bean, so they change
		// the bean and redraw the list instead of touching the holder.
		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(R.string.net_error);
						// The server kept the old state, so the row shows it again.
						followBean.isFollowed = flag == 1 ? 0 : 1;
						followBean.mutually = mutually;
						// The contains test skips reinsertion when the row was never removed, and
						// Math.min keeps the index valid if the list has since shrunk; a position
						// of -1 means the bean was not in the list.
						if (position >= 0 && !items.contains(followBean))
							items.add(Math.min(position, items.size()), followBean);
						notifyDataSetChanged();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("maindiscoveryAdapter", response.result);
						BaseBean base = JSONUtil.gson.fromJson(response.result,
								BaseBean.class);
						// Status code 0 means the change was accepted; the broadcast lets
						// receivers of MainDiscoveryFragment.followAction refresh their follow
						// state.
						if (base.statusCode == 0) {
							Intent intent = new Intent(
									MainDiscoveryFragment.followAction);
							context.sendBroadcast(intent);
						} else {
							// A non-zero status rolls back exactly as a network failure does, but
							// without a toast.
							followBean.isFollowed = flag == 1 ? 0 : 1;
							followBean.mutually = mutually;
							if (position >= 0 && !items.contains(followBean))
								items.add(Math.min(position, items.size()), followBean);
							notifyDataSetChanged();
						}
					}
				});
	}
}
