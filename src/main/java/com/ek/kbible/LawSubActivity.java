package com.ek.kbible;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list, the first screen: one row per chapter of table bible. A tap opens the player on
 * that chapter.
 */
public class LawSubActivity extends AppCompatActivity {
	/** testament, passus_no and chapter_no of each row */
	private final List<String[]> chapters = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_sub);
		setSupportActionBar((Toolbar) findViewById(R.id.law_sub_toolbar));

		LawDb.open(this);

		List<String> titles = new ArrayList<String>();
		Cursor cursor = AppState.database.rawQuery("select testament, passus_no, passus, chapter, chapter_no from bible"
				+ " group by passus_no, chapter_no order by min(_id)", null);
		while (cursor.moveToNext()) {
			chapters.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(4) });
			titles.add(cursor.getString(0) + " " + cursor.getString(2) + " - " + cursor.getString(3));
		}
		cursor.close();

		ListView listView = (ListView) findViewById(R.id.lvLawSub);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.row_law_sub, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChapter(chapters.get(position));
			}
		});
	}

	private void openChapter(String[] chapter) {
		AppState.testament = chapter[0];
		AppState.passusNo = chapter[1];
		AppState.chapterNo = chapter[2];
		AppState.lastChapterNo = DatabaseUtils.stringForQuery(AppState.database,
				"select max(cast(chapter_no as int)) from bible where passus_no = ?", new String[] { chapter[1] });

		// The player's back key and Exit open a new chapter list, so this one is not kept below it.
		startActivity(new Intent(this, LawDetailActivity.class));
		finish();
	}
}
