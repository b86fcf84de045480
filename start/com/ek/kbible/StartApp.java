package com.ek.kbible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric: fills its database from a data file (start/data.sql, or the file
 * given by -Dkbible.data), opens the manifest's launcher activity and prints what its screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LawDb.open(context);
		String data = new String(Files.readAllBytes(Paths.get(System.getProperty("kbible.data", "start/data.sql"))),
				StandardCharsets.UTF_8);
		for (String sql : data.replaceAll("(?m)^--.*$", "").split(";")) {
			if (!sql.trim().isEmpty()) {
				LawDb.db.execSQL(sql);
			}
		}

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/** Prints the visible text of a view tree: the toolbar's title, texts, and each row of a list. */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Toolbar) {
			System.out.println("[" + ((Toolbar) view).getTitle() + "]");
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.print("  - ");
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
