/*
 * Base for holders that build their view once, tag it with the holder, and rebind whenever new
 * data is set.
 */
package com.obnerio.holder;

import android.content.Context;
import android.view.View;

/**
 * 基类holder
 * 
 */
public abstract class BaseHolder<Data> {
	protected View view;
	protected Context context;
	protected Data data;

	public BaseHolder(Context context) {
		this.context = context;
		// createView runs inside this constructor, before subclass field initializers and
		// constructor bodies.
		this.view = createView();
		view.setTag(this);
	}

	protected abstract View createView();

	public View getView() {
		return view;
	}

	public void setData(Data data) {
		this.data = data;
		bindData();
	}

	public Data getData() {
		return data;
	}

	public abstract void bindData();
}
