/*
 * Names the transliteration table columns and builds its create statement.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class TransliterationDB {

	public static class TransliterationColumns implements BaseColumns {
		/**
		 * Not final, but createTable here never assigns it, so the statement uses whatever value
		 * TABLE_NAME holds when called: transliteration_english unless other code changes it.
		 */
		public static String TABLE_NAME = "transliteration_english";
		public static final String SURA = "sura";
		public static final String AYA = "aya";
		public static final String TEXT = "text";
	}

	public static String createTable() {
		return "CREATE TABLE " + TransliterationColumns.TABLE_NAME + "("
				+ TransliterationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TransliterationColumns.SURA + " INTEGER, "
				+ TransliterationColumns.AYA + " INTEGER, "
				+ TransliterationColumns.TEXT + " TEXT "
				+ ")";
	}

}
