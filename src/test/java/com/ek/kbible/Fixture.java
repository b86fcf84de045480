package com.ek.kbible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The database and expansion file that a test makes, and the app's screens reached as a user does. */
class Fixture {
	static final int DURATION = 120000;
	/** The player that the app created last. */
	static MediaPlayer media;

	/** A fresh database: passage 01 (創世記) has chapter 1 of 20 verses and chapter 2 of 2, passage 02 one chapter. */
	static void database() {
		AppState.chapterTitle = AppState.testament = AppState.passusNo = AppState.chapterNo = AppState.lastChapterNo = "";
		AppState.adMode = "N";
		LawDb.db = null;
		media = null;
		LawDb.open(context());
		for (int v = 1; v <= 20; v++) {
			verse("01", "創世記", 1, v);
		}
		verse("01", "創世記", 2, 1);
		verse("01", "創世記", 2, 2);
		verse("02", "出埃及記", 1, 1);
		for (String[] row : new String[][] { { "1", "1", "起初" }, { "1", "2", "地是空虛" }, { "2", "1", "天地萬物" } }) {
			LawDb.db.execSQL("insert into law_detail (PASSUS_NO, law_name, law_number, law_number_sub, law_number_text,"
					+ " law_content) values ('01', '創世記', ?, ?, ?, ?)", new Object[] { row[0], row[1], row[0] + ":" + row[1], row[2] });
		}
	}

	private static void verse(String passusNo, String passus, int chapter, int verse) {
		LawDb.db.execSQL("insert into bible (testament, passus_no, passus, chapter, chapter_no, nodus, nodus_text,"
				+ " content_text) values ('舊約', ?, ?, ?, ?, ?, ?, ?)", new Object[] { passusNo, passus, "第" + chapter + "章",
				chapter, verse, chapter + ":" + verse, passus + chapter + "章" + verse + "節" });
	}

	/** Writes the main expansion file with the given entries, stored; every source plays DURATION ms. */
	static void obb(String... entries) throws Exception {
		File dir = new File(ShadowEnvironment.addExternalDir("sdcard"), "Android/obb/com.ek.kbible");
		dir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.48.com.ek.kbible.obb")))) {
			for (String name : entries) {
				byte[] data = name.getBytes("UTF-8");
				ZipEntry entry = new ZipEntry(name);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(data);
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = player);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the launcher and taps the chapter at the given row; returns the player it opens. */
	static ActivityController<LawDetailActivity> openChapter(int row) {
		LawSubActivity list = Robolectric.buildActivity(LawSubActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.lvLawSub);
		listView.performItemClick(null, row, row);
		return next(list, LawDetailActivity.class);
	}

	/** Starts the activity that the given one opened last, checking its class. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be opened, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Lets the given time pass on the main looper, and the player's clock with it. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the player's progress timer, which runs on its own thread, tick a few times. */
	static void tick() throws InterruptedException {
		idle(0);
		Thread.sleep(300);
		idle(0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}
}
