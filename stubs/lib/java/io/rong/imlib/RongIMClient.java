// Stand-in for RongCloud IMLib 1.x RongIMClient (not served): only the nested types the app uses.
package io.rong.imlib;

public class RongIMClient {
	public abstract static class ConnectCallback {
		public enum ErrorCode {
			UNKNOWN
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class MessageContent {
	}

	public static class Message {
		private final MessageContent content;

		public Message(MessageContent content) {
			this.content = content;
		}

		public MessageContent getContent() {
			return content;
		}
	}
}
