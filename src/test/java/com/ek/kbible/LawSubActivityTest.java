/*
 * Checks under Robolectric that the chapter list shows three rows after Fixture.database() runs,
 * and that tapping a row opens LawDetailActivity. The test then reads the static AppState fields
 * and the player's toolbar title to confirm the tapped chapter.
 */
package com.ek.kbible;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LawSubActivityTest {
	@Test
	public void listsChaptersAndATapOpensThePlayerOnThatChapter() {
		Fixture.database();
		LawSubActivity list = Robolectric.buildActivity(LawSubActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.lvLawSub);
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("舊約 創世記 - 第2章", listView.getAdapter().getItem(1));
		assertEquals("舊約 出埃及記 - 第1章", listView.getAdapter().getItem(2));

		// Position 1 is the second row, "創世記 - 第2章", so AppState should then hold testament 舊約,
		// passus 01 and chapter 2.
		listView.performItemClick(null, 1, 1);
		LawDetailActivity player = Fixture.next(list, LawDetailActivity.class).get();
		assertEquals("舊約/01/2/2", AppState.testament + "/" + AppState.passusNo + "/" + AppState.chapterNo + "/" + AppState.lastChapterNo);
		assertEquals("舊約 創世記 - 第2章", ((Toolbar) player.findViewById(R.id.law_detail_toolbar)).getTitle().toString());
	}
}
