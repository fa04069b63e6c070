/*
 * Names the mushaf table columns and builds its create statement.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class MushafDB {

	public static class MushafColumns implements BaseColumns {
		public static final String TABLE_NAME = "mushaf";
		
		public static final String TITLE = "title";
		public static final String TEXT_TABLE_NAME = "text_table_name";
	}

	/**
	 * Plain CREATE TABLE with AUTOINCREMENT ids that fails if mushaf already exists; UserDB's
	 * foreign key on mushaf_id points at this table.
	 */
	public static String createTable() {
		return "CREATE TABLE " + MushafColumns.TABLE_NAME + "("
				+ MushafColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MushafColumns.TITLE + " TEXT, "
				+ MushafColumns.TEXT_TABLE_NAME + " TEXT "
				+ ")";
	}

}
