/*
 * Runs a single screen for reporting a stray animal: a GPS fix, a set of form choices kept as
 * short string codes, and one photo make up a report. The report is stored as a row in the local
 * SQLite file reportestray.db with enviado 'N' and sent later. The form choices live in public
 * fields set by onRGClick, and guardar checks them before it inserts a row. limpieza resets them
 * to their "not chosen" sentinels. enviartwit uploads each pending row's photo on a background
 * thread as a multipart POST. When the server's reply contains "REGISTRO RECIBIDO", it marks the
 * row 'Y', records the returned id in the enviados table and posts a notification. Views are
 * looked up again on every use because cuentapendientes re-inflates the layout.
 */
package com.melmerex.callejerohelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener,
		LocationListener {
	/**
	 * Request code passed with the camera intent in llamarcamara.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	private CustomerdeviceDataSource datasource;
	public String posicion = "0,0";
	/**
	 * Absolute path of the current report's photo, set by llamarcamara before the camera opens;
	 * onActivityResult rewrites that file, and guardar stores the path in the row that enviartwit
	 * later uploads.
	 */
	public String pathToOurFile = "NOFILE";
	/**
	 * Coordinates as decimal strings; "0" means no fix yet, and guardar refuses to save while
	 * either one is "0".
	 */
	public String latsrt = "0";
	public String longsrt = "0";
	/**
	 * Size code: 0 means none chosen, and 1, 2 and 3 come from the small, medium and large radio
	 * buttons.
	 */
	public int size = 0;
	/**
	 * Number of rows in reportes with enviado 'N', as of the last call to cuentapendientes; it
	 * picks the pending or no-pending animation.
	 */
	public int rpendientes = 0;
	/**
	 * Animal type: "N" means not chosen, "G" and "P" come from the radio buttons; guardar and
	 * llamarcamara both require a choice.
	 */
	public String tipo = "N";
	public String hora = "N";
	public String minutos = "N";
	public String year = "N";
	public String mes = "N";
	public String dia = "N";
	public String sexo = "N";
	/**
	 * Checkbox flags such as this one start at "N", become "1" on the first click and then
	 * alternate between "0" and "1"; all are written into the row and the photo name.
	 */
	public String collar = "N";
	public String cuerda = "N";
	public String cojea = "N";
	public String SkinDis = "N";
	public String heridas = "N";
	public String tirado = "N";
	/**
	 * Body colour code; "0" means not chosen and blocks both the camera and saving.
	 */
	public String colorcuerpo = "0";
	/**
	 * Spot colour code; "0" is both the default and the explicit "no spots" choice, so this field
	 * is never required.
	 */
	public String manchas1 = "0";
	/**
	 * Report number, date and city parsed from the server reply by the upload thread; they are
	 * cleared before and after each send.
	 */
	public String reporteID = "";
	public String ciudadID = "";
	public String fechaID = "";
	public AnimationDrawable sateliteanim;
	public AnimationDrawable camaraanim;
	public AnimationDrawable drawablependiente;
	/**
	 * Becomes true on each location fix; guardar and llamarcamara wait for it, and limpieza clears
	 * it, so every report needs a fresh fix.
	 */
	public boolean haysatelite = false;
	/**
	 * Once true, later fixes skip the toast and vibration; limpieza does not reset it.
	 */
	public boolean mensajesatelite = false;
	/**
	 * True after the camera returns OK; it permits guardar and stops a second photo for the same
	 * report.
	 */
	public boolean tomofoto = false;
	/**
	 * Written by the upload thread for each report and read by its UI runnables and by
	 * onActivityResult.
	 */
	public boolean envioexitoso = false;
	public URL url;

	// The minimum time between location updates in milliseconds
	private static final long MIN_TIME = 1000 * 60 * 1;

	private LocationManager locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Zero minimum time and distance, so every GPS fix reaches onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0, this);

		// When GPS is off, a dialog that cannot be cancelled offers the location settings; "Salir"
		// only closes the dialog and leaves the activity running.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Se requiere conexi\u00f3n GPS, por favor activela")
					.setCancelable(false)
					.setPositiveButton("Activar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent i = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(i);
								}
							})
					.setNegativeButton("Salir",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();

			alert.show();

		}

		// BOTON DE LOCALIZACION

		ImageView imagensatelite = (ImageView) findViewById(R.id.animsateli);
		imagensatelite.setBackgroundResource(R.drawable.satelite);
		// The cast holds only while the drawable resource is an animation list.
		sateliteanim = (AnimationDrawable) imagensatelite.getBackground();
		sateliteanim.start();

		ImageView camarita = (ImageView) findViewById(R.id.camara);
		camarita.setBackgroundResource(R.drawable.giranima);
		camaraanim = (AnimationDrawable) camarita.getBackground();
		camaraanim.start();

		// On a fresh start the count is still its initial 0 here; the real count is read from the
		// database further down.
		if (rpendientes > 0) {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.pendiente);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		} else {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.sinpendientes);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		}

		// The data source is opened and closed at once, before the raw queries below open the
		// database file themselves.
		datasource = new CustomerdeviceDataSource(this);
		datasource.open();
		datasource.close();

		// inserta settings por defecto si la tabla esta vacia

		SQLiteDatabase mydb = openOrCreateDatabase(
				"reportestray.db", Context.MODE_PRIVATE, null);
		Cursor c = mydb.rawQuery("SELECT * FROM  setings", null);
		// Seeds one default settings row only when the table is empty, so existing settings are
		// never overwritten.
		if (c.getCount() < 1) {
			mydb.execSQL("DELETE FROM setings");
			String sqlinserta = "INSERT INTO setings VALUES( null ,'0/0/0', 'panama' , 'Chiriqui' , 'DEVICETEST01' , 'urlserver' , 'numseting' , 'PASS');";
			mydb.execSQL(sqlinserta);

		}
		c.close();
		// FIN insercion default Settings

		mydb.close();

		// cuentapendientes re-inflates the layout, so the pending animation is applied again to
		// the new view when reports are waiting.
		rpendientes = cuentapendientes();
		if (rpendientes > 0) {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.pendiente);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		}

	}

	/**
	 * Counts unsent reports by stepping a cursor over the rows with enviado 'N', shows the count
	 * in a toast, and then re-inflates the layout. Any backgrounds or text set on the old views
	 * are lost, so callers set their animations again after calling it. It also writes the count
	 * into the send button, for example 3 gives "Enviar Reportes Pendientes (3)".
	 */
	public int cuentapendientes() {

		int pendientes = 0;

		SQLiteDatabase mydb = openOrCreateDatabase(
				"reportestray.db", Context.MODE_PRIVATE, null);

		Cursor c = mydb.rawQuery("SELECT * FROM  reportes WHERE enviado ='N'",
				null);

		if (c != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// runs zero times and the count stays 0.
			c.moveToFirst();

			while (c.isAfterLast() == false) {

				pendientes = pendientes + 1;

				c.moveToNext();

			}
		}
		c.close();
		mydb.close();

		Toast.makeText(getApplicationContext(),
				"Hay " + pendientes + " Reportes pendientes de env\u00edo",
				Toast.LENGTH_LONG).show();
		setContentView(R.layout.activity_main);

		// recarga el layout y muestra en el boton de envio la cantidad de
		// reportes pendientes de enviar

		Button mButton = (Button) findViewById(R.id.btnenviar);
		String labelesbtnenviar = "Enviar Reportes Pendientes (";
		labelesbtnenviar = labelesbtnenviar + pendientes + ")";

		mButton.setText(labelesbtnenviar);

		return pendientes;

	}

	/**
	 * Saves the form only when there is a fix, non-"0" coordinates, a colour, a type, a size and a
	 * photo. The row goes in with enviado 'N', the pending count is refreshed and the form is
	 * reset. Otherwise it only tells the user what is still missing, depending on whether a fix
	 * exists yet.
	 */
	public void guardar() {
		if (haysatelite == true && colorcuerpo.equals("0") == false
				&& tipo.equals("N") == false && size > 0
				&& tomofoto == true && latsrt.equals("0") == false
				&& longsrt.equals("0") == false) {

			SQLiteDatabase mydb = openOrCreateDatabase(
					"reportestray.db", Context.MODE_PRIVATE, null);
			// Values are positional and must follow the column order of reportes; the photo path
			// ends up as column index 10, which is what enviartwit reads back. minutos is not
			// stored.
			String sqlinserta = "INSERT INTO reportes VALUES( null ,'" + latsrt
					+ "', '" + longsrt + "' , '" + size + "' , '" + hora
					+ "' , '" + year + "' , '" + mes + "' , '" + dia
					+ "' , 'Panama' , 'DeviceID' , '" + pathToOurFile + "' , '"
					+ tipo + "' , '" + sexo + "' , '" + collar + "' , '"
					+ cuerda + "' , '" + cojea + "' , '" + SkinDis + "' , '"
					+ tirado + "' , '" + heridas + "' , '" + colorcuerpo
					+ "' , '" + manchas1 + "' , 'N');";
			mydb.execSQL(sqlinserta);

			mydb.close();

			Toast.makeText(getApplicationContext(),
					"Reporte guardado, listo para env\u00edo", Toast.LENGTH_LONG)
					.show();

			// SE LIMPIA PARA SIGUIENTE REPORTE TODAS LAS VARIABLES

			rpendientes = cuentapendientes();

			limpieza();

			ImageView imagensatelite = (ImageView) findViewById(R.id.animsateli);
			imagensatelite.setBackgroundResource(R.drawable.satelite);
			sateliteanim = (AnimationDrawable) imagensatelite.getBackground();
			sateliteanim.start();

		} else {
			if (haysatelite == true) {

				Toast.makeText(
						getApplicationContext(),
						"Por favor llene los campos obligatorios del formulario y tome la foto",
						Toast.LENGTH_LONG).show();

			} else {
				if (haysatelite == false) {

					Toast.makeText(getApplicationContext(),
							"Obteniendo Ubicaci\u00f3n, por favor espere",
							Toast.LENGTH_LONG).show();

				}
			}
		}

		// The camera animation is restarted whatever the outcome, since cuentapendientes may have
		// replaced the view.
		ImageView camarita = (ImageView) findViewById(R.id.camara);
		camarita.setBackgroundResource(R.drawable.giranima);
		camaraanim = (AnimationDrawable) camarita.getBackground();
		camaraanim.start();

		System.out.println(" Hays " + haysatelite + " colorcuerpo "
				+ colorcuerpo + " tipo " + tipo + " size " + size + " tomofoto "
				+ tomofoto);

	}

	/**
	 * Saves every form field, the fix flag and the photo flag so that a recreated activity still
	 * knows the photo path when the camera result arrives; mensajesatelite, minutos, envioexitoso
	 * and the report ids are not kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// guarda el estado del formulario

		savedInstanceState.putString("rutasalvada", pathToOurFile);
		savedInstanceState.putString("latsrt", latsrt);
		savedInstanceState.putString("longsrt", longsrt);
		savedInstanceState.putInt("size", size);
		savedInstanceState.putInt("rpendientes", rpendientes);
		savedInstanceState.putString("tipo", tipo);
		savedInstanceState.putString("hora", hora);
		savedInstanceState.putString("year", year);
		savedInstanceState.putString("mes", mes);
		savedInstanceState.putString("dia", dia);
		savedInstanceState.putString("sexo", sexo);
		savedInstanceState.putString("collar", collar);
		savedInstanceState.putString("cuerda", cuerda);
		savedInstanceState.putString("cojea", cojea);
		savedInstanceState.putString("SkinDis", SkinDis);
		savedInstanceState.putString("heridas", heridas);
		savedInstanceState.putString("tirado", tirado);
		savedInstanceState.putString("colorcuerpo", colorcuerpo);
		savedInstanceState.putString("manchas1", manchas1);
		savedInstanceState.putBoolean("haysatelite", haysatelite);
		savedInstanceState.putBoolean("tomofoto", tomofoto);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Runs after onCreate, so the restored values replace the defaults and the database count that
	 * onCreate set; the animations are then rebuilt from the restored count.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore UI state from the savedInstanceState.

		pathToOurFile = savedInstanceState.getString("rutasalvada");
		latsrt = savedInstanceState.getString("latsrt");
		longsrt = savedInstanceState.getString("longsrt");
		size = savedInstanceState.getInt("size");
		rpendientes = savedInstanceState.getInt("rpendientes");
		tipo = savedInstanceState.getString("tipo");
		hora = savedInstanceState.getString("hora");
		year = savedInstanceState.getString("year");
		mes = savedInstanceState.getString("mes");
		dia = savedInstanceState.getString("dia");
		sexo = savedInstanceState.getString("sexo");
		collar = savedInstanceState.getString("collar");
		cuerda = savedInstanceState.getString("cuerda");
		cojea = savedInstanceState.getString("cojea");
		SkinDis = savedInstanceState.getString("SkinDis");
		heridas = savedInstanceState.getString("heridas");
		tirado = savedInstanceState.getString("tirado");
		colorcuerpo = savedInstanceState.getString("colorcuerpo");
		manchas1 = savedInstanceState.getString("manchas1");
		haysatelite = savedInstanceState.getBoolean("haysatelite");
		tomofoto = savedInstanceState.getBoolean("tomofoto");

		ImageView camarita = (ImageView) findViewById(R.id.camara);
		camarita.setBackgroundResource(R.drawable.giranima);
		camaraanim = (AnimationDrawable) camarita.getBackground();
		camaraanim.start();

		if (rpendientes > 0) {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.pendiente);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		} else {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.sinpendientes);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		}

	}

	/**
	 * Shared handler for the form's radio buttons and checkboxes, dispatched on the view id; at
	 * most one test matches. Radio buttons store a fixed code, while checkboxes toggle: "N" or "0"
	 * becomes "1", and anything else becomes "0". Three clicks on the collar box therefore give
	 * "1", then "0", then "1", so the flag follows the click count rather than the view's checked
	 * state.
	 */
	public void onRGClick(View v) {
		// el id de la vista dice que boton o check fue pulsado
		int id = v.getId();

		// Size codes: large is 3, medium 2 and small 1; any of them satisfies the size > 0 test in
		// guardar.
		if (id == R.id.radioGRAN) {
			System.out.println("GRANDE Seleccionado");
			size = 3;
		}
		if (id == R.id.radioMED) {
			System.out.println("MEDIO Seleccionado");
			size = 2;
		}
		if (id == R.id.radioCHI) {
			System.out.println("CHICO Seleccionado");
			size = 1;
		}

		// CHECK SETTINGS

		if (id == R.id.checkcollar) {
			// Toggle rule shared by every checkbox below.
			if ((collar.contains("N") == false) && (collar.contains("0") == false)) {

				collar = "0";
				System.out.println("NO Tiene Collar Seleccionado");
			} else {
				System.out.println("Tiene Collar Seleccionado");
				collar = "1";
			}
		}

		if (id == R.id.checkCrota) {
			if ((cuerda.contains("N") == false) && (cuerda.contains("0") == false)) {

				cuerda = "0";
				System.out.println("No est\u00e1 desnutrido");
			} else {
				System.out.println("Desnutrido");
				cuerda = "1";
			}
		}

		if (id == R.id.checkcojea) {
			if ((cojea.contains("N") == false) && (cojea.contains("0") == false)) {

				cojea = "0";
				System.out.println("NO  cojea Seleccionado");
			} else {
				System.out.println(" cojea Seleccionado");
				cojea = "1";
			}
		}

		if (id == R.id.checkSkinDis) {
			if ((SkinDis.contains("N") == false) && (SkinDis.contains("0") == false)) {

				SkinDis = "0";
				System.out.println("NO  SkinDis Seleccionado");
			} else {
				System.out.println(" SkinDis Seleccionado");
				SkinDis = "1";
			}
		}

		if (id == R.id.checkwounds) {
			if ((heridas.contains("N") == false) && (heridas.contains("0") == false)) {

				heridas = "0";
				System.out.println("NO  heridas Seleccionado");
			} else {
				System.out.println(" heridas Seleccionado");
				heridas = "1";
			}
		}

		if (id == R.id.chktirado) {
			if ((tirado.contains("N") == false) && (tirado.contains("0") == false)) {

				tirado = "0";
				System.out.println("Debil  tirado Seleccionado");
			} else {
				System.out.println("Debil Seleccionado");
				tirado = "1";
			}
		}

		// RADIO BUTTONS DE COLORES

		if (id == R.id.rnegro) {
			System.out.println(" N Seleccionado");
			colorcuerpo = "N";
		}

		if (id == R.id.rgrey) {
			System.out.println(" G Seleccionado");
			colorcuerpo = "G";
		}

		if (id == R.id.rblanco) {
			System.out.println(" B Seleccionado");
			colorcuerpo = "B";
		}

		if (id == R.id.ryellow) {
			System.out.println(" Y Seleccionado");
			colorcuerpo = "Y";
		}

		if (id == R.id.rcafe) {
			System.out.println(" C Seleccionado");
			colorcuerpo = "C";
		}

		if (id == R.id.rcobrizo) {
			System.out.println(" Q Seleccionado");
			colorcuerpo = "Q";
		}

		// Choosing "no spots" stores "0", the same value as the untouched default.
		if (id == R.id.rmannotiene) {
			System.out.println(" 0 Seleccionado");
			manchas1 = "0";
		}

		if (id == R.id.rmannegro) {
			System.out.println(" N man Seleccionado");
			manchas1 = "N";
		}

		if (id == R.id.rmangris) {
			System.out.println(" G man Seleccionado");
			manchas1 = "G";
		}

		if (id == R.id.rmanblanco) {
			System.out.println(" B man Seleccionado");
			manchas1 = "B";
		}

		if (id == R.id.rmmancobri) {
			System.out.println(" Q man Seleccionado");
			manchas1 = "Q";
		}
		if (id == R.id.rmanamarill) {
			System.out.println(" A man Seleccionado");
			manchas1 = "A";
		}

		if (id == R.id.rmancafe) {
			System.out.println("C man Seleccionado");
			manchas1 = "C";
		}

		// Either type choice makes tipo differ from "N", which guardar and llamarcamara require.
		if (id == R.id.rgato) {
			System.out.println("G  Seleccionado");
			tipo = "G";
		}

		if (id == R.id.Rperro) {
			System.out.println("P  Seleccionado");
			tipo = "P";
		}

		// Sex codes C, H and M; this field stays "N" when no choice is made and is never required.
		if (id == R.id.rcamada) {
			System.out.println("Camada  Seleccionado");
			sexo = "C";
		}

		if (id == R.id.rhembra) {
			System.out.println("Hembra  Seleccionado");
			sexo = "H";
		}

		if (id == R.id.rmacho) {
			System.out.println("Macho  Seleccionado");
			sexo = "M";
		}

	}

	/**
	 * Any view that uses this activity as its click listener opens the system location settings.
	 */
	@Override
	public void onClick(View v) {
		// abre la pantalla de configuracion de ubicacion

		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);

	}

	/**
	 * Stores the fix as decimal strings, so a latitude of 8.43 becomes "8.43", and shows it in the
	 * status text. It then swaps the spinning satellite for a still image. Only the first fix in
	 * the activity's life toasts and vibrates, because mensajesatelite stays true afterwards.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		// guarda latitud y longitud recibidas del GPS

		double lat = loc.getLatitude();
		double lng = loc.getLongitude();

		latsrt = String.valueOf(lat);
		longsrt = String.valueOf(lng);

		TextView txtubicacion = (TextView) findViewById(R.id.txtubicacion);
		txtubicacion.setText("GPS Conectado: (latitud: " + lat + ", long: " + lng + ")");

		sateliteanim.stop();
		ImageView imagensatelite = (ImageView) findViewById(R.id.animsateli);
		imagensatelite.setBackgroundResource(R.drawable.laikaquieta);

		if (mensajesatelite == false) {

			Toast.makeText(getApplicationContext(), "Ubicaci\u00f3n Obtenida!!! ",
					Toast.LENGTH_SHORT).show();
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);

		}
		// Set on every fix, which re-enables saving after limpieza has cleared it.
		haysatelite = true;
		mensajesatelite = true;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// Request updates when the Activity resumes
	@Override
	protected void onResume() {
		// Registers again for the updates that onPause removed, and resets the satellite animation
		// and status text to "connecting" until the next fix arrives, even if a fix was already
		// stored.
		super.onResume();
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, this);

		ImageView imagensatelite = (ImageView) findViewById(R.id.animsateli);

		imagensatelite.setBackgroundResource(R.drawable.satelite);
		sateliteanim = (AnimationDrawable) imagensatelite.getBackground();
		sateliteanim.start();

		TextView txtubicacion = (TextView) findViewById(R.id.txtubicacion);
		txtubicacion.setText("Conectando con Satelites GPS... Esto puede tomar hasta un minuto, por favor espere. (No funciona Bajo techo)");

		if (rpendientes > 0) {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.pendiente);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		} else {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.sinpendientes);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		}

		ImageView camarita = (ImageView) findViewById(R.id.camara);
		camarita.setBackgroundResource(R.drawable.giranima);
		camaraanim = (AnimationDrawable) camarita.getBackground();
		camaraanim.start();

	}

	// Remove the locationlistener updates when Activity is paused
	@Override
	protected void onPause() {
		super.onPause();
		// Stops GPS updates while the activity is in the background.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starts the satellite animation again whenever the window regains focus.
		if (hasFocus) {
			sateliteanim.start();
		}
	}

	/**
	 * Puts every form field back to its starting sentinel and clears both the fix flag and the
	 * photo flag. A new report therefore needs a new fix and a new photo. The photo path becomes
	 * "" rather than "NOFILE". The pending animation is only set when reports are waiting, and the
	 * no-pending case is left as it is.
	 */
	public void limpieza() {
		latsrt = "0";
		longsrt = "0";
		size = 0;
		tipo = "N";
		hora = "N";
		minutos = "N";
		year = "N";
		mes = "N";
		dia = "N";
		sexo = "N";
		collar = "N";
		cuerda = "N";
		cojea = "N";
		SkinDis = "N";
		heridas = "N";
		tirado = "N";
		colorcuerpo = "0";
		manchas1 = "0";
		pathToOurFile = "";
		haysatelite = false;
		tomofoto = false;
		envioexitoso = false;

		if (rpendientes > 0) {
			ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
			animpendientes.setBackgroundResource(R.drawable.pendiente);
			drawablependiente = (AnimationDrawable) animpendientes
					.getBackground();
			drawablependiente.start();
		}

	}

	public void clickbotonguardar(View V) {

		guardar();

	}

	/**
	 * Opens a map at the stored coordinates with a label, for example
	 * "geo:0,0?q=8.43,-82.43(Presione Atras)"; before any fix the query is 0,0.
	 */
	public void vermapa(View V) {

		String q = "geo:0,0?q=" + latsrt + "," + longsrt + "(Presione Atras)";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(q));
		startActivity(intent);

	}

	/**
	 * Starts a thread that uploads every row with enviado 'N', one report at a time. Rows are
	 * marked 'Y' only when the reply contains "REGISTRO RECIBIDO", and failed rows stay 'N' for
	 * the next run. The UI is updated through runOnUiThread. When all rows are done, the count is
	 * refreshed and the form is reset.
	 */
	public void enviartwit(View V) throws MalformedURLException {
		// envia por http, en un hilo aparte, los reportes pendientes
		// guardados en la base de datos y marca como enviados los que el
		// servidor confirma.

		reporteID = "";
		fechaID = "";
		ciudadID = "";

		ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
		animpendientes.setBackgroundResource(R.drawable.nekofeliz);
		drawablependiente = (AnimationDrawable) animpendientes.getBackground();
		drawablependiente.start();

		try {

			new Thread() {

				public void run() {

					// Gives this worker thread a Looper of its own for the duration of the loop.
					Looper.prepare();

					SQLiteDatabase mydb = openOrCreateDatabase(
							"reportestray.db", Context.MODE_PRIVATE, null);

					Cursor c = mydb.rawQuery(
							"SELECT * FROM reportes WHERE enviado = 'N'", null);

					if (c != null) {
						c.moveToFirst();

						while (c.isAfterLast() == false) {
							System.out.println("archivo enviando >> "
									+ c.getString(10).trim());

							// ruta propia del hilo: la del formulario en curso no se toca
							final String pathToOurFile = c.getString(10).trim();

							// Reset before each attempt, so a success on an earlier row cannot
							// count for this one.
							envioexitoso = false;

							String urlServer = "http://uploads.example/recibir.php";

							String lineEnd = "\r\n";
							String twoHyphens = "--";
							// The boundary must match the one named in the Content-Type header
							// below, or the server cannot split the body.
							String boundary = "*****";
							int bytesRead, bytesAvailable, bufferSize;
							byte[] buffer;
							// Chunks are capped at 1 MiB.
							int maxBufferSize = 1024 * 1024;

							System.out.println("PATH PARA ENVIAR  "
									+ pathToOurFile);

							try {
								FileInputStream fileInputStream = new FileInputStream(
										new File(pathToOurFile));

								System.out.println("PATH PARA ENVIAR  "
										+ pathToOurFile);

								URL url = new URL(urlServer);
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.setDoInput(true);
								conn.setDoOutput(true);
								conn.setUseCaches(false);

								conn.setRequestMethod("POST");
								conn.setRequestProperty("Connection",
										"Keep-Alive");

								conn.setRequestProperty("Content-Type",
										"multipart/form-data;boundary="
												+ boundary);

								DataOutputStream outputStream = new DataOutputStream(
										conn.getOutputStream());
								// The body has an opening boundary line, a form-data header naming
								// the field "uploadedfile" with the full path as filename, a blank
								// line, the file bytes, CRLF, and a closing boundary that ends in
								// "--".
								outputStream.writeBytes(twoHyphens + boundary
										+ lineEnd);
								outputStream
										.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
												+ pathToOurFile
												+ "\""
												+ lineEnd);
								outputStream.writeBytes(lineEnd);

								// The chunk size comes from available(). For a 2.5 MiB file the
								// chunks are 1 MiB, 1 MiB and 0.5 MiB; then available() gives 0,
								// read of zero bytes returns 0 and the loop ends.
								bytesAvailable = fileInputStream.available();
								bufferSize = Math.min(bytesAvailable,
										maxBufferSize);
								buffer = new byte[bufferSize];

								// // Read file

								bytesRead = fileInputStream.read(buffer, 0,
										bufferSize);

								while (bytesRead > 0) {
									outputStream.write(buffer, 0, bufferSize);
									bytesAvailable = fileInputStream
											.available();
									bufferSize = Math.min(bytesAvailable,
											maxBufferSize);

									bytesRead = fileInputStream.read(buffer, 0,
											bufferSize);

								}

								outputStream.writeBytes(lineEnd);
								outputStream.writeBytes(twoHyphens + boundary
										+ twoHyphens + lineEnd);

								// respuesta del servidor

								DataInputStream inputStream = new DataInputStream(
										conn.getInputStream());

								InputStreamReader ISR = new InputStreamReader(
										inputStream);
								BufferedReader bufferedReader = new BufferedReader(
										ISR);
								StringBuilder sb = new StringBuilder();
								String bufferedStrChunk = null;
								while ((bufferedStrChunk = bufferedReader
										.readLine()) != null) {
									sb.append(bufferedStrChunk);
								}

								System.out
										.println("Server Codigo Respuesta  ------------>>>> "
												+ conn.getResponseCode());

								System.out
										.println("Server Mensaje Respuesta  ------------>>>> "
												+ conn.getResponseMessage());

								System.out
										.println("Server dice  ------------>>>> "
												+ sb.toString());

								// extrae numero de reporte, fecha y ciudad de
								// la respuesta del servidor
								if (sb.toString().contains("REGISTRO RECIBIDO")) {

									reporteID = sb.toString().substring(
											sb.toString().indexOf("IDREP") + 5,
											sb.toString().indexOf("FECHA") - 1);

									fechaID = sb.toString().substring(
											sb.toString().indexOf("FECHA") + 5,
											sb.toString().indexOf("SIUDAD"));

									ciudadID = sb.toString().substring(
											sb.toString().indexOf("SIUDAD") + 6);

									System.out.println("fecha ID: " + fechaID);
									System.out
											.println("Ciudad ID: " + ciudadID);

								}

								if (sb.toString().contains("REGISTRO RECIBIDO")) {

									// Local copies are taken because the thread moves on to the
									// next report, and overwrites the fields, before the UI
									// runnable runs.
									envioexitoso = true;
									// copias de este reporte: el hilo pasa al siguiente antes de que corra la UI
									final String reporteID = MainActivity.this.reporteID, fechaID = MainActivity.this.fechaID, ciudadID = MainActivity.this.ciudadID;

									// mando notificación si es que se recibio
									// un mensaje de Exitoso

									runOnUiThread(new Runnable() {
										public void run() {

											Toast.makeText(
													getApplicationContext(),
													"Reporte enviado... Gracias, Fue asignado el n\u00famero: "
															+ reporteID,
													Toast.LENGTH_LONG).show();

											// The report id must parse as an int; it becomes both
											// the notification id and the report parameter of the
											// link.
											Notify("Reporte #: " + reporteID
													+ " enviado", "  ",
													Integer.valueOf(reporteID));

											SQLiteDatabase mydb = openOrCreateDatabase(
													"reportestray.db",
													Context.MODE_PRIVATE, null);

											// Bound parameters store the date, the trimmed id and
											// the city, plus a fixed last column.
											String sqlinsertaarchivo = "INSERT INTO enviados VALUES( null ,? , ? , ? , 'campo1');";

											mydb.execSQL(sqlinsertaarchivo,
													new Object[] {
															fechaID,
															reporteID.trim(),
															ciudadID });

											mydb.close();

										}
									});
								}

								// close the streams //
								fileInputStream.close();
								outputStream.flush();
								outputStream.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// tras el envio fallido o exitoso se actualiza
							if (envioexitoso == true) {

								// marca el reporte como enviado solo si
								// llego al servidor

								SQLiteDatabase mydbupdate = openOrCreateDatabase(
										"reportestray.db",
										Context.MODE_PRIVATE, null);
								// The row is found by its photo path, so every pending row with
								// the same path is marked sent together.
								mydbupdate.execSQL("UPDATE reportes SET enviado='Y' WHERE enviado = 'N' AND file ='"
										+ pathToOurFile + "'");

								mydbupdate.close();
							} else {

								// problemas de envio: aviso al usuario

								runOnUiThread(new Runnable() {

									// One error toast is shown for each report that failed.
									public void run() {

										if (envioexitoso == false) {
											Toast.makeText(
													getApplicationContext(),
													"Hubo un error de conexi\u00f3n. Pruebe reintentar o ir a una zona con mejor cobertura",
													Toast.LENGTH_LONG).show();

										}

									}

								});

							}

							c.moveToNext();

						}

						c.close();
						mydb.close();

						// al terminar todos los envios se actualiza la
						// pantalla
						runOnUiThread(new Runnable() {

							public void run() {

								rpendientes = cuentapendientes();

								limpieza();

								if (rpendientes > 0) {
									ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
									animpendientes
											.setBackgroundResource(R.drawable.pendiente);
									drawablependiente = (AnimationDrawable) animpendientes
											.getBackground();
									drawablependiente.start();

								} else {

									ImageView animpendientes = (ImageView) findViewById(R.id.controlAnimPend);
									animpendientes
											.setBackgroundResource(R.drawable.sinpendientes);
									drawablependiente = (AnimationDrawable) animpendientes
											.getBackground();
									drawablependiente.start();

								}

								ImageView imagensatelite = (ImageView) findViewById(R.id.animsateli);
								imagensatelite
										.setBackgroundResource(R.drawable.satelite);
								sateliteanim = (AnimationDrawable) imagensatelite
										.getBackground();
								sateliteanim.start();

								ImageView camarita = (ImageView) findViewById(R.id.camara);
								camarita.setBackgroundResource(R.drawable.giranima);
								camaraanim = (AnimationDrawable) camarita
										.getBackground();
								camaraanim.start();

							}
						});

					}

					// nada se envia a este hilo: el bucle termina y el hilo tambien
					Looper.myLooper().quit();
					Looper.loop();

				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// These run on the UI thread right after the thread starts, not after the uploads finish;
		// clearing tomofoto allows a new photo at once.
		tomofoto = false;
		reporteID = "";
		ciudadID = "";
		fechaID = "";

	}

	public void llamarreview(View V) {

		Intent intent = new Intent(this, ReviewActivity.class);
		startActivity(intent);

	}

	/**
	 * Opens the camera only with a fix, a colour, a type, a size and no photo yet, so each report
	 * gets exactly one photo. The output file name encodes the coordinates, a timestamp and every
	 * form code. For latitude 8.4, longitude -82.4, a dog, female, medium, with collar, other
	 * flags untouched, black, no spots, the name is "L8.4O-82.4D" + stamp + "TPH21NNNNNN0.jpg".
	 */
	public void llamarcamara(View V) {

		if (haysatelite == true && colorcuerpo.equals("0") == false
				&& tipo.equals("N") == false && size > 0 && tomofoto == false) {

			Intent imageIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());

			// Photos go into the DCIM folder at the root of external storage, which is created if
			// it is missing.
			File imagesFolder = new File(
					Environment.getExternalStorageDirectory(), "DCIM");// para
																		// sdcard

			imagesFolder.mkdirs();

			File image = new File(imagesFolder, "L" + latsrt + "O" + longsrt
					+ "D" + timeStamp + "T" + tipo + sexo + size + collar
					+ cuerda + cojea + SkinDis + heridas + tirado + colorcuerpo
					+ manchas1 + ".jpg");

			Uri uriSavedImage = Uri.fromFile(image);

			System.out.println(" Ruta delaimagen : "
					+ uriSavedImage.toString().trim());

			// quita el prefijo "file://"
			pathToOurFile = uriSavedImage.toString().substring(7);

			System.out.println("Ruta guardada es: " + pathToOurFile);

			// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
			// reads the file rather than the returned intent.
			imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

			startActivityForResult(imageIntent, REQUEST_TAKE_PHOTO);
		}

		else {
			if (haysatelite == true) {

				Toast.makeText(getApplicationContext(),
						"Por favor llene los campos obligatorios del formulario",
						Toast.LENGTH_LONG).show();

			} else {
				if (haysatelite == false) {

					Toast.makeText(getApplicationContext(),
							"Obteniendo Ubicaci\u00f3n, por favor espere",
							Toast.LENGTH_LONG).show();

				}
			}
		}

		System.out.println(" Hays " + haysatelite + " colorcuerpo "
				+ colorcuerpo + " tipo " + tipo + " size " + size + " tomofoto "
				+ tomofoto

		);

	}

	/**
	 * Posts a notification whose tap opens the report's web page for the given id; since the id is
	 * also the notification id, each report gets its own entry.
	 */
	private void Notify(String notificationTitle, String notificationMessage,
			int ID) {
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// declaro el objeto notificacion

		Notification notification = new Notification(R.drawable.envioexitosoicon,
				"Reporte #: " + String.valueOf(ID) + " enviado",
				System.currentTimeMillis());

		// al pulsar la notificacion se abre el reporte en linea

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"http://reportes.example/detallereporte.php?r="
						+ String.valueOf(ID)));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(this, notificationTitle,
				notificationMessage, contentIntent);

		notificationManager.notify(ID, notification);

	}

	/**
	 * On RESULT_OK, shrinks the photo in place so it fits 800x600, keeping the aspect ratio. It
	 * then marks the photo as taken and calls guardar. A cancelled camera changes nothing, so
	 * tomofoto stays false and the camera can be opened again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageData)

	{

		if (resultCode == Activity.RESULT_OK) {

			System.out.println(">>>>>>>>>>>>>>>>>>>>>>volvio ok");

			try {
				InputStream in2 = new FileInputStream(pathToOurFile);

				BitmapFactory.Options dbo = new BitmapFactory.Options();
				// The first pass reads only the dimensions, without allocating pixels.
				dbo.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in2, null, dbo);

				in2.close();
				int inw1 = dbo.outWidth;
				int inh1 = dbo.outHeight;

				// primera reduccion aproximada a 800x600 con inSampleSize
				in2 = new FileInputStream(pathToOurFile);
				BitmapFactory.Options dbo2 = new BitmapFactory.Options();
				// A coarse reduction by integer division: a 3264x2448 photo gives max(4, 4) = 4
				// and decodes at about 816x612. Photos smaller than 800x600 give 0, which decodes
				// at full size.
				dbo2.inSampleSize = Math.max(inw1 / 800, inh1 / 600);
				Bitmap bmp = BitmapFactory.decodeStream(in2, null, dbo2);
				in2.close();

				// escala final para que quepa en 800x600 sin deformarse
				Matrix m = new Matrix();
				RectF inRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
				RectF outRect = new RectF(0, 0, 800, 600);
				// CENTER takes the smaller of the two ratios; for 816x612 that is min(800/816,
				// 600/612) ≈ 0.98, giving 800x600. A 640x480 photo gets 1.25 and is enlarged to
				// 800x600.
				m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
				float[] values = new float[9];
				m.getValues(values);

				// values[0] and values[4] are the matrix's x and y scale factors, which are equal
				// here.
				Bitmap b2 = Bitmap.createScaledBitmap(bmp,
						(int) (bmp.getWidth() * values[0]),
						(int) (bmp.getHeight() * values[4]), true);

				try {
					FileOutputStream fo = new FileOutputStream(pathToOurFile);

					// Overwrites the camera's file at JPEG quality 80, so the stored path now
					// points at the smaller image.
					b2.compress(Bitmap.CompressFormat.JPEG, 80, fo);
					fo.close();
				} catch (Exception e) {
					Log.e("Image", e.getMessage(), e);
				}

			} catch (IOException e) {
				Log.e("Image", e.getMessage(), e);
			}

			// Set even if the resize failed, so the report can still be saved with the original
			// file.
			tomofoto = true;

			runOnUiThread(new Runnable() {
				public void run() {

					// guardar is skipped while envioexitoso is still true from an upload.
					if (envioexitoso == false) {

						guardar();

					}

				}

			});

		} else if (resultCode == Activity.RESULT_CANCELED) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>volvio cancel\u00f3!");

		}

	}

}
