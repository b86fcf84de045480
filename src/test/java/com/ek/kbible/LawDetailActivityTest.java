/*
 * Tests the chapter player on the fixture database and an expansion file with the entries
 * 01/01_001.mp3 and 01/01_002.mp3. Under Robolectric's MediaPlayer shadow, every source lasts
 * Fixture.DURATION, 120000 ms. setUp opens chapter 1 from the chapter list. Each test then clicks
 * the player's buttons and moves the main looper's clock with idle(), which also moves the shadow
 * player's position. The current MediaPlayer is read through Fixture.media, the one created last.
 * Font size, follow count and speed are checked again after a new openChapter, and play records
 * are read back from bible_play_his.
 */
package com.ek.kbible;

import static com.ek.kbible.Fixture.idle;
import static com.ek.kbible.Fixture.media;
import static com.ek.kbible.Fixture.text;
import static com.ek.kbible.Fixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LawDetailActivityTest {
	/** How far a position may be off: the player's clock also moves while the test runs. */
	private static final int SLACK = 2000;
	private LawDetailActivity player;

	@Before
	public void setUp() throws Exception {
		Fixture.database();
		// Passage 02 has no entry here, which playWithoutExpansionFileOrEntryShowsAnError relies
		// on.
		Fixture.obb("01/01_001.mp3", "01/01_002.mp3");
		player = Fixture.openChapter(0).get();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		idle(0);
	}

	private State state() {
		// Shadow.extract reaches Robolectric's state machine for the newest player; END means the
		// player was released.
		ShadowMediaPlayer shadow = Shadow.extract(media);
		return shadow.getState();
	}

	private String title() {
		return ((Toolbar) player.findViewById(R.id.law_detail_toolbar)).getTitle().toString();
	}

	private View row(int index) {
		ListView list = player.findViewById(R.id.lvLawdetail);
		// Building a row without a recycled view shows the adapter's data as it is now.
		return list.getAdapter().getView(index, null, list);
	}

	@Test
	public void showsTheChapterVersesByNumberAndItsTitle() {
		assertEquals("舊約 創世記 - 第1章", title());
		// 20 rows: only chapter 1's verses, not chapter 2's.
		assertEquals(20, ((ListView) player.findViewById(R.id.lvLawdetail)).getAdapter().getCount());
		// Row 9 holds verse 10, so the rows follow verse order.
		assertEquals("創世記1章10節", ((TextView) row(9).findViewById(R.id.txtDbLawDetailRow_Content_Text)).getText().toString());
	}

	@Test
	public void fontSizeStepsAreSavedRestoredAndStopAt14() {
		click(R.id.btnFontAdd);
		assertEquals("19", text(player, R.id.txtFontSize));
		TextView content = row(0).findViewById(R.id.txtDbLawDetailRow_Content_Text);
		// The row text is 19 times the display density in pixels.
		assertEquals(19 * player.getResources().getDisplayMetrics().density, content.getTextSize(), 0.01);

		player = Fixture.openChapter(0).get();
		assertEquals("19", text(player, R.id.txtFontSize));
		for (int i = 0; i < 6; i++) {
			click(R.id.btnFontSub);
		}
		// Six steps down from 19 would reach 13, but the size stops at 14, and 14 is what is
		// stored under font_size in ek_config.
		assertEquals("14", text(player, R.id.txtFontSize));
		assertEquals("14", player.getSharedPreferences("ek_config", Context.MODE_PRIVATE).getString("font_size", null));
	}

	@Test
	public void followCountAndCheckBoxAreSavedAndRestored() {
		click(R.id.btnFollowAdd);
		click(R.id.btnFollowAdd);
		click(R.id.btnFollowSub);
		click(R.id.chkFollow);

		player = Fixture.openChapter(0).get();
		// Starting from the follow count 4: two adds and one sub give 5, and the count and the
		// check box both survive reopening.
		assertEquals("5", text(player, R.id.txtFollow));
		assertTrue(((CheckBox) player.findViewById(R.id.chkFollow)).isChecked());
	}

	/** MediaPlayer with the playback parameters that Robolectric's player leaves out. */
	@Implements(MediaPlayer.class)
	public static class SpeedShadow extends ShadowMediaPlayer {
		/**
		 * Starts with default parameters, so a read before any set gets an object.
		 */
		private PlaybackParams params = new PlaybackParams();

		@Implementation
		protected PlaybackParams getPlaybackParams() {
			return params;
		}

		@Implementation
		protected void setPlaybackParams(PlaybackParams params) {
			this.params = params;
		}
	}

	@Test
	@Config(shadows = SpeedShadow.class)
	public void speedStepsBetweenOneTenthAndTwoAreSavedAndApplied() {
		click(R.id.btnMusicPlay);
		for (int i = 0; i < 12; i++) {
			click(R.id.btnSpeedFast);
		}
		// Twelve fast steps go past the upper bound; both the text and the player's speed stop at
		// 2.0.
		assertEquals("2.0", text(player, R.id.edtPlaySpeed));
		assertEquals(2.0f, media.getPlaybackParams().getSpeed(), 0.001);
		for (int i = 0; i < 25; i++) {
			click(R.id.btnSpeedSlow);
		}
		// Twenty-five slow steps go down to the 0.1 floor.
		assertEquals("0.1", text(player, R.id.edtPlaySpeed));
		assertEquals(0.1f, media.getPlaybackParams().getSpeed(), 0.001);

		player = Fixture.openChapter(0).get();
		// The speed is restored when the screen is reopened.
		assertEquals("0.1", text(player, R.id.edtPlaySpeed));
	}

	@Test
	public void playFollowsWithSeekBarAndListAndStopKeepsThePosition() throws Exception {
		// With follow on, the list selection tracks the playing verse.
		click(R.id.chkFollow);
		click(R.id.btnMusicPlay);
		assertEquals("停", text(player, R.id.btnMusicPlay));
		idle(30000);
		// idle moves the player's clock; tick lets the timer thread post its update.
		tick();
		SeekBar seekBar = player.findViewById(R.id.playSeekBar);
		assertEquals(Fixture.DURATION, seekBar.getMax());
		assertEquals(30000, seekBar.getProgress(), SLACK);
		// 30000 of 120000 ms over 20 verses is verse 5, and the follow count 4 looks ahead to 9
		ListView list = player.findViewById(R.id.lvLawdetail);
		assertEquals(9, list.getSelectedItemPosition());
		// moved on the UI thread, the list is laid out anew there; touched from another, it never is
		assertFalse(list.isLayoutRequested());

		MediaPlayer first = media;
		click(R.id.btnMusicPlay);
		// Stop releases the player (END) but keeps its position.
		assertEquals(State.END, state());
		assertEquals("播", text(player, R.id.btnMusicPlay));
		click(R.id.btnMusicPlay);
		// Play then builds a new player and seeks it to the kept 30000 ms.
		assertNotSame(first, media);
		assertEquals(State.STARTED, state());
		assertEquals(30000, media.getCurrentPosition(), SLACK);
	}

	@Test
	public void playWithoutExpansionFileOrEntryShowsAnError() throws Exception {
		// Row 2 of the chapter list is passage 02, which has no entry in the expansion file.
		player = Fixture.openChapter(2).get();
		click(R.id.btnMusicPlay);
		assertEquals("檔案下載錯誤(getInputStream)", ShadowToast.getTextOfLatestToast());

		// With the expansion file itself deleted, a different toast appears and no MediaPlayer is
		// ever created.
		Fixture.context().getObbDir().listFiles()[0].delete();
		player = Fixture.openChapter(0).get();
		click(R.id.btnMusicPlay);
		assertEquals("語音檔案載入錯誤", ShadowToast.getTextOfLatestToast());
		assertEquals(null, media);
	}

	@Test
	public void pauseHoldsThePositionAndPlayResumesIt() {
		click(R.id.btnMusicPlay);
		idle(10000);
		click(R.id.btnMusicPause);
		assertEquals(State.PAUSED, state());
		idle(5000);
		// The position stays at 10000 even though 5000 more ms pass while paused.
		assertEquals(10000, media.getCurrentPosition(), SLACK);

		MediaPlayer paused = media;
		click(R.id.btnMusicPlay);
		// Resuming after a pause reuses the same player instead of building a new one.
		assertSame(paused, media);
		assertEquals(State.STARTED, state());
		idle(5000);
		assertEquals(15000, media.getCurrentPosition(), SLACK);
	}

	@Test
	public void draggingTheSeekBarSeeks() {
		click(R.id.btnMusicPlay);
		SeekBar seekBar = player.findViewById(R.id.playSeekBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(60000);
		// The seek only takes effect when tracking stops, as when a user's drag ends.
		listener.onStopTrackingTouch(seekBar);
		idle(0);
		assertEquals(60000, media.getCurrentPosition(), SLACK);
	}

	@Test
	public void aChapterEndPlaysTheNextFromItsStartAndTheLastWrapsToTheFirst() {
		click(R.id.btnMusicPlay);
		idle(30000);
		click(R.id.btnMusicPlay);
		click(R.id.btnMusicPlay);
		// Stop and play resume at 30000, so 91000 more ms pass the 120000 end by 1000 ms; chapter
		// 2 then starts from 0 and is near 1000.
		idle(90000 + 1000);
		assertEquals("舊約 創世記 - 第2章", title());
		assertEquals(State.STARTED, state());
		assertEquals(1000, media.getCurrentPosition(), SLACK);

		idle(Fixture.DURATION);
		// Chapter 2 is lastChapterNo for passage 01, so its end wraps to chapter 1.
		assertEquals("1", AppState.chapterNo);
		assertEquals("舊約 創世記 - 第1章", title());
		assertEquals(State.STARTED, state());
	}

	@Test
	public void previousPlaysTheSavedRecordAfterAConfirm() {
		click(R.id.btnMusicPrivous);
		Fixture.press(AlertDialog.BUTTON_POSITIVE);
		// With no play record, the confirm leads only to a toast.
		assertEquals(player.getString(R.string.HAVE_NO_PRIVOUS_RECORD), ShadowToast.getTextOfLatestToast());

		LawDb.db.execSQL("insert into bible_play_his (testament, passus_no, chapter_no, seek_position)"
				+ " values ('舊約', '01', '2', 45000)");
		click(R.id.btnMusicPlay);
		idle(10000);
		MediaPlayer playing = media;
		click(R.id.btnMusicPrivous);
		// With a record stored, the same button asks for a confirm before switching.
		assertEquals(player.getString(R.string.REQUEST_PRIVOUS_MUSIC_POSITION), Fixture.message(Fixture.dialog()));
		Fixture.press(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(playing, media);
		assertEquals("舊約 創世記 - 第2章", title());
		assertEquals(State.STARTED, state());
		// A new player opens chapter 2 and seeks to the record's 45000 ms.
		assertEquals(45000, media.getCurrentPosition(), SLACK);
	}

	/** Checks the one play record: its chapter and position. */
	private void assertRecord(int chapter, int position) {
		Cursor cursor = LawDb.db.rawQuery("select chapter_no, seek_position from bible_play_his", null);
		// There is exactly one row: leaving replaces the record rather than adding another.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(chapter, cursor.getInt(0));
		assertEquals(position, cursor.getInt(1), SLACK);
		cursor.close();
	}

	@Test
	public void leavingSavesThePlayRecordWhereThePlayerIs() {
		ActivityController<LawDetailActivity> screen = Fixture.openChapter(0);
		player = screen.get();
		click(R.id.btnMusicPlay);
		idle(30000);
		// Pausing, stopping and destroying runs the leaving steps that save the record.
		screen.pause().stop().destroy();
		assertRecord(1, 30000);

		screen = Fixture.openChapter(1);
		player = screen.get();
		click(R.id.btnMusicPlay);
		idle(12000);
		screen.pause().stop().destroy();
		assertRecord(2, 12000);
	}

	@Test
	public void backKeyAndExitOpenTheChapterList() {
		assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(player.isFinishing());
		Fixture.next(player, LawSubActivity.class);

		player = Fixture.openChapter(0).get();
		Toolbar toolbar = player.findViewById(R.id.law_detail_toolbar);
		// The exit menu item also finishes the player and starts the chapter list.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0));
		assertTrue(player.isFinishing());
		Fixture.next(player, LawSubActivity.class);
	}

	@Test
	public void editFavouritesPausesAndOpensTheEditorForThisPassage() {
		click(R.id.btnMusicPlay);
		idle(1000);
		Toolbar toolbar = player.findViewById(R.id.law_detail_toolbar);
		// The toolbar menu has four items.
		assertEquals(4, toolbar.getMenu().size());
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit_faves, 0));
		// The editor is opened with the player paused, not released.
		assertEquals(State.PAUSED, state());
		assertTrue(player.isFinishing());
		LawBookmarkActivity editor = Fixture.next(player, LawBookmarkActivity.class).get();
		// The editor is set to this player's passage.
		assertEquals("01", LawDb.passusNo);
		assertEquals("創世記_最愛", text(editor, R.id.txtLawBookmarkFavesSelected));
	}

	@Test
	public void aRingingCallReleasesThePlayerAndItsEndResumesIt() {
		click(R.id.btnMusicPlay);
		idle(20000);
		MediaPlayer playing = media;
		TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		// A ringing call releases the playing player and resets the button label.
		assertEquals(State.END, state());
		assertEquals("播", text(player, R.id.btnMusicPlay));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertNotSame(playing, media);
		assertEquals(State.STARTED, state());
		// When the call ends, a new player resumes at the position held at 20000 ms.
		assertEquals(20000, media.getCurrentPosition(), SLACK);

		// a player paused before the call stays silent after it
		click(R.id.btnMusicPause);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		MediaPlayer paused = media;
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertSame(paused, media);
		assertFalse(media.isPlaying());

		// a screen left during a call plays nothing when the call ends
		ActivityController<LawDetailActivity> screen = Fixture.openChapter(0);
		player = screen.get();
		click(R.id.btnMusicPlay);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		MediaPlayer released = media;
		screen.pause().stop().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertSame(released, media);
	}

	@Test
	public void theBannerAreaShowsOnlyInAdModeN() {
		// In mode N the banner area keeps a height other than 0.
		assertFalse(player.findViewById(R.id.relDetailAd).getLayoutParams().height == 0);
		AppState.adMode = "Y";
		player = Fixture.openChapter(0).get();
		// adMode is read when the screen opens, so the screen is reopened; Fixture.database resets
		// the mode to N for the other tests.
		assertEquals(0, player.findViewById(R.id.relDetailAd).getLayoutParams().height);
	}
}
