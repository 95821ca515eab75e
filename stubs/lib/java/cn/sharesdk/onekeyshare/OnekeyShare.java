// Stand-in for the app's customized ShareSDK OnekeyShare (not in the repo): a plain dialog with a
// "分享" item (a system share chooser) and an optional "删除"/"举报" item.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.onekeyshare.theme.MShareContentCustomizeCallback;

import com.obnerio.listener.OnBtnReportClickListener;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The image path is dropped in this stub, unlike ShareSDK's OnekeyShare, which passes it on
	 * with the shared content; here only text is shared.
	 */
	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setShareContentCustomizeCallback(MShareContentCustomizeCallback callback) {
	}

	public void show(Context context, boolean showDelete, boolean showReport, OnBtnReportClickListener listener) {
		String[] items = showReport && listener != null ? new String[] { "分享", showDelete ? "删除" : "举报" } : new String[] { "分享" };
		new AlertDialog.Builder(context).setItems(items, (dialog, which) -> {
			if (which == 1) {
				listener.onReportClick();
				return;
			}
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, title)
					.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + url);
			context.startActivity(Intent.createChooser(send, title));
		}).show();
	}
}
