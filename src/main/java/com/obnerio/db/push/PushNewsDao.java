/*
 * Queries the pushnews table through ORMLite, splitting rows by the is_read flag, where UNREAD is
 * 0 and IS_Read is 1. It counts and lists unread rows, pages read rows ten at a time with the
 * newest first, and fetches the photo URL of the newest row. It can also clear the whole table.
 */
package com.obnerio.db.push;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.obnerio.model.PushNewsBean;

import java.sql.SQLException;
import java.util.ArrayList;

public class PushNewsDao extends BaseDaoImpl<PushNewsBean, Integer> {

	// 0 未读，1 已读
	public static int UNREAD = 0;
	public static int IS_Read = 1;

	public PushNewsDao(ConnectionSource connectionSource,
			Class<PushNewsBean> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * @return 获取 pushnews 表中未读的 数量
	 */
	public long getUnReadCount() {
		// UNREAD is joined into raw SQL, and the count comes back as a single long; a failing
		// query leaves the result at 0.
		String sql = "select count(1) from pushnews where is_read =" + UNREAD;
		long count = 0;
		try {
			count = queryRawValue(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("pushnewsDao", e.toString());
		}
		return count;
	}

	/**
	 * 清除所有的数据
	 */
	public void clearAllData() {
		try {
			this.executeRawNoArgs("delete from pushnews");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public String getLastHeadImg() throws SQLException {
		QueryBuilder<PushNewsBean, Integer> builder = this.queryBuilder();
		// ge with UNREAD (0) admits every row whose is_read is 0 or more. Sorting by time in
		// descending order makes queryForFirst return the newest of those rows.
		builder.where().ge("is_read", UNREAD);
		builder.orderBy("time", false);
		PushNewsBean pushNewsBean = this.queryForFirst(builder.prepare());
		return pushNewsBean.getPhoto_url();
		
	}
	
	/**
	 * @return 获取pushnews 表中 未读的数据
	 */
	public ArrayList<PushNewsBean> getUnReadNews() throws SQLException {
		QueryBuilder<PushNewsBean, Integer> builder = this.queryBuilder();
		builder.where().eq("is_read", UNREAD);
		return (ArrayList<PushNewsBean>) this
				.query(builder.prepare());
	}
	
	
	public ArrayList<PushNewsBean> getReadNewsByPage(int page) throws SQLException {
		if(page<=0){
			return null;
		}
		QueryBuilder<PushNewsBean, Integer> builder = this.queryBuilder();
		builder.where().eq("is_read", IS_Read);
		// Page 1 covers offsets 0 to 9 and page 3 starts at offset 20; a page below 1 returned
		// null above.
		builder.limit(10).offset((page-1)*10);
		builder.orderBy("time", false);
		return (ArrayList<PushNewsBean>) this
				.query(builder.prepare());
	}
	
}
