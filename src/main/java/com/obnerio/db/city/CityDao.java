/*
 * Reads CityBean rows from the region table through ORMLite query builders, matching on
 * region_name, parent_id or type. getCitysByName chains two queries: it finds the province row by
 * name, then fetches the rows whose parent_id equals that row's region_id. An SQLException is
 * printed and the method returns null.
 */
package com.obnerio.db.city;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.obnerio.model.CityBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CityDao extends BaseDaoImpl<CityBean, Integer> {

	public CityDao(ConnectionSource connectionSource, Class<CityBean> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);

	}
	
	public CityBean getCityByName(String regionName) {
		CityBean cityBean = null;
		try {
			PreparedQuery<CityBean> preparedQuery = this.queryBuilder()
					.where().eq("region_name", regionName).prepare();
			List<CityBean> list = query(preparedQuery);
			// If nothing matches, cityBean stays null, so the caller gets null both for no match
			// and for a query error.
			if(list!=null&&list.size()>0){
				cityBean = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cityBean;
	}
	
	/**
	 * 
	 * @param province
	 * @return 查询所有市的信息
	 */
	public ArrayList<CityBean> getCitysByName(String province) {
		try {
			PreparedQuery<CityBean> preparedQuery = this.queryBuilder()
					.where().eq("region_name", province).prepare();
			ArrayList<CityBean> provinces = (ArrayList<CityBean>) query(preparedQuery);
			ArrayList<CityBean> cities = null;
			// Only the first province with that name is used; with no such province the result is
			// null, not an empty list.
			if (provinces != null && provinces.size() > 0) {
				int id = provinces.get(0).region_id;
				preparedQuery = this.queryBuilder()
						.where().eq("parent_id", id).prepare();
				cities = (ArrayList<CityBean>) this
						.query(preparedQuery);
			}
			return cities;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ArrayList<CityBean> getCitysByParentId(int parent_id) {
		try {
			PreparedQuery<CityBean> preparedQuery = this.queryBuilder()
					.where().eq("parent_id", parent_id).prepare();
			return (ArrayList<CityBean>) this
					.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns every row whose type column equals the given value, or null on an SQLException.
	 */
	public ArrayList<CityBean> getCitysByType(int type) {
		try {
			PreparedQuery<CityBean> preparedQuery = this.queryBuilder().where()
					.eq("type", type).prepare();
			return (ArrayList<CityBean>) this
					.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
