/*
 * Hosts the discovery screen: a bar for unread interaction messages, a publish button and a
 * MainDiscoveryFragment list added as a child fragment. checkUnreadMsg sets the bar from the
 * unread count and last head image in the push message table. It runs on every resume and whenever
 * the RECEIVE_MSG broadcast arrives. The receiver is registered in onCreateView and unregistered
 * in onDestroyView, so the pair stays balanced when the view is recreated.
 */
package com.obnerio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.R;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.PushMsgActivity;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.model.PushNewsBean;

/**
 * 发现页：新互动消息提示条、发布入口和动态列表
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Broadcast action that makes this screen recheck unread messages; senders must use exactly
	 * this string.
	 */
	public static String receiveMsgAction = "com.obnerio.action.RECEIVE_MSG";

	public MainDiscoveryFragment listFragment;
	private View msgBar;
	private ImageView msgHead;
	private TextView msgCount;
	private BitmapUtils bitmapUtils;

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkUnreadMsg();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery, container, false);
		msgBar = view.findViewById(R.id.discovery_msg_bar);
		msgHead = (ImageView) view.findViewById(R.id.discovery_msg_head);
		msgCount = (TextView) view.findViewById(R.id.discovery_msg_count);
		msgBar.setOnClickListener(this);
		view.findViewById(R.id.discovery_publish).setOnClickListener(this);
		bitmapUtils = new BitmapUtils(getActivity());
		listFragment = new MainDiscoveryFragment();
		// replace puts a new list fragment into the frame each time the view is created, and
		// listFragment always points to the newest one.
		getChildFragmentManager().beginTransaction().replace(R.id.discovery_list_frame, listFragment).commit();
		getActivity().registerReceiver(msgReceiver, new IntentFilter(receiveMsgAction));
		return view;
	}

	// 有未读的评论、赞、关注时显示提示条
	private void checkUnreadMsg() {
		try {
			// The dao is looked up on every call. Any exception, including a failed lookup, is
			// printed and leaves the bar as it was.
			PushNewsDao dao = (PushNewsDao) NewsHelp.getHelper().getDao(PushNewsBean.class);
			long count = dao.getUnReadCount();
			if (count > 0) {
				// Example: a count of 3 shows "3条新消息" with the head image from getLastHeadImg.
				msgCount.setText(count + "条新消息");
				bitmapUtils.display(msgHead, dao.getLastHeadImg());
				msgBar.setVisibility(View.VISIBLE);
			} else {
				msgBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discovery_msg_bar:
			startActivity(new Intent(getActivity(), PushMsgActivity.class));
			break;
		case R.id.discovery_publish:
			Intent intent = new Intent(getActivity(), PublishNewsActivity.class);
			intent.putExtra("type", PublishNewsActivity.TYPE_NEWS);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkUnreadMsg();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(msgReceiver);
		super.onDestroyView();
	}
}
