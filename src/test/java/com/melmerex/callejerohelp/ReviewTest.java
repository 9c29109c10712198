/*
 * Tests that btnreview on MainActivity starts ReviewActivity, and that the list shows the enviados
 * rows in insertion order, or nothing when the table has none.
 */
package com.melmerex.callejerohelp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/** Clicks btnreview and starts the screen it asks for; returns its list. */
	static ListAdapter review(MainActivity a) {
		CaptureTest.click(a, R.id.btnreview);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ReviewActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the started intent but does not launch it, so the test builds
		// ReviewActivity from that intent.
		ReviewActivity r = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
		return ((ListView) r.findViewById(R.id.listapedidos)).getAdapter();
	}

	@Test
	public void reviewListsEachSentReport() {
		MainActivity a = CaptureTest.start().get();
		// MainActivity is started first so that reportestray.db already has its enviados table
		// before the rows are inserted.
		SQLiteDatabase db = a.openOrCreateDatabase("reportestray.db", Context.MODE_PRIVATE, null);
		// as enviartwit writes them: fecha, reporteid, place in hora
		db.execSQL("INSERT INTO enviados VALUES( null ,? , ? , ? , 'campo1');",
				new Object[] { "2026-12-01", "41", "8.43,-82.43" });
		db.execSQL("INSERT INTO enviados VALUES( null ,? , ? , ? , 'campo1');",
				new Object[] { "2026-12-02", "42", "9.1,-79.5" });
		db.close();

		ListAdapter list = review(a);
		// Each list item is the formatted string from ReviewActivity, one per inserted row.
		assertEquals(2, list.getCount());
		assertEquals("Reporte #: 41  Fecha: 2026-12-01  Lugar: 8.43,-82.43", list.getItem(0));
		assertEquals("Reporte #: 42  Fecha: 2026-12-02  Lugar: 9.1,-79.5", list.getItem(1));
	}

	@Test
	public void reviewWithNoneSentIsEmpty() {
		assertEquals(0, review(CaptureTest.start().get()).getCount());
	}
}
