/*
 * Names the translations table columns and builds its create statement.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class TranslationDB {

	public static class TranslationColumns implements BaseColumns {
		public static final String TABLE_NAME = "translations";
		
		public static final String TITLE = "title";
		public static final String TEXT_TABLE_NAME = "text_table_name";
		public static final String ISO_CODE = "iso_code";
	}

	/**
	 * title, text_table_name and iso_code are all TEXT with no constraints; plain CREATE TABLE
	 * fails if translations already exists, and UserDB's foreign key references this table by
	 * name.
	 */
	public static String createTable() {
		return "CREATE TABLE " + TranslationColumns.TABLE_NAME + "("
				+ TranslationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TranslationColumns.TITLE + " TEXT, "
				+ TranslationColumns.TEXT_TABLE_NAME + " TEXT, "
				+ TranslationColumns.ISO_CODE + " TEXT "
				+ ")";
	}

}
