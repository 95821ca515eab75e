/*
 * Binds a list of discovery posts to recycled feed rows: author avatar, level badge, text, either
 * one scaled picture or a picture grid, date, and comment and praise counts. Row listeners call
 * the network helpers. A praise tap toggles the bean first, redraws through updatePraiseState,
 * then calls sendPraise while praiseEnabled blocks further taps. A follow tap marks the bean, then
 * followUser broadcasts on success. The share sheet can lead to confirmDelete, which removes the
 * post from the shared list once the server confirms. Beans are changed in place, so their state
 * survives row recycling.
 */
package com.obnerio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.activitys.DiscoveryDetaiAty;
import com.obnerio.activitys.PhotoGalleryActivity;
import com.obnerio.activitys.ReportActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.custom.GridLayout;
import com.obnerio.fragments.MainDiscoveryFragment;
import com.obnerio.global.Config;
import com.obnerio.listener.OnBtnReportClickListener;
import com.obnerio.model.BaseBean;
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
import java.util.List;

public class MainDiscoveryAdapter extends BaseAdapter {

	Activity activity;
	/**
	 * Kept by reference to the caller's list, so a removal in confirmDelete also changes that
	 * list.
	 */
	List items;
	/**
	 * Only the value 1 is tested: it shows the follow button instead of share. The two-argument
	 * constructor leaves it 0, which means share mode.
	 */
	int type;
	BitmapUtils bitmapUtils = null;
	/**
	 * One flag for the whole adapter, not per row. While any praise request is in flight, taps on
	 * every row are refused.
	 */
	boolean praiseEnabled = true;
	private int picSize;

	public MainDiscoveryAdapter(Activity activity, ArrayList items) {
		// Width of one grid cell: the screen width minus 86dp, divided by three with integer
		// division. For example, 1080 px at density 3 gives (1080 - 258) / 3 = 274.
		picSize = (int) (ArtsApplication.screenWidth - (ArtsApplication.density * 86)) / 3;
		this.activity = activity;
		this.items = items;
		bitmapUtils = new BitmapUtils(activity);
	}

	public MainDiscoveryAdapter(Activity activity, ArrayList items, int type) {
		picSize = (int) (ArtsApplication.screenWidth - (ArtsApplication.density * 86)) / 3;
		this.activity = activity;
		this.items = items;
		this.type = type;
		bitmapUtils = new BitmapUtils(activity);
	}

	// 用户关注
	private void followUser(final DiscoveryBean bean, final ViewHolder holder) {
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry 0 keeps a repeated identical GET from being answered out of the HttpUtils
		// cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=followUser&token=" + StateUtil.getTicket()
				+ "&followId=" + bean.getUserId() + "&flag=1";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(R.string.net_error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("maindiscoveryAdapter", responseInfo.result);
				BaseBean base = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
				// Only status code 0 counts as success; any other code is ignored without a
				// message.
				if (base.statusCode == 0) {
					ToastUtil.showToast("关注成功");
					// Carries isFollowed=1 on the action constant defined in
					// MainDiscoveryFragment, for any receiver registered for it.
					Intent intent = new Intent(MainDiscoveryFragment.followAction);
					intent.putExtra("isFollowed", 1);
					activity.sendBroadcast(intent);
				}

			}
		});
	}

	/**
	 * Reads only the bean's praise flag and count. Callers pass animate as true only after a tap,
	 * so rebinding a row never plays the scale animation.
	 */
	final void updatePraiseState(DiscoveryBean bean, final ViewHolder holder, boolean animate) {
		if (bean.getIsPraised() == 1) {
			holder.praiseCount.setText(String.valueOf(bean.getPraiseCount()));
			holder.praiseCount.setTextColor(this.activity.getResources().getColor(R.color.color_orange));
			holder.praiseImg.setImageResource(R.drawable.praise_press);

			if (animate) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale2);
				holder.praiseImg.startAnimation(animation);
			}
		} else {
			// Any value other than 1 is drawn as not praised.
			holder.praiseCount.setTextColor(this.activity.getResources().getColor(R.color.color_head));
			holder.praiseCount.setText(String.valueOf(bean.getPraiseCount()));
			holder.praiseImg.setImageResource(R.drawable.praise_normal);

		}

	}

	/**
	 * The item is the post itself, not the position captured when the row was bound, so the right
	 * row goes even if the list changed meanwhile. It is removed only after the server confirms.
	 */
	private void confirmDelete(final String id, final Object item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定删除该动态？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCurrentHttpCacheExpiry(0);
				String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=delProject&id="
						+ id + "&token=" + StateUtil.getTicket();
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						ToastUtil.showToast(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						BaseBean base = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
						// The row stays in the list unless the server reports status 0; otherwise
						// the server's message is shown.
						if (base.statusCode == 0) {
							ToastUtil.showToast("删除成功");
							// Removal is by object, through the list's equals, not by index.
							items.remove(item);
							notifyDataSetChanged();
						} else {
							ToastUtil.showToast(base.msg);
						}
					}
				});
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// 点赞
	final void sendPraise(final DiscoveryBean bean, final ViewHolder holder) {
		// Cleared before the request and restored in both callbacks.
		praiseEnabled = false;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);

		// The bean has already been toggled by the tap, so the flag follows the new state:
		// isPraised 1 sends flag 1, anything else sends flag 2.
		String flag = "2";
		if (bean.getIsPraised() == 1) {
			flag = "1";
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, Config.baseUrl + "/soaapi/v1/soap/club.php?act=likeProject&token="
				+ StateUtil.getTicket() + "&id=" + bean.getId() + "&flag=" + flag,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						praiseEnabled = true;
						ToastUtil.showToast(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						praiseEnabled = true;
						String result = responseInfo.result;
						Log.i("postpraise2net", result);
						// The bean is not updated from the response; the count shown stays the one
						// set locally before sending.
						RequestInterceptor.handleResponse(activity, result);
					}

				});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across removals.
		return position;
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	class ViewHolder {
		TextView commentCount;
		TextView content;
		TextView date;
		ImageButton followBtn;
		ImageButton shareBtn;
		ImageView head;
		TextView nickname;
		GridLayout discoverPicGrid;
		TextView praiseCount;
		ImageView praiseImg;
		TextView productName;
		ImageView userLevel;
		ImageView discoverPic;
		RelativeLayout commentLayout;
		RelativeLayout praiseLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every item must be a DiscoveryBean, or this cast throws.
		final DiscoveryBean bean = (DiscoveryBean) items.get(position);
		final ViewHolder holder;

		// Caps decoded images at 100x100. It is used only for the avatar.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapMaxSize(new BitmapSize(100, 100));

		// Recycled rows keep every setting from their previous post, so each field below is set
		// again for the current bean.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.main_discovery_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.userLevel = (ImageView) convertView.findViewById(R.id.user_level);
			holder.followBtn = (ImageButton) convertView.findViewById(R.id.follow_btn);
			holder.shareBtn = (ImageButton) convertView.findViewById(R.id.share_btn);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.productName = (TextView) convertView.findViewById(R.id.product_name);
			holder.discoverPicGrid = (GridLayout) convertView.findViewById(R.id.discover_pic_grid);
			holder.praiseImg = (ImageView) convertView.findViewById(R.id.praise_img);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.praiseCount);
			holder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
			holder.discoverPic = (ImageView) convertView.findViewById(R.id.discover_pic);
			holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.btn_comment_layout);
			holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.btn_praise_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 用户头像
		if (!TextUtils.isEmpty(bean.getUserHeadUrl())) {
			bitmapUtils.display(holder.head, StringUtils.replaceUnderscoreSuffix(bean.getUserHeadUrl(), "160"), config);
		} else {
			holder.head.setImageResource(R.drawable.icon_cat);
		}

		// Follow mode needs type 1 and a post by someone other than the logged-in user. The bean's
		// user id must be non-null, since equals is called on it.
		if (type == 1 && !bean.getUserId().equals(StateUtil.getLoginUid())) {
			if (bean.getIsFollowed() == 0) {
				holder.followBtn.setVisibility(View.VISIBLE);
				holder.followBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetCheckUtil.isNetworkAvailable()) {
							ToastUtil.showToast(R.string.net_no);
							return;
						}

						// The bean is marked followed before the request, so a second tap on the
						// same post sends nothing more.
						if (bean.getIsFollowed() == 0) {
							bean.setIsFollowed(1);
							followUser(bean, holder);

						}
					}
				});
			} else {
				holder.followBtn.setVisibility(View.GONE);
			}
			holder.shareBtn.setVisibility(View.GONE);

		} else {
			holder.followBtn.setVisibility(View.GONE);
			holder.shareBtn.setVisibility(View.VISIBLE);
			holder.shareBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = Config.baseUrl + "/zone/dongtais.php?id=" + bean.getId() + "&userid=" + bean.getUserId();
					// Cleared first so an image from an earlier share is not reused if no cached
					// file is found.
					ShareUtils.shareImagePath = null;
					try {
						// The "s_" cached file is tried before the "m_" one. If there is no
						// picture or neither file is cached, the exception is caught and no image
						// is shared.
						File file = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.insertAfterLastSlash(bean.getPicList().get(0), "s_"));
						if (file == null || !file.exists()) {
							file = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.insertAfterLastSlash(bean.getPicList().get(0), "m_"));
						}
						// If both lookups fail, file is null. The resulting exception is caught,
						// and the path stays null.
						ShareUtils.shareImagePath = file.getAbsolutePath();
					} catch (Exception e) {
						e.printStackTrace();
					}

					ShareUtils.shareTitle = bean.getNickname() + "的演艺动态";
					if (!TextUtils.isEmpty(bean.getContent())) {
						ShareUtils.shareText = bean.getContent();
					} else {
						ShareUtils.shareText = ShareUtils.shareTitle;
					}
					ShareUtils.shareUrl = url;
					// True only for the user's own post, so only the author gets the delete option
					// in the share sheet.
					boolean showDelete = StateUtil.getLoginUid().equals(bean.getUserId()) ? true : false;
					ShareUtils.share(activity, showDelete, true, new OnBtnReportClickListener() {
						@Override
						public void onReportClick() {
							// For the author, the report callback becomes a delete; for everyone
							// else it opens the report screen.
							if (bean.getUserId().equals(StateUtil.getLoginUid())) {
								confirmDelete(bean.getId(), bean);
							} else {
								Intent intent = new Intent(activity, ReportActivity.class);
								intent.putExtra("type", "Dynamic");
								intent.putExtra("id", bean.getId() + "");
								activity.startActivity(intent);
							}
						}
					});
				}
			});
		}

		if (TextUtils.isEmpty(bean.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			// The content is HTML-escaped before links are added and parsed, so only the generated
			// links act as markup. A literal "<b>" in a post is displayed as text.
			holder.content.setText(Html.fromHtml(StringUtils.linkifyUrls(TextUtils.htmlEncode(bean.getContent()))));
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			// A long press copies the raw content, not the escaped or linked form.
			holder.content.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 得到剪贴板管理
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(bean.getContent());
					ToastUtil.showToast("复制成功");
					return true;
				}
			});
		}

		// New params are made on each bind so sizes from a previous post are not carried over.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A null list or any count other than one uses the grid. Its width is three cells plus
		// three 4dp gaps; with picSize 274 at density 3, that is 822 + 36 = 858 px.
		if (bean.getPicList() == null || bean.getPicList().size() != 1) {
			params.width = picSize * 3 + ViewUtils.dip2px(activity, 4) * 3;// 图片间距
			holder.discoverPicGrid.setLayoutParams(params);
			holder.discoverPicGrid.setVisibility(View.VISIBLE);
			holder.discoverPic.setVisibility(View.GONE);
			holder.discoverPicGrid.setAdapter(new PicGridAdapter(this.activity, bean.getPicList(), picSize));
		} else {
			ArrayList<String> widthHeight = bean.getWidth_height();
			// Scaling happens only when exactly one non-empty size string exists; otherwise the
			// picture keeps WRAP_CONTENT.
			if (widthHeight.size() == 1 && !TextUtils.isEmpty(widthHeight.get(0))) {
				String size = widthHeight.get(0);
				// Expects "WIDTHxHEIGHT". If parsing fails, both stay 0 and the first branch runs:
				// 0 width gives a NaN height, and casting NaN to int gives 0.
				String[] sizeParts = size.split("x");
				int width = 0;
				int height = 0;
				try {
					width = Integer.parseInt(sizeParts[0]);
					height = Integer.parseInt(sizeParts[1]);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The longer side becomes half the screen and the other keeps the aspect ratio. On
				// a 1080 px screen, "800x600" gives 540x405 and "600x800" gives 405x540.
				if (width >= height) {
					params.width = ArtsApplication.screenWidth / 2;
					params.height = (int) (((double) ArtsApplication.screenWidth / 2 / width) * height);
				} else {
					params.height = ArtsApplication.screenWidth / 2;
					params.width = (int) (((double) ArtsApplication.screenWidth / 2 / height) * width);
				}
			}
			holder.discoverPic.setLayoutParams(params);
			holder.discoverPic.setVisibility(View.VISIBLE);
			holder.discoverPicGrid.setVisibility(View.GONE);
			bitmapUtils.display(holder.discoverPic, StringUtils.insertAfterLastSlash(bean.getPicList().get(0), "m_"));
			holder.discoverPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, PhotoGalleryActivity.class);
					intent.putExtra("piclist", bean.getPicList());
					intent.putExtra("position", 0);
					activity.startActivity(intent);
				}
			});
		}

		holder.date.setText(DateTimeUtil.formatRelativeTime(bean.getDate()));
		holder.productName.setText(bean.getProductName());
		holder.commentCount.setText(String.valueOf(bean.getCommentCount()));
		holder.praiseCount.setText(String.valueOf(bean.getPraiseCount()));
		// Praise color and count are set again by updatePraiseState a few lines below.
		holder.praiseCount.setTextColor(activity.getResources().getColorStateList(R.color.color_head));

		if (bean.getUserLevel() == 2) {
			holder.userLevel.setImageResource(R.drawable.lan_v);
		} else if (bean.getUserLevel() == 1) {
			holder.userLevel.setImageResource(R.drawable.huang_v);
		} else {
			holder.userLevel.setImageResource(R.drawable.transparent);
		}

		// Only values 1 and 2 set a color; any other value keeps the color the recycled row
		// already had.
		if (bean.getUserSex() == 1) {
			holder.nickname.setTextColor(activity.getResources().getColorStateList(R.color.project_name));
		} else if (bean.getUserSex() == 2) {
			holder.nickname.setTextColor(activity.getResources().getColorStateList(R.color.sex_famale));
		}

		holder.nickname.setText(bean.getNickname());

		updatePraiseState(bean, holder, false);

		// Checks network first, then the adapter-wide praiseEnabled flag. Only if both pass does
		// it toggle the bean.
		OnClickListener praiseListener = new OnClickListener() {
			public void onClick(View view) {
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else if (!praiseEnabled) {
					ToastUtil.showToast("点赞太频繁，稍后再试");
				} else {
					if (bean.getIsPraised() == 0) {
						bean.setIsPraised(1);
						// The count changes locally before the request. A post at 5 that was not
						// praised shows 6 and the praised icon at once.
						bean.setPraiseCount(bean.getPraiseCount() + 1);
					} else {
						bean.setIsPraised(0);
						bean.setPraiseCount(bean.getPraiseCount() - 1);
					}

					updatePraiseState(bean, holder, true);
					sendPraise(bean, holder);

				}

			}
		};

		holder.praiseLayout.setOnClickListener(praiseListener);

		OnClickListener userListener = new OnClickListener() {
			public void onClick(View view) {
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else {
					Intent intent = new Intent(activity, UserHomeActivity.class);
					intent.putExtra("userId", bean.getUserId());
					activity.startActivity(intent);
				}

			}
		};

		holder.head.setOnClickListener(userListener);
		holder.nickname.setOnClickListener(userListener);

		OnClickListener pinglunPanListener = new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, DiscoveryDetaiAty.class);
				intent.putExtra("id", bean.getId());
				// The row position and adapter type go to the detail screen. Request code 15 lets
				// the activity match the result in onActivityResult.
				intent.putExtra("position", position);
				intent.putExtra("type", type);
				activity.startActivityForResult(intent, 15);
			}
		};
		holder.commentLayout.setOnClickListener(pinglunPanListener);

		return convertView;
	}

}
