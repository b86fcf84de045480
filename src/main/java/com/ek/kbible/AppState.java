package com.ek.kbible;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

/**
 * What the screens share: the chosen chapter, the player's state and the app's open database.
 */
public class AppState {
	public static String chapterTitle = "";
	/** "N" loads the banner; any other mode collapses its area. */
	public static String adMode = "N";
	public static int apiLevel = Build.VERSION.SDK_INT;
	/** 0 stopped, 1 playing, 2 paused. */
	public static int playState = 0;
	public static String testament = "";
	public static String passusNo = "";
	public static String chapterNo = "";
	/** The highest chapter number of passusNo; playback wraps to chapter 1 after it. */
	public static String lastChapterNo = "";
	/** The same open database as LawDb.db. */
	public static SQLiteDatabase database;

	public static boolean isNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
