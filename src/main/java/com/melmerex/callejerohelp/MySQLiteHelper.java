/*
 * Opens a local SQLite file through SQLiteOpenHelper and defines its schema as three tables:
 * reportes, setings and enviados. Only on a first open does onCreate build them, and a raised
 * version makes onUpgrade drop and rebuild them, which loses all stored rows.
 */
package com.melmerex.callejerohelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_CUSTOMERS = "customers";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_NAME = "nombre";
	public static final String COLUMN_PRI = "pri";
	public static final String COLUMN_RUTA = "ruta";
	public static final String COLUMN_SEG = "seg";
	public static final String COLUMN_ESP = "esp";
	public static final String COLUMN_LUNO = "luno";
	public static final String COLUMN_LCIEN= "lcien";
	

	private static final String DATABASE_NAME = "reportestray.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices holding an older file.
	 * onUpgrade drops the three tables and has onCreate make them again.
	 */
	private static final int DATABASE_VERSION = 1;

			/**
			 * Apart from the autoincrement key, every column is declared text, so values such as
			 * coordinates or dates are stored as strings.
			 */
			private static final String CREAR_TABLA_REPORTES = "create table reportes" +
				"(id_fila integer primary key autoincrement, " +
				"latitud text, longitud text, size text, hora text , year text, mes text, dia text, pais text, deviceid text, file text, tipo text, sexo text, collar text, cuerda text, cojea text, skindis text, tirado text, heridas text, color text, manchas1 text, enviado text );";
			/**
			 * The table name is spelled "setings", and the DROP in onUpgrade must use the same
			 * spelling or the old table survives and recreating it fails.
			 */
			private static final String CREAR_TABLA_SETTINGS = "create table setings" +
				"(id_fila integer primary key autoincrement, " +
				"fechasistema text, pais text ," +
				"provincia text ," +
				"IDDevice text ," +
				"urlserver text ," +
				"numssetting text ," +
				"pass text );";
			private static final String CREAR_TABLA_ENVIADOS = "create table enviados" +
					"(id_fila integer primary key autoincrement, " +
					"fecha text, reporteid text ," +
					"hora text ," +
					"campo1 text );";
			
			
	/**
	 * Nothing is opened here; SQLiteOpenHelper creates or upgrades the file on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// This runs only when the file does not exist yet, so a table added here reaches existing
		// installs only if DATABASE_VERSION is raised too.
		database.execSQL(CREAR_TABLA_REPORTES);
		database.execSQL(CREAR_TABLA_SETTINGS);
		database.execSQL(CREAR_TABLA_ENVIADOS);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the upgrade from failing when a table is missing, and onCreate below
		// then rebuilds all three empty.
		db.execSQL("DROP TABLE IF EXISTS reportes");
		db.execSQL("DROP TABLE IF EXISTS setings");
		db.execSQL("DROP TABLE IF EXISTS enviados");
		onCreate(db);
	}

}
