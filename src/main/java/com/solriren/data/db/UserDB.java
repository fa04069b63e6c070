/*
 * Names the user table columns and builds its create statement, which ties each row to the mushaf,
 * translations and levels tables through foreign keys.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class UserDB {

	public static class UserColumns implements BaseColumns {
		public static final String TABLE_NAME = "user";

		public static final String G_PLUS_REFERENCE = "g_plus_reference";
		public static final String FACEBOOK_REFERENCE = "facebook_reference";

		public static final String EMAIL = "email";
		public static final String FULL_NAME = "full_name";
		public static final String PICTURE_PATH = "picture_path";
		public static final String AGE = "age";
		public static final String GENDER = "gender";
		public static final String COUNTRY = "country";
		public static final String TOKEN = "token";
		/**
		 * Created as TIMESTAMP with no default, unlike the columns that stamp CURRENT_TIMESTAMP,
		 * so it stays null until written; last_notification_fetched_time works the same way.
		 */
		public static final String TOKEN_REFRESHED_TIME = "token_refreshed_time";

		/**
		 * The five display columns below default to font_size 0, sajda_indications 1,
		 * translation_enable 1, transliteration_enable 0 and pause_marks_enable 1, so a fresh row
		 * inserted without them has those values.
		 */
		public static final String FONT_SIZE = "font_size";
		public static final String SAJDA_INDICATIONS = "sajda_indications";
		public static final String TRANSLATION_ENABLE = "translation_enable";
		public static final String TRANSLITERATION_ENABLE = "transliteration_enable";
		public static final String PAUSE_MARKS_ENABLE = "pause_marks_enable";

		/**
		 * target_by_time and target_by_ayas default to 5, while target_by_setting and sync default
		 * to 0.
		 */
		public static final String TARGET_BY_TIME = "target_by_time";
		public static final String TARGET_BY_AYAS = "target_by_ayas";
		public static final String TARGET_BY_SETTING = "target_by_setting";
		public static final String LAST_NOTIFICATION_FETCHED_TIME = "last_notification_fetched_time";
		public static final String SYNC = "sync";

		/**
		 * These three ids are foreign keys into mushaf, translations and levels, and each
		 * references that table's _id column, spelled here through UserColumns._ID, the same "_id"
		 * string from BaseColumns. SQLite checks them only when foreign key enforcement is turned
		 * on for the connection.
		 */
		public static final String MUSHAF_ID = "mushaf_id";
		public static final String TRANSLATIONS_ID = "translations_id";
		public static final String CURRENT_LEVEL_ID = "current_level_id";
		public static final String TOTAL_VERSES_READ = "total_verses_read";
	}

	/**
	 * Plain CREATE TABLE that fails if user exists. The referenced tables need not exist yet,
	 * because SQLite resolves foreign key targets when rows are written, but with enforcement on,
	 * inserts with non-null ids fail if those tables are missing.
	 */
	public static String createTable() {
		
		return "CREATE TABLE " + UserColumns.TABLE_NAME + "("
				+ UserColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ UserColumns.G_PLUS_REFERENCE + " INTEGER, "
				+ UserColumns.FACEBOOK_REFERENCE + " INTEGER, "
				+ UserColumns.EMAIL + " TEXT, "
				+ UserColumns.FULL_NAME + " TEXT, "
				+ UserColumns.PICTURE_PATH + " TEXT, "
				+ UserColumns.AGE + " TEXT, "
				+ UserColumns.GENDER + " TEXT, "
				+ UserColumns.COUNTRY + " TEXT, "
				+ UserColumns.TOKEN + " TEXT, "
				+ UserColumns.TOKEN_REFRESHED_TIME + " TIMESTAMP, "

				+ UserColumns.FONT_SIZE + " INTEGER DEFAULT 0, "
				+ UserColumns.SAJDA_INDICATIONS + " INTEGER DEFAULT 1, "
				+ UserColumns.TRANSLATION_ENABLE + " INTEGER DEFAULT 1, "
				+ UserColumns.TRANSLITERATION_ENABLE + " INTEGER DEFAULT 0, "
				+ UserColumns.PAUSE_MARKS_ENABLE + " INTEGER DEFAULT 1, "

				+ UserColumns.TARGET_BY_TIME + " INTEGER DEFAULT 5, "
				+ UserColumns.TARGET_BY_AYAS + " INTEGER DEFAULT 5, "
				+ UserColumns.TARGET_BY_SETTING + " INTEGER DEFAULT 0, "
				+ UserColumns.LAST_NOTIFICATION_FETCHED_TIME + " TIMESTAMP, "
				+ UserColumns.SYNC + " INTEGER DEFAULT 0, "

				+ UserColumns.MUSHAF_ID + " INTEGER, "
				+ UserColumns.TRANSLATIONS_ID + " INTEGER, "
				+ UserColumns.CURRENT_LEVEL_ID + " INTEGER, "
				+ UserColumns.TOTAL_VERSES_READ + " INTEGER DEFAULT 0, "
				+ " FOREIGN KEY (" + UserColumns.MUSHAF_ID + ") REFERENCES " + MushafDB.MushafColumns.TABLE_NAME + "(" + UserColumns._ID + "), " 
				+ " FOREIGN KEY (" + UserColumns.TRANSLATIONS_ID + ") REFERENCES " + TranslationDB.TranslationColumns.TABLE_NAME + "(" + UserColumns._ID + "), " 
				+ " FOREIGN KEY (" + UserColumns.CURRENT_LEVEL_ID + ") REFERENCES " + LevelsDB.LevelColumns.TABLE_NAME + "(" + UserColumns._ID + ")" 
				+ ");";
	}

}
