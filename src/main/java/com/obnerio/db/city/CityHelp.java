/*
 * Opens the region.db SQLite database at version 1 through one shared ORMLite helper built on the
 * application context. Its create and upgrade callbacks only log, so no tables are made here.
 */
package com.obnerio.db.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.obnerio.ArtsApplication;

public class CityHelp extends OrmLiteSqliteOpenHelper {

	private static CityHelp instance = null;

	public CityHelp(Context context) {
		super(context, "region.db", null, 1);

	}

	/**
	 * Builds the helper on the first call and returns that same instance on every later call.
	 */
	public static CityHelp getHelper() {
		if (instance == null) {
			synchronized (CityHelp.class) {
				instance = new CityHelp(ArtsApplication.getInstance());
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		Log.i("cityhelp", "oncreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i("cityhelp", "onUpgrade");

	}

}
