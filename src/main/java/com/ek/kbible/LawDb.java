package com.ek.kbible;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The app's one SQLite database, kbible.db, and the play lists of a passage: bookmark_name holds the
 * lists, law_book one row per list and law_detail row with its check mark.
 */
public class LawDb {
	public static SQLiteDatabase db;
	/** The passage whose play lists the editor shows. */
	public static String passusNo = "";
	/** The list name last entered in the editor. */
	public static String bookmarkName = "";

	/** Text columns default to '' because the screens call toString() on every value they read. */
	private static final String TEXT = " text not null default '', ";
	private static final String[] SCHEMA = {
		"create table if not exists bible (_id integer primary key autoincrement, testament" + TEXT
			+ "passus_no" + TEXT + "passus" + TEXT + "chapter" + TEXT + "chapter_no" + TEXT + "nodus" + TEXT
			+ "nodus_text" + TEXT + "content_text" + TEXT + "bookmark" + TEXT + "wish_list text not null default '')",
		"create table if not exists bible_play_his (_id integer primary key autoincrement, testament" + TEXT
			+ "passus_no" + TEXT + "passus" + TEXT + "chapter" + TEXT + "chapter_no" + TEXT + "nodus" + TEXT
			+ "nodus_no" + TEXT + "seek_position integer not null default 0)",
		"create table if not exists law_detail (_id integer primary key autoincrement, PASSUS_NO" + TEXT
			+ "law_name" + TEXT + "chapter_layer_1" + TEXT + "chapter_layer_2" + TEXT + "chapter_layer_3" + TEXT
			+ "law_number" + TEXT + "law_number_sub" + TEXT + "law_number_text" + TEXT
			+ "law_content text not null default '')",
		"create table if not exists law_book (_id integer primary key autoincrement, PASSUS_NO" + TEXT
			+ "law_name" + TEXT + "law_number" + TEXT + "law_number_sub" + TEXT + "bookmark_id" + TEXT
			+ "bookmark integer not null default 0, play_now integer not null default 0)",
		// active marks the list that the editor opens on
		"create table if not exists bookmark_name (_id integer primary key autoincrement, PASSUS_NO" + TEXT
			+ "bookmark_name" + TEXT + "bookmark_id" + TEXT + "active integer not null default 0)",
	};

	/** Opens kbible.db, creating its tables, as both LawDb.db and AppState.database. */
	public static void open(Context context) {
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase("kbible.db", Context.MODE_PRIVATE, null);
			for (String sql : SCHEMA) {
				db.execSQL(sql);
			}
		}
		AppState.database = db;
	}

	public static int countBookmarks(String passusNo) {
		return (int) DatabaseUtils.queryNumEntries(db, "bookmark_name", "PASSUS_NO = ?", new String[] { passusNo });
	}

	/** Adds a list with every law_detail row of the passage checked. */
	public static void saveDefaultBookmark(String passusNo, String name) {
		String bookmarkId = newId("bookmark_name", "BNI");
		db.beginTransaction();
		try {
			db.execSQL("insert into bookmark_name (PASSUS_NO, bookmark_name, bookmark_id) values (?, ?, ?)",
					new Object[] { passusNo, name, bookmarkId });
			db.execSQL("insert into law_book (PASSUS_NO, law_name, law_number, law_number_sub, bookmark_id, bookmark)"
					+ " select PASSUS_NO, law_name, law_number, law_number_sub, ?, 1 from law_detail where PASSUS_NO = ?",
					new Object[] { bookmarkId, passusNo });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The name of LawDb.passusNo's passage in table bible, or its number when bible has none. */
	public static String defaultBookmarkPrefix() {
		return DatabaseUtils.stringForQuery(db, "select ifnull(max(passus), ?) from bible where passus_no = ?",
				new String[] { passusNo, passusNo });
	}

	/** Index 0 the active list's id, 1 its name; with none stored active, the passage's first list. */
	public static ArrayList<String> loadBookmarkInfo(String passusNo) {
		ArrayList<String> info = new ArrayList<String>();
		Cursor cursor = db.rawQuery("select bookmark_id, bookmark_name from bookmark_name where PASSUS_NO = ?"
				+ " order by active desc, _id limit 1", new String[] { passusNo });
		if (cursor.moveToFirst()) {
			info.add(cursor.getString(0));
			info.add(cursor.getString(1));
		}
		cursor.close();
		return info;
	}

	public static boolean isBookmarkNameExists(String passusNo, String name) {
		return DatabaseUtils.queryNumEntries(db, "bookmark_name", "PASSUS_NO = ? AND bookmark_name = ?",
				new String[] { passusNo, name }) > 0;
	}

	/** Whether a list of the passage other than bookmarkId has the name. */
	public static boolean isBookmarkNameTaken(String passusNo, String name, String bookmarkId) {
		return DatabaseUtils.queryNumEntries(db, "bookmark_name",
				"PASSUS_NO = ? AND bookmark_name = ? AND bookmark_id <> ?", new String[] { passusNo, name, bookmarkId }) > 0;
	}

	/** An id, prefix and a number, that no row of the table holds in bookmark_id yet. */
	public static String newId(String table, String prefix) {
		for (long n = DatabaseUtils.queryNumEntries(db, table) + 1; ; n++) {
			String id = prefix + n;
			if (DatabaseUtils.queryNumEntries(db, table, "bookmark_id = ?", new String[] { id }) == 0) {
				return id;
			}
		}
	}

	public static String[] getBookmarkNames(String passusNo) {
		Cursor cursor = db.rawQuery("select bookmark_name from bookmark_name where PASSUS_NO = ? order by _id",
				new String[] { passusNo });
		String[] names = new String[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			names[i] = cursor.getString(0);
		}
		cursor.close();
		return names;
	}

	public static String getBookmarkIdByName(String passusNo, String name) {
		return DatabaseUtils.stringForQuery(db,
				"select bookmark_id from bookmark_name where PASSUS_NO = ? AND bookmark_name = ?",
				new String[] { passusNo, name });
	}

	/** Stores the list that the editor opens on for the passage. */
	public static void setActiveBookmark(String passusNo, String bookmarkId) {
		db.execSQL("update bookmark_name set active = (bookmark_id = ?) where PASSUS_NO = ?",
				new Object[] { bookmarkId, passusNo });
	}
}
