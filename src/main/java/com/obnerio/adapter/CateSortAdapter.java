/*
 * Feeds a list view with category rows, one plain text row per CateBean showing its cate_name. The
 * adapter keeps the caller's list object rather than a copy, so its count and rows always follow
 * what that list holds when the view next asks.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerio.model.CateBean;

import java.util.ArrayList;

/**
 * 分类弹窗的列表：每行显示 cate_name。持有传入的列表本身，外部改动列表后 notifyDataSetChanged 即可刷新。
 */
public class CateSortAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CateBean> cates;

	public CateSortAdapter(Context context, ArrayList<CateBean> cates) {
		this.context = context;
		this.cates = cates;
	}

	@Override
	public int getCount() {
		return cates.size();
	}

	@Override
	public Object getItem(int position) {
		return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one, otherwise inflates the platform's one-line
		// layout, whose root is itself a TextView, which is what makes the cast hold.
		TextView nameText = (TextView) (convertView != null ? convertView : View.inflate(context,
				android.R.layout.simple_list_item_1, null));
		nameText.setText(cates.get(position).cate_name);
		return nameText;
	}
}
