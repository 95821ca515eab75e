/*
 * Opens the ShareSDK one-key share panel with the static fields as its content. Callers set
 * shareText, shareTitle, shareImagePath and shareUrl before calling share, and the values stay for
 * later calls until changed.
 */
package com.obnerio.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.theme.MShareContentCustomizeCallback;

import com.obnerio.R;
import com.obnerio.listener.OnBtnReportClickListener;

public class ShareUtils {
	public static String shareText;
	public static String shareTitle = "示例应用";
	public static String shareImagePath;
	public static String shareUrl = "http://www.share-site.example";

	public static void share(final Context context, boolean showDownload,
			boolean showCollect, OnBtnReportClickListener listener) {
		// The SDK is initialized on every call, so share needs no earlier setup.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.logo, context.getString(R.string.app_name));
		oks.setTitle(shareTitle);
		oks.setText(shareText);
		oks.setImagePath(shareImagePath);
		oks.setUrl(shareUrl);
		oks.setSite(context.getString(R.string.app_name));
		oks.setShareContentCustomizeCallback(new MShareContentCustomizeCallback());
		oks.show(context, showDownload, showCollect, listener);
	}
}
