/*
 * Names the columns of the aya_of_day table and builds the SQL that creates it; the caller must
 * run the string.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class AyaOfTheDayDB {

	public static class AyaColumns implements BaseColumns {
		public static final String TABLE_NAME = "aya_of_day";
		public static final String AYA_NUMBER = "aya_number";
		public static final String N_TIME = "n_time";
		public static final String RECIEVING_DATE = "recieving_date";
		public static final String TAFSEER = "tafseer";
		public static final String IS_RECIEVED = "is_recieved";
	}

	/**
	 * Without IF NOT EXISTS, running this twice on one database fails; an insert that omits them
	 * gets n_time set to the current UTC time and is_recieved set to 0.
	 */
	public static String createTable() {
		return "CREATE TABLE " + AyaColumns.TABLE_NAME + "("
				+ AyaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ AyaColumns.AYA_NUMBER + " INTEGER, "
				+ AyaColumns.N_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ AyaColumns.IS_RECIEVED + " INTEGER DEFAULT 0, "
				+ AyaColumns.RECIEVING_DATE + " TEXT, "
				+ AyaColumns.TAFSEER + " TEXT"
				+ ")";
	}
}
