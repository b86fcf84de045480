/*
 * Drives the favourites editor the way a user would, on the fixture database, where passage 01 has
 * three law_detail rows (起初, 地是空虛, 天地萬物). setUp rebuilds the database before each test and reaches
 * the editor through the chapter list and the player's menu, so the editor's state comes only from
 * the stored tables. The helpers read the editor's rows and label, use its toolbar menu and name
 * dialogs, and pick lists from its chooser. Calling open() again checks what the editor stored in
 * bookmark_name and law_book.
 */
package com.ek.kbible;

import static com.ek.kbible.Fixture.dialog;
import static com.ek.kbible.Fixture.message;
import static com.ek.kbible.Fixture.press;
import static com.ek.kbible.Fixture.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LawBookmarkActivityTest {
	/**
	 * Replaced by each open(), so the helpers always act on the newest editor.
	 */
	private LawBookmarkActivity editor;

	@Before
	public void setUp() {
		Fixture.database();
		open();
	}

	/** Opens the editor from the player's edit-favourites item, as a user does. */
	private void open() {
		// Row 0 of the chapter list is chapter 1 of passage 01, because rows are ordered by the
		// first _id, so the editor opens on passage 01.
		LawDetailActivity player = Fixture.openChapter(0).get();
		((Toolbar) player.findViewById(R.id.law_detail_toolbar)).getMenu().performIdentifierAction(R.id.action_edit_faves, 0);
		editor = Fixture.next(player, LawBookmarkActivity.class).get();
	}

	private View row(int index) {
		ListView list = editor.findViewById(R.id.lvLawdetail);
		// Passing no recycled view builds a fresh row, so its check box and texts show the
		// adapter's data as it is now.
		return list.getAdapter().getView(index, null, list);
	}

	/** The rows as content text, with "+" before the checked ones. */
	private String rows() {
		// Example: with only the middle row unchecked, the result is "+起初 地是空虛 +天地萬物"; trim drops
		// the trailing space.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < ((ListView) editor.findViewById(R.id.lvLawdetail)).getAdapter().getCount(); i++) {
			rows.append(((CheckBox) row(i).findViewById(R.id.chkLawDetail_Bookmark)).isChecked() ? "+" : "")
					.append(((TextView) row(i).findViewById(R.id.txtDbLawDetailRow_Content_Text)).getText()).append(' ');
		}
		return rows.toString().trim();
	}

	private String label() {
		return text(editor, R.id.txtLawBookmarkFavesSelected);
	}

	private void menu(int id) {
		((Toolbar) editor.findViewById(R.id.law_bookmark_toolbar)).getMenu().performIdentifierAction(id, 0);
		// Runs whatever the menu action posted to the main looper before the test reads the
		// result.
		Fixture.idle(0);
	}

	/** Answers a name dialog opened by the menu item. */
	private void name(int menuId, String name) {
		menu(menuId);
		((EditText) dialog().findViewById(R.id.dialog_input_text)).setText(name);
		// If the name is refused, the error dialog becomes the latest dialog, which message()
		// reads.
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private void choose(int index) {
		editor.findViewById(R.id.btnLawBookmarkFavesSelected).performClick();
		// The index follows the order that getBookmarkNames returns: 0 is the default list and 1
		// is the first list added.
		dialog().getListView().performItemClick(null, index, index);
		Fixture.idle(0);
	}

	@Test
	public void opensOnADefaultListOfThePassageWithEveryRowChecked() {
		// The default list takes the passage name with the suffix _最愛, and all three rows start
		// checked.
		assertEquals("創世記_最愛", label());
		assertEquals("+起初 +地是空虛 +天地萬物", rows());
		// Row 1 shows law_number_text 1:2 from the fixture.
		assertEquals("1:2", ((TextView) row(1).findViewById(R.id.txtDbLawDetailRow_Nodus_Text)).getText().toString());
		// Reopening must not add a second default list for the passage.
		open();
		assertEquals(1, LawDb.countBookmarks("01"));
	}

	@Test
	public void aCheckMarkIsStoredAndShownOnReopening() {
		// The click reaches the stored mark, because rows() builds new views and still sees the
		// row unchecked.
		row(1).findViewById(R.id.chkLawDetail_Bookmark).performClick();
		assertEquals("+起初 地是空虛 +天地萬物", rows());
		open();
		assertEquals("+起初 地是空虛 +天地萬物", rows());
	}

	@Test
	public void selectAllAndUnselectAllAfterAConfirmButNotWithoutAList() {
		editor.findViewById(R.id.btnLawBookmarkUnSelectAll).performClick();
		// The negative answer leaves every mark as it was.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("+起初 +地是空虛 +天地萬物", rows());
		editor.findViewById(R.id.btnLawBookmarkUnSelectAll).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("起初 地是空虛 天地萬物", rows());
		editor.findViewById(R.id.btnLawBookmarkSelectAll).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("+起初 +地是空虛 +天地萬物", rows());

		editor.findViewById(R.id.btnLawBookmarkUnSelectAll).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		// After the only list is renamed to 請選擇播放選單, Select All shows a message instead of a
		// confirm, and dismissing it leaves every row unchecked.
		name(R.id.law_bookmark_action_edit_bookmark_name, "請選擇播放選單");
		editor.findViewById(R.id.btnLawBookmarkSelectAll).performClick();
		assertEquals("請先增加選單", message(dialog()));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("起初 地是空虛 天地萬物", rows());
	}

	@Test
	public void theSearchBoxFiltersByContentOrNumberText() {
		EditText search = editor.findViewById(R.id.txtLawBookmarkSearch);
		// The filter matches law_content here and law_number_text ("2:1") below; an empty text
		// shows all rows again.
		search.setText("空虛");
		assertEquals("+地是空虛", rows());
		search.setText("2:1");
		assertEquals("+天地萬物", rows());
		search.setText("");
		assertEquals("+起初 +地是空虛 +天地萬物", rows());
	}

	@Test
	public void addingAListRefusesAnEmptyOrTakenNameAndChecksEveryRow() {
		// Unchecking a row of the default list first shows that a new list starts with every row
		// checked and does not copy the current marks.
		row(0).findViewById(R.id.chkLawDetail_Bookmark).performClick();
		name(R.id.law_bookmark_action_append_bookmark, "");
		assertEquals("新增失敗，不可以是空白...", message(dialog()));
		name(R.id.law_bookmark_action_append_bookmark, "創世記_最愛");
		assertEquals("相同的選單名稱已經存在...", message(dialog()));
		name(R.id.law_bookmark_action_append_bookmark, "晨更");
		assertEquals("新增完成...晨更", message(dialog()));
		// The new list is stored after the default, in _id order.
		assertArrayEquals(new String[] { "創世記_最愛", "晨更" }, LawDb.getBookmarkNames("01"));

		choose(1);
		assertEquals("晨更", label());
		assertEquals("+起初 +地是空虛 +天地萬物", rows());
	}

	@Test
	public void deletingTheActiveListIsRefusedForTheLastAndThenShowsTheNext() {
		menu(R.id.law_bookmark_action_delete_bookmark);
		// With only one list, delete is refused before any confirm appears.
		assertEquals("最少要留一個選單，無法全部刪除.。。。", message(dialog()));

		name(R.id.law_bookmark_action_append_bookmark, "晨更");
		name(R.id.law_bookmark_action_append_bookmark, "晚禱");
		choose(1);
		menu(R.id.law_bookmark_action_delete_bookmark);
		press(AlertDialog.BUTTON_POSITIVE);
		// Deleting the chosen 晨更 shows the first remaining list and leaves no law_book row without
		// a matching bookmark_name row.
		assertEquals("創世記_最愛", label());
		assertArrayEquals(new String[] { "創世記_最愛", "晚禱" }, LawDb.getBookmarkNames("01"));
		assertEquals(0, LawDb.db.rawQuery("select * from law_book where bookmark_id not in"
				+ " (select bookmark_id from bookmark_name)", null).getCount());

		menu(R.id.law_bookmark_action_delete_bookmark);
		press(AlertDialog.BUTTON_POSITIVE);
		// Deleting the default then shows 晚禱, whose rows were all checked when it was added.
		assertEquals("晚禱", label());
		assertEquals("+起初 +地是空虛 +天地萬物", rows());
	}

	@Test
	public void renamingRefusesAnEmptyNameOrOneAnotherListHas() {
		name(R.id.law_bookmark_action_append_bookmark, "晨更");
		name(R.id.law_bookmark_action_edit_bookmark_name, "");
		assertEquals("請輸入要修改的名稱 。。。", message(dialog()));
		name(R.id.law_bookmark_action_edit_bookmark_name, "晨更");
		assertEquals("相同的選單名稱已經存在。。。。。。", message(dialog()));
		name(R.id.law_bookmark_action_edit_bookmark_name, "創世記_最愛");
		// Renaming to the list's own name shows no error, so the latest dialog is the closed name
		// dialog.
		assertFalse(dialog().isShowing());
		name(R.id.law_bookmark_action_edit_bookmark_name, "早禱");
		assertEquals("早禱", label());
		open();
		// The new name survives reopening.
		assertEquals("早禱", label());
	}

	@Test
	public void theChosenListIsShownAndStoredForReopening() {
		name(R.id.law_bookmark_action_append_bookmark, "晨更");
		// This row 2 mark belongs to the default list and must not carry over to 晨更.
		row(2).findViewById(R.id.chkLawDetail_Bookmark).performClick();
		choose(1);
		assertEquals("晨更", label());
		assertEquals("+起初 +地是空虛 +天地萬物", rows());
		open();
		// Reopening starts on the chosen list, and switching back shows the default's own marks.
		assertEquals("晨更", label());
		choose(0);
		assertEquals("+起初 +地是空虛 天地萬物", rows());
	}

	@Test
	public void backKeyAndExitReturnToThePlayer() {
		// dispatchKeyEvent returns true when the back key is consumed; the editor finishes and
		// starts the player, which next() checks.
		assertTrue(editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(editor.isFinishing());
		Fixture.next(editor, LawDetailActivity.class);

		open();
		menu(R.id.law_bookmark_action_exit);
		assertTrue(editor.isFinishing());
		// The new player shows the chapter still held in AppState.
		assertEquals("舊約 創世記 - 第1章", ((Toolbar) Fixture.next(editor, LawDetailActivity.class).get()
				.findViewById(R.id.law_detail_toolbar)).getTitle().toString());
	}
}
