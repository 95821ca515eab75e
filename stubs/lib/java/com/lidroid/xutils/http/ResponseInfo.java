// Stand-in for xUtils 2 ResponseInfo (not served): only the result the app reads.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
