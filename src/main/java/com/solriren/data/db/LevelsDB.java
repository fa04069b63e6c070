/*
 * Names the levels columns and builds the SQL that creates the table.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class LevelsDB {

	public static class LevelColumns implements BaseColumns {
		public static final String TABLE_NAME = "levels";
		public static final String TITLE = "title";
		public static final String AYAS_REQUIRED = "ayas_required";
	}

	/**
	 * Plain CREATE TABLE, so it fails if levels already exists; ids come from AUTOINCREMENT.
	 */
	public static String createTable() {
		return "CREATE TABLE " + LevelColumns.TABLE_NAME + "("
				+ LevelColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LevelColumns.TITLE + " INTEGER, "
				+ LevelColumns.AYAS_REQUIRED + " INTEGER "
				+ ")";
	}

}
