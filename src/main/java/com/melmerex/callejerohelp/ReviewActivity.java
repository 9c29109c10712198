/*
 * Shows the rows of the enviados table in reportestray.db as a list of text lines, read once when
 * the screen is created. Each line joins the reporteid, fecha and hora columns, and the hora
 * column is labelled as the place.
 */
package com.melmerex.callejerohelp;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ReviewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_review);

		// lista los reportes enviados: numero, fecha y lugar (columna hora)

		ArrayList<String> enviados = new ArrayList<String>();

		SQLiteDatabase mydb = openOrCreateDatabase(
				"reportestray.db", Context.MODE_PRIVATE, null);

		Cursor c = mydb.rawQuery("SELECT reporteid, fecha, hora FROM enviados",
				null);

		// On an empty table moveToFirst leaves the cursor after the last row, so the loop never
		// runs and the list stays empty.
		c.moveToFirst();

		while (c.isAfterLast() == false) {

			enviados.add("Reporte #: " + c.getString(0) + "  Fecha: "
					+ c.getString(1) + "  Lugar: " + c.getString(2));

			c.moveToNext();

		}
		// The strings are already copied into enviados, so the cursor and database can be closed
		// before the adapter is built.
		c.close();
		mydb.close();

		ListView lista = (ListView) findViewById(R.id.listapedidos);
		lista.setAdapter(new ArrayAdapter<String>(this, R.layout.rowreporte,
				R.id.rowTextView, enviados));

	}

}
