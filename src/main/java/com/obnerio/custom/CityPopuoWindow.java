/*
 * Full-screen popup listing a city and its child regions, read from a local database through
 * CityDao. The city name comes from StateUtil, or "北京" when that is empty. The rows are a
 * synthetic "全部" entry of type -1, then the current city, then its children. Tapping a row reports
 * cities.get(pos) to the listener and dismisses; tapping the background only dismisses.
 */
package com.obnerio.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.obnerio.R;
import com.obnerio.adapter.CityAdapter;
import com.obnerio.db.city.CityDao;
import com.obnerio.db.city.CityHelp;
import com.obnerio.model.CityBean;
import com.obnerio.utils.StateUtil;

import java.sql.SQLException;
import java.util.ArrayList;

public class CityPopuoWindow extends PopupWindow {
    private ListView cityList;
    private RelativeLayout backgroundLayout;
    private CityAdapter adapter;
    private CityDao cityDao;
    private Context context;
    private int level;
    ArrayList<CityBean> cities;
    private HttpUtils httpUtils;
    private ProgressBar progressBar;

    public CityPopuoWindow(Context context, int level) {
        this.level = level;
        this.context = context;
        View base = View.inflate(context, R.layout.list_popupwindow, null);
        cityList = (ListView) base.findViewById(R.id.list_left);
        backgroundLayout = (RelativeLayout) base.findViewById(R.id.background);
        progressBar = (ProgressBar) base.findViewById(R.id.progressBar);
        setContentView(base);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(this.context.getResources().getDrawable(R.color.alterdialog_tran_gray));//设置灰色背景

        initData();
    }

    private void initData() {
        try {
            // If getDao throws, cityDao stays null, and loadCities then fails inside its
            // catch-all, leaving the list with no adapter.
            cityDao = (CityDao) CityHelp.getHelper().getDao(CityBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        httpUtils = new HttpUtils();
        // Starts empty so the field is set even if loading fails; loadCities replaces it with the
        // DAO's list on success.
        cities = new ArrayList<>();
        String cur = StateUtil.getUserAddress();
        if (TextUtils.isEmpty(cur)) cur = "北京";
        loadCities(cur);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                if (itemClickListener != null) {
                    itemClickListener.onCitySelected(cities.get(pos));
                }
                dismiss();
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadCities(String curCity) {
        try {
            // If this lookup returns null, reading cur.region_id throws, and the catch below
            // leaves the list empty.
            CityBean cur = cityDao.getCityByName(curCity);
            cities = cityDao.getCitysByParentId(cur.region_id);
            // After both add(0, ...) calls, row 0 is "全部", row 1 the current city and rows 2
            // onward its children; three children give five rows.
            cities.add(0, cur);

            CityBean nearByCity = new CityBean();
            nearByCity.region_name = "全部";
            nearByCity.type = -1;
            cities.add(0, nearByCity);
            // The adapter is attached only after every step above succeeds.
            adapter = new CityAdapter(cities, context);
            cityList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnCityItemClickListener {
        public void onCitySelected(CityBean city);
    }

    OnCityItemClickListener itemClickListener;

    public void setOnCityItemClickListener(OnCityItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
