/*
 * Names the read_section columns and builds the SQL that creates that table.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class ReadSectionDB {

	public static class ReadSectionColumns implements BaseColumns {
		public static final String TABLE_NAME = "read_section";
		public static final String EVENT_ID = "event_id";
		public static final String READING_SECTION_ID = "reading_section_id";
		public static final String SECTION_NUMBER = "section_number";
		public static final String AYA_START = "aya_start";
		public static final String AYA_END = "aya_end";
		public static final String READ_TOTAL_TIME = "read_total_time";
		public static final String TOTAL_AYA = "total_aya";
		public static final String READ_DATE_TIME = "read_date_time";
		/**
		 * The constant is READING_TYPE but the column it names is read_type; queries must use the
		 * constant or that exact name.
		 */
		public static final String READING_TYPE = "read_type";
		public static final String SYNC = "sync";
	}

	/**
	 * The ids, the aya range and the totals are INTEGER with no default, so omitted ones are null;
	 * read_date_time is stamped on insert, while read_type and sync start at 0. Plain CREATE TABLE
	 * fails if the table exists.
	 */
	public static String createTable() {
		return "CREATE TABLE " + ReadSectionColumns.TABLE_NAME + "("
				+ ReadSectionColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ReadSectionColumns.EVENT_ID + " INTEGER, "
				+ ReadSectionColumns.READING_SECTION_ID + " INTEGER, "
				+ ReadSectionColumns.SECTION_NUMBER + " INTEGER, "
				+ ReadSectionColumns.AYA_START + " INTEGER, "
				+ ReadSectionColumns.AYA_END + " INTEGER, "
				+ ReadSectionColumns.READ_TOTAL_TIME + " INTEGER, "
				+ ReadSectionColumns.TOTAL_AYA + " INTEGER, "
				+ ReadSectionColumns.READ_DATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ ReadSectionColumns.READING_TYPE + "  INTEGER DEFAULT 0, "
				+ ReadSectionColumns.SYNC + " INTEGER DEFAULT 0 "
				+ ")";
	}

}
