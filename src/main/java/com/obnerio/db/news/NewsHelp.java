/*
 * Opens the news.dp database at version 2 through a shared helper built on the application
 * context. On a fresh install, onCreate creates the push news and news tables and seeds one
 * newslist row. An upgrade from version 1 to 2 only adds the push news table.
 */
package com.obnerio.db.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnerio.ArtsApplication;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.model.NewsBean;
import com.obnerio.model.PushNewsBean;

import java.sql.SQLException;

public class NewsHelp extends OrmLiteSqliteOpenHelper {
	public static final String NAME = "news.dp";

	private static NewsHelp instance = null;

	public NewsHelp(Context context) {
		super(context, NAME, null, 2);

	}

	public static NewsHelp getHelper() {
		if (instance == null) {
			synchronized (NewsHelp.class) {
				instance = new NewsHelp(ArtsApplication.getInstance());
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i("NewsHelp", "onCreate");
			TableUtils.createTable(connectionSource, PushNewsBean.class);
			TableUtils.createTable(connectionSource, NewsBean.class);
			// Seeds one fixed type 3 row with messageId Integer.MAX_VALUE, marked as read. It is
			// inserted through the raw SQLiteDatabase, not through a DAO, right after the tables
			// are created.
			ContentValues cv=new ContentValues();
			cv.put("messageId", Integer.MAX_VALUE);
			cv.put("type", 3);
			cv.put("title", "私信");
			cv.put("hint", "暂无新消息");
			cv.put("time", System.currentTimeMillis());
			cv.put("permission", 0);
			cv.put("isRead", PushNewsDao.IS_Read);
			cv.put("baoming_end_time", "");
			cv.put("pic", "");
			cv.put("nickname", "");
			cv.put("push_num", 0);
			database.insert("newslist", null, cv);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled; any other version pair leaves the schema
		// unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			try {
				TableUtils.createTable(connectionSource, PushNewsBean.class);
				Log.i("NewsHelp", "onUpgrade");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

}
