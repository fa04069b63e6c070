/*
 * Names the suras columns and builds the SQL that creates the table.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class SurasDB {

	public static class SuraColumns implements BaseColumns {
		public static final String TABLE_NAME = "suras";
		
		public static final String AYAS = "ayas";
		public static final String START = "start";
		public static final String NAME = "name";
		public static final String TNAME = "tname";
		public static final String ENAME = "ename";
		public static final String TYPE = "type";
		/**
		 * The column is _order because a bare order is an SQL keyword and would not parse as an
		 * unquoted column name.
		 */
		public static final String ORDER = "_order";
		public static final String RUKUS = "rukus";
	}

	/**
	 * _id has no AUTOINCREMENT, so inserts may supply their own id values; plain CREATE TABLE
	 * fails if suras exists.
	 */
	public static String createTable() {
		return "CREATE TABLE " + SuraColumns.TABLE_NAME + "("
				+ SuraColumns._ID + " INTEGER PRIMARY KEY, "
				+ SuraColumns.AYAS + " INTEGER, "
				+ SuraColumns.START + " INTEGER, "
				+ SuraColumns.NAME + " TEXT, "
				+ SuraColumns.TNAME + " TEXT, "
				+ SuraColumns.ENAME + " TEXT, "
				+ SuraColumns.TYPE + " TEXT, "
				+ SuraColumns.ORDER + " INTEGER, "
				+ SuraColumns.RUKUS + " INTEGER "
				+ ")";
	}

}
