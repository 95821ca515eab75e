package com.obnerio.db.news;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.obnerio.model.NewsBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewsDao extends BaseDaoImpl<NewsBean, Integer>{
	private int pageSize = 15;

	public NewsDao(ConnectionSource connectionSource, Class<NewsBean> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}
	
	
	public void clear() {
		try {
		// The type 3 row seeded by NewsHelp survives with its hint reset. Every other row is
		// deleted.
		executeRawNoArgs("update newslist set hint ='暂无新消息' where type =3");
		executeRawNoArgs("delete  from newslist where type <> 3");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteByMessageId(long msgId) {
		try {
			DeleteBuilder<NewsBean, Integer> deleteBuilder = this.deleteBuilder();
	        deleteBuilder.where().eq("messageId",msgId);
	        PreparedDelete<NewsBean> prepare = deleteBuilder.prepare();
	        this.delete(prepare);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pages are 1-based with 15 rows each, newest first. Page 3 skips 30 rows. Returns null for
	 * page 0 or less, or on error.
	 */
	public ArrayList<NewsBean> getNewsListByPage(int page) {
		try {
			if(page<=0){
				return null;
			}
				QueryBuilder<NewsBean, Integer> queryBuilder = this.queryBuilder();
				PreparedQuery<NewsBean> prepare = queryBuilder.limit(pageSize).offset((page-1)*pageSize).orderBy("time",false).prepare();
				return (ArrayList<NewsBean>) query(prepare);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Every type except 2 keeps at most one row. If a row of that type exists, the item is written
	 * into that row instead of inserted. Type 2 items, and the first of other types, are inserted
	 * only when their id is absent.
	 */
	public void insertNews(ArrayList<NewsBean> beans) {
		if(beans==null||beans.size()<=0){
			return;
		}
		Iterator<NewsBean> iterator = beans.iterator();
		try {
			while(iterator.hasNext()){
				NewsBean next = iterator.next();
				if(next.getType()!=2){
					List<NewsBean> list = this.queryForEq("type", next.getType());
					if(list.size()>0){
						next.setId(list.get(0).getId());
						this.update(next);
						continue;
					}
				}
			  // Inserted only when no row has this messageId yet.
			  if(queryForEq("messageId", next.getMessageId()).isEmpty()){
				  this.create(next);
			  }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateReadNews( NewsBean newsBean) {
		
		try {
			this.update(newsBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
