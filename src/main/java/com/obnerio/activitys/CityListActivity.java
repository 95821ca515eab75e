/*
 * Reads the type-2 rows through CityDao once, gives each one a sort letter, sorts the list with
 * PinyinComparator and hands it to a SortAdapter. Filtering and selection both work on that one
 * sorted list: the search box swaps a filtered subset into the adapter, and a tap reads the city
 * from the adapter's current list. If the query fails, the screen shows an empty list.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.custom.sortlistview.PinyinComparator;
import com.obnerio.custom.sortlistview.SortAdapter;
import com.obnerio.db.city.CityDao;
import com.obnerio.db.city.CityHelp;
import com.obnerio.model.CityBean;
import com.obnerio.utils.StateUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 手动选择城市：region.db 中的市按拼音首字母分组，可按名称筛选。选中后保存为用户所在城市，
 * 并以 extra "city"（CityBean）返回。
 */
public class CityListActivity extends BaseActivity {
	/**
	 * Full sorted list. filter() always searches this list and never the subset on screen, so
	 * deleting characters brings cities back.
	 */
	private ArrayList<CityBean> allCities = new ArrayList<CityBean>();
	private SortAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// A null result or an SQLException leaves allCities as the empty list it was
			// initialised with.
			ArrayList<CityBean> cities = ((CityDao) CityHelp.getHelper().getDao(CityBean.class)).getCitysByType(2);
			if (cities != null) {
				allCities = cities;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (CityBean city : allCities) {
			// Letters are assigned before Collections.sort and before the adapter receives the
			// list.
			city.setSortLetters(getSortLetter(city.region_name));
		}
		Collections.sort(allCities, new PinyinComparator());
		adapter = new SortAdapter(this, allCities);
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter rather than allCities, because positions refer to the
				// filtered list being shown.
				CityBean city = (CityBean) adapter.getItem(position);
				// CityPopuoWindow 按名称读回
				StateUtil.setUserAddress(city.region_name);
				Intent intent = new Intent();
				intent.putExtra("city", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		((EditText) findViewById(R.id.search_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so input made only of spaces counts as empty and shows the full list.
				filter(s.toString().trim());
			}
		});
	}

	private void filter(String name) {
		if (TextUtils.isEmpty(name)) {
			adapter.setCities(allCities);
			return;
		}
		ArrayList<CityBean> result = new ArrayList<CityBean>();
		for (CityBean city : allCities) {
			// Plain substring match: searching 州 keeps both 广州 and 杭州. Cities with a null name
			// never match.
			if (city.region_name != null && city.region_name.contains(name)) {
				result.add(city);
			}
		}
		adapter.setCities(result);
	}

	/**
	 * 名称首字的拼音首字母（大写），不是字母时为 "#"
	 */
	private String getSortLetter(String name) {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		// Only the first character is converted. For 北京 the first reading is "bei3", giving "B".
		// pinyin4j returns null for a non-Chinese character, so the name itself is used: "Xian"
		// gives "X", while "1st" gives "1", which fails the regex and becomes "#".
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
		String letter = (pinyins != null && pinyins.length > 0 ? pinyins[0] : name).substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
