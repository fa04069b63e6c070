/*
 * Names the columns of a sura, aya and text table whose name is set at runtime.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class MushafTypeDB {

	public static class MushafTypeColumns implements BaseColumns {
		/**
		 * Shared and mutable; it holds mushaf_madni until createTable replaces it, and any later
		 * reader sees the last name passed.
		 */
		public static String TABLE_NAME = "mushaf_madni";
		public static final String SURA = "sura";
		public static final String AYA = "aya";
		public static final String TEXT = "text";
	}

	// Also makes TABLE_NAME point at the given table.
	public static String createTable(String textTableName) {
		MushafTypeColumns.TABLE_NAME = textTableName;
		return "CREATE TABLE " + MushafTypeColumns.TABLE_NAME + "("
				+ MushafTypeColumns._ID + " INTEGER PRIMARY KEY, "
				+ MushafTypeColumns.SURA + " INTEGER, "
				+ MushafTypeColumns.AYA + " INTEGER, "
				+ MushafTypeColumns.TEXT + " TEXT "
				+ ")";
	}

}
