package com.melmerex.callejerohelp;

import android.content.Context;
import android.database.SQLException;

/**
 * Opens reportestray.db through MySQLiteHelper, so that its onCreate makes the tables the first
 * time.
 */
public class CustomerdeviceDataSource {

	private MySQLiteHelper dbHelper;

	public CustomerdeviceDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
}
