/*
 * Names the bookmarks table columns and builds its create statement.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class BookMarkDB {

	public static class BookMarkColumns implements BaseColumns {
		public static String TABLE_NAME = "bookmarks";
		public static final String SURA = "sura";
		public static final String AYA = "aya";
		public static final String POSITION = "position";
		public static final String SECTION_NUMBER = "section_number";
	}

	/**
	 * IF NOT EXISTS lets this run against a database that already has the table without error;
	 * UNIQUE(sura, aya) makes a second insert of, say, sura 2 aya 255 break the constraint.
	 */
	public static String createTable() {
		return "CREATE TABLE IF NOT EXISTS " + BookMarkColumns.TABLE_NAME + "("
				+ BookMarkColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BookMarkColumns.SURA + " INTEGER, " + BookMarkColumns.AYA
				+ " INTEGER, " + BookMarkColumns.POSITION + " INTEGER, "
				+ BookMarkColumns.SECTION_NUMBER + " INTEGER, "
				+ "UNIQUE(" + BookMarkColumns.SURA + ", " + BookMarkColumns.AYA + ")"
				+ ")";
	}
}
