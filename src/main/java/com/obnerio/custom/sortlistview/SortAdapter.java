/*
 * Binds a list of CityBean items to rows that show the region name, with a catalog header only on
 * the first row of each letter group. getView asks getSectionForPosition for the row's first sort
 * character and getPositionForSection for the first row with that character. The header shows when
 * the two positions match. The adapter keeps the list it is given, and setCities swaps it and
 * refreshes the view.
 */
package com.obnerio.custom.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obnerio.R;
import com.obnerio.model.CityBean;

import java.util.List;

/**
 * 排序后的sortlistview 的适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<CityBean> cities = null;
	private Context context;

	public SortAdapter(Context context, List<CityBean> cities) {
		this.context = context;
		this.cities = cities;
	}

	public void setCities(List<CityBean> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan in which the first matching row wins. For example, sectionIndex 65 ('A')
		// returns the first row whose sort string starts with 'a' or 'A'; with no match the result
		// is -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = cities.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}
	/**
	 * 根据position 获取sortString 的首字母
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the first sort letter, so "B" gives 66.
		return cities.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null; 
	}
	/**
	 * 给list 中item 赋值
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CityBean city = cities.get(position);
		// A recycled row already carries its ViewHolder in its tag, which skips inflating and
		// findViewById; new rows store their holder there.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(city.getSortLetters());
		} else {
			// The header must be hidden here because a recycled row may still show one from its
			// previous position.
			viewHolder.catalog.setVisibility(View.GONE);
		}

		viewHolder.title.setText(this.cities.get(position).getRegion_name());

		return convertView;
	}

	final static class ViewHolder {
		TextView catalog;
		TextView title;
	}
}
