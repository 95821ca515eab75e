// Stand-in for RongCloud IMKit 1.x RongIM (not served): a local fake of the IM cloud. connect()
// always succeeds; messages arrive only through deliver(), status changes through changeStatus().
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import io.rong.imlib.RongIMClient;

public class RongIM {
	private static RongIM instance;
	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private ConnectionStatusListener connectionStatusListener;
	private OnReceiveMessageListener receiveMessageListener;
	private int unreadCount;

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}

	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			instance.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
			callback.onSuccess(token);
		});
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public int getTotalUnreadCount() {
		return unreadCount;
	}

	public void startConversationList(Context context) {
		unreadCount = 0;
		Toast.makeText(context, "私信功能暂不可用", Toast.LENGTH_SHORT).show();
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		Toast.makeText(context, "私信功能暂不可用", Toast.LENGTH_SHORT).show();
	}

	/** Test hook: a message from the cloud, handed to the receive listener on the caller's thread. */
	public void deliver(RongIMClient.Message message) {
		unreadCount++;
		if (receiveMessageListener != null)
			receiveMessageListener.onReceived(message, 0);
	}

	/** Test hook: a connection status change, reported to the status listener. */
	public void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
		this.status = status;
		if (connectionStatusListener != null)
			connectionStatusListener.onChanged(status);
	}
}
