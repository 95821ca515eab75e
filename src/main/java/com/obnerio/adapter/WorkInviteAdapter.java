/*
 * Fills work-invitation rows with the invited chance's picture, the inviter's avatar and name,
 * times, location and contact person. Each bind looks its views up through
 * ViewHolderUtil.findViewCached and sets or resets every field, so a recycled row shows only its
 * current bean. The contact button opens a popup that is given the same click listener, and that
 * listener either starts a private chat, places a phone call or shows a new popup, depending on
 * the clicked view's id. Tapping the chance area opens its detail screen.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.R;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.custom.WorkInvitePopupWindow;
import com.obnerio.model.WorkInviteBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ViewHolderUtil;

import java.util.ArrayList;

import io.rong.imkit.RongIM;

public class WorkInviteAdapter extends BaseAdapter {
	Context context;
	private ArrayList<WorkInviteBean> items;
	private BitmapUtils bitmapUtils;
	/**
	 * A single popup field is shared by all rows and holds the popup most recently created by any
	 * contact button.
	 */
	WorkInvitePopupWindow popupWindow;

	public WorkInviteAdapter(Context context, ArrayList<WorkInviteBean> items) {
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
		this.items = items;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated from the layout.
		View view = convertView;
		if (view == null)
			view = View.inflate(context, R.layout.adapter_work_invite, null);
		ImageView pic = ViewHolderUtil.findViewCached(view, R.id.pic);
		final WorkInviteBean inviteBean = items.get(position);
		RelativeLayout chanceLayout = ViewHolderUtil.findViewCached(view,
				R.id.chance_layout);
		ImageView chanceInviteImg = ViewHolderUtil.findViewCached(view,
				R.id.chance_invite_img);
		TextView chanceInviteName = ViewHolderUtil.findViewCached(view,
				R.id.chance_invite_nickname);
		TextView inviteTime = ViewHolderUtil.findViewCached(view,
				R.id.invite_time);
		TextView viewTime = ViewHolderUtil.findViewCached(view, R.id.view_time);
		TextView inviteLocation = ViewHolderUtil.findViewCached(view,
				R.id.invite_location);
		TextView inviteName = ViewHolderUtil.findViewCached(view,
				R.id.invite_name);
		TextView inviteMobile = ViewHolderUtil.findViewCached(view,
				R.id.invite_mobile);
		TextView title = ViewHolderUtil.findViewCached(view, R.id.title);
		ImageButton contactBtn = ViewHolderUtil.findViewCached(view, R.id.v);
		// A new listener per bind captures this row's bean, so chat and call use the bean of the
		// row whose contact button opened the popup.
		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids btn_take_photo and btn_pick_photo start a private chat and place a phone
				// call; any other id, including the contact button's own, creates a popup given
				// this same listener and shows it at the bottom centre of the list.
				if (v.getId() == R.id.btn_take_photo) { // 私信
					popupWindow.dismiss();
					RongIM.getInstance().startPrivateChat(context,
							inviteBean.user_id + "", inviteBean.nickname);

				} else if (v.getId() == R.id.btn_pick_photo) // 拨打电话
				{
					popupWindow.dismiss();
					Intent callIntent = new Intent();
					callIntent.setAction(Intent.ACTION_CALL);
					// ACTION_CALL with a tel: URI built from link_mob dials the number directly
					// rather than opening the dialer.
					callIntent.setData(Uri.parse("tel:" + inviteBean.link_mob));
					context.startActivity(callIntent);
				} else {
					popupWindow = new WorkInvitePopupWindow(context, this);
					popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}

			}
		});
		// Visibility is set on both branches because a recycled row may carry the previous bean's
		// picture state.
		if (!TextUtils.isEmpty(inviteBean.pic)) {
			String picPath = inviteBean.pic;
			pic.setVisibility(View.VISIBLE);
			// The stored path is rewritten with StringUtils.insertAfterLastSlash and "s_", and
			// only the rewritten path is loaded.
			picPath = StringUtils.insertAfterLastSlash(picPath, "s_");
			bitmapUtils.display(pic, picPath);
		} else {
			pic.setVisibility(View.GONE);
		}
		chanceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, ChanceDetailActivity.class);
				// The chance id is sent as a String extra under "id".
				intent.putExtra("id", String.valueOf(inviteBean.chanceId));
				context.startActivity(intent);

			}
		});

		// With no photo URL the cat icon is set, replacing any avatar left by a recycled row.
		if (!TextUtils.isEmpty(inviteBean.photoUrl))
			bitmapUtils.display(chanceInviteImg, inviteBean.photoUrl);
		else
			chanceInviteImg.setImageResource(R.drawable.icon_cat);
		chanceInviteName.setText(inviteBean.nickname);
		title.setText(inviteBean.title);
		viewTime.setText(DateTimeUtil.formatDateTime(inviteBean.view_time));
		inviteTime.setText(DateTimeUtil.formatDateTime(inviteBean.create_time));
		// The four location parts are joined with no separator, in the order region, town,
		// address, location title.
		inviteLocation.setText(inviteBean.region_name + inviteBean.town
				+ inviteBean.address + inviteBean.locationtitle);
		inviteMobile.setText(inviteBean.link_mob);
		inviteName.setText(inviteBean.link_man);

		return view;
	}

}
