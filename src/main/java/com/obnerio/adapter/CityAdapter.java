/*
 * Feeds a list view with city rows, one plain text row per CityBean showing its region_name, read
 * straight from the list passed to the constructor.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerio.model.CityBean;

import java.util.ArrayList;

/**
 * 城市列表：每行显示 region_name。
 */
public class CityAdapter extends BaseAdapter {
	private ArrayList<CityBean> cities;
	private Context context;

	public CityAdapter(ArrayList<CityBean> cities, Context context) {
		this.cities = cities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id does not identify a city once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameText = (TextView) (convertView != null ? convertView : View.inflate(context,
				android.R.layout.simple_list_item_1, null));
		nameText.setText(cities.get(position).region_name);
		return nameText;
	}
}
