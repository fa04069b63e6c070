/*
 * Names the meta_data_indexes columns and builds the SQL that creates that table.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class MetaDataIndexesDB {
	
	public static class MetaDataIndexesColumns implements BaseColumns {
		public static final String TABLE_NAME = "meta_data_indexes";
		public static final String META_KEY = "meta_key";
		public static final String META_INDEX = "meta_index";
		public static final String SURA = "sura";
		public static final String AYA = "aya";
		public static final String TYPE = "type";
		public static final String AYAS = "ayas";
		public static final String START = "start";
		public static final String END = "end";
	}

	/**
	 * meta_key and type are TEXT and the rest INTEGER; ayas, start and end default to 0, so a row
	 * inserted with only a key, sura and aya reads those three as 0 rather than null. Plain CREATE
	 * TABLE, so a second run on the same database fails.
	 */
	public static String createTable() {
		return "CREATE TABLE " + MetaDataIndexesColumns.TABLE_NAME + "("
				+ MetaDataIndexesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MetaDataIndexesColumns.META_KEY + " TEXT, "
				+ MetaDataIndexesColumns.META_INDEX + " INTEGER, "
				+ MetaDataIndexesColumns.SURA + " INTEGER, "
				+ MetaDataIndexesColumns.AYA + " INTEGER, "
				+ MetaDataIndexesColumns.TYPE + " TEXT,"
				+ MetaDataIndexesColumns.AYAS + " INTEGER DEFAULT 0, "
				+ MetaDataIndexesColumns.START + " INTEGER DEFAULT 0, "
				+ MetaDataIndexesColumns.END + " INTEGER DEFAULT 0 "
				+ ")";
	}

}
