/*
 * Builds a PoiItem from typed text rather than from a map search. The title and address come from
 * two edit fields, and the province, city and district names come from three cascading spinners
 * fed by CityDao. Picking a province reloads the city spinner and empties the district spinner;
 * picking a city reloads the district spinner. A saved history of recent names can be tapped to
 * refill the title field, and confirming moves the title to the front of that history and saves it
 * before returning the item.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.adapter.CityAdapter;
import com.obnerio.db.city.CityDao;
import com.obnerio.db.city.CityHelp;
import com.obnerio.model.CityBean;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 选择地点：手填地点名称和详细地址，省/市/区取自 region.db，以 extra "poiitem" 返回 PoiItem。
 */
public class GetLocationActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private EditText titleEdit, addressEdit;
	private Spinner provinceSpinner, citySpinner, districtSpinner;
	/**
	 * Stays null when getting the DAO throws; the province spinner then gets an empty list.
	 */
	private CityDao cityDao;
	private ArrayList<String> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_location);
		titleEdit = (EditText) findViewById(R.id.title_et);
		addressEdit = (EditText) findViewById(R.id.address_et);
		provinceSpinner = (Spinner) findViewById(R.id.province_sp);
		citySpinner = (Spinner) findViewById(R.id.city_sp);
		districtSpinner = (Spinner) findViewById(R.id.district_sp);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		provinceSpinner.setOnItemSelectedListener(this);
		citySpinner.setOnItemSelectedListener(this);

		try {
			cityDao = (CityDao) CityHelp.getHelper().getDao(CityBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Type-1 rows fill the top spinner; the lower levels come from getCitysByParentId in
		// onItemSelected.
		ArrayList<CityBean> provinces = cityDao == null ? null : cityDao.getCitysByType(1);
		provinceSpinner.setAdapter(new CityAdapter(provinces == null ? new ArrayList<CityBean>()
				: provinces, this));

		// The ListView's adapter is built on this same list object, and onClick edits and saves
		// it.
		history = StateUtil.getSearchLocationHistory();
		ListView historyList = (ListView) findViewById(R.id.history_list);
		historyList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history));
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				titleEdit.setText(history.get(position));
				titleEdit.setSelection(titleEdit.length());
			}
		});
	}

	/**
	 * 选中省后列出其下的市，选中市后列出其下的区
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		CityBean selected = (CityBean) parent.getItemAtPosition(position);
		// Children are looked up by the selected row's region_id; a null result becomes an empty
		// adapter.
		ArrayList<CityBean> children = cityDao.getCitysByParentId(selected.region_id);
		CityAdapter adapter = new CityAdapter(children == null ? new ArrayList<CityBean>() : children, this);
		// A new province also empties the district spinner, so a district from the old province
		// cannot be submitted; districts are refilled when a city selection is reported.
		if (parent == provinceSpinner) {
			citySpinner.setAdapter(adapter);
			districtSpinner.setAdapter(new CityAdapter(new ArrayList<CityBean>(), this));
		} else {
			districtSpinner.setAdapter(adapter);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Returns an empty string when the spinner has nothing selected, for example when its list is
	 * empty.
	 */
	private String selectedName(Spinner spinner) {
		CityBean city = (CityBean) spinner.getSelectedItem();
		return city == null ? "" : city.region_name;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			String title = titleEdit.getText().toString().trim();
			if (TextUtils.isEmpty(title)) {
				ToastUtil.showToast("请输入地点名称");
				return;
			}
			// Built with an empty id and the point (0, 0); the title and address are the trimmed
			// field texts.
			PoiItem poiItem = new PoiItem("", new LatLonPoint(0, 0), title,
					addressEdit.getText().toString().trim());
			poiItem.setProvinceName(selectedName(provinceSpinner));
			poiItem.setCityName(selectedName(citySpinner));
			poiItem.setAdName(selectedName(districtSpinner));
			// 最近的在前，最多 10 条
			history.remove(title);
			// Removing the title first moves a repeated name to the front instead of storing it
			// twice.
			history.add(0, title);
			if (history.size() > 10) {
				// After an insert into a full list there are 11 entries and index 10 is the
				// oldest, so removing it keeps exactly 10.
				history.remove(10);
			}
			StateUtil.saveSearchLocationHistory(history);
			Intent intent = new Intent();
			intent.putExtra("poiitem", poiItem);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
