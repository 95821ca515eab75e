// Stand-in for RongCloud's TextMessage (not served): a text message body.
package io.rong.message;

import io.rong.imlib.RongIMClient;

public class TextMessage extends RongIMClient.MessageContent {
	private String content;
	private String pushContent;

	public static TextMessage obtain(String text) {
		TextMessage message = new TextMessage();
		message.content = text;
		return message;
	}

	public String getContent() {
		return content;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
}
