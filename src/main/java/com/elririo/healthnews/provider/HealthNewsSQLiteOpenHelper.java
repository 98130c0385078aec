/*
 * Opens the app's SQLite database file "health_news.db" at schema version 1. When the framework
 * creates the file, it builds every table through HealthNewsDatabaseBuilder.
 */
package com.elririo.healthnews.provider;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HealthNewsSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "health_news.db";
	public static final String TAG = "HealthNewsDatabase";
	private static final int DATABASE_VERSION = 1;

	/**
	 * @param context
	 */
	public HealthNewsSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * @param context
	 * @param errorHandler
	 */
	public HealthNewsSQLiteOpenHelper(Context context,
			DatabaseErrorHandler errorHandler) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HealthNewsDatabaseBuilder.createDatabaseTables(db);
	}

	/**
	 * Nothing runs here, so raising DATABASE_VERSION would leave existing tables as they are; new
	 * columns reach only freshly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
