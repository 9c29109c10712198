/*
 * Robolectric tests of MainActivity's capture screen. A simulated GPS fix comes first, then clicks
 * on form fields, then the camera intent and its result, and finally the saved report is read back
 * from reportestray.db. The camera and save buttons only act once both a fix and the required
 * fields are present; otherwise they show a toast and start nothing. The static helpers here are
 * also used by ReviewTest and SendTest.
 */
package com.melmerex.callejerohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/**
	 * setup() drives the activity through create, start and resume, so its views and listeners
	 * exist when this returns.
	 */
	static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void fix(Activity a) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(8.43);
		loc.setLongitude(-82.43);
		loc.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the registered location listeners. Idling the main
		// looper then runs any work they posted, so the screen shows the fix before the test
		// checks it.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int... ids) {
		for (int id : ids) {
			// performClick returns true only when a click listener is attached, so this also
			// catches ids that have no handler.
			assertTrue(a.findViewById(id).performClick());
		}
	}

	/** Clicks btnfoto and checks the camera was asked for. */
	static Intent camera(Activity a) {
		click(a, R.id.btnfoto);
		// This takes the recorded intent off the queue. When nothing was started it is null, which
		// cameraWaitsForFixAndRequiredFields relies on.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		return camera;
	}

	static String photoPath(Intent camera) {
		// This is the file path the activity put into the camera intent as EXTRA_OUTPUT.
		return ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	/** Asks for the camera and leaves a 1600x1200 JPEG at its output. */
	static Intent takePhoto(Activity a) throws Exception {
		Intent camera = camera(a);
		FileOutputStream out = new FileOutputStream(photoPath(camera));
		// No camera app runs, so the test writes the photo itself. Its 1600x1200 size is checked
		// later to come back as 800x600.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return camera;
	}

	/** A query on reportestray.db: columns joined by '|', rows by ' '. */
	static String rows(Context c, String sql) {
		SQLiteDatabase db = c.openOrCreateDatabase("reportestray.db", Context.MODE_PRIVATE, null);
		Cursor cur = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (cur.moveToNext()) {
			for (int i = 0; i < cur.getColumnCount(); i++) {
				// Columns are joined by '|', and a row after the first starts with a space. For
				// example, two rows of one column holding N give "N N", and no rows give "".
				sb.append(i > 0 ? "|" : sb.length() > 0 ? " " : "").append(cur.getString(i));
			}
		}
		cur.close();
		db.close();
		return sb.toString();
	}

	static final String REPORTE = "SELECT tipo, sexo, size, collar, color, manchas1, latitud, longitud FROM reportes";

	@Test
	public void gpsFixShowsPlaceToastsAndVibrates() {
		MainActivity a = start().get();
		fix(a);
		assertEquals("GPS Conectado: (latitud: 8.43, long: -82.43)",
				((TextView) a.findViewById(R.id.txtubicacion)).getText().toString());
		assertEquals("Ubicaci\u00f3n Obtenida!!! ", ShadowToast.getTextOfLatestToast());
		assertEquals(100, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void formFieldsNameThePhotoAndStartTheCamera() {
		MainActivity a = start().get();
		fix(a);
		click(a, R.id.rgato, R.id.rhembra, R.id.radioMED, R.id.checkcollar, R.id.checkwounds,
				R.id.rcafe, R.id.rmanblanco);
		String name = new File(photoPath(camera(a))).getName();
		// The name starts with L, latitude, O, longitude and D, built from the fix 8.43, -82.43.
		// Its ending is fixed by the clicked form fields.
		assertTrue(name, name.startsWith("L8.43O-82.43D"));
		assertTrue(name, name.endsWith("TGH21NNN1NCB.jpg"));
	}

	@Test
	public void cameraWaitsForFixAndRequiredFields() {
		MainActivity a = start().get();
		click(a, R.id.radioGRAN, R.id.rnegro, R.id.btnfoto);
		assertEquals("Obteniendo Ubicaci\u00f3n, por favor espere", ShadowToast.getTextOfLatestToast());
		fix(a);
		click(a, R.id.btnfoto);
		assertEquals("Por favor llene los campos obligatorios del formulario", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void conditionChecksToggle() {
		MainActivity a = start().get();
		click(a, R.id.checkcollar, R.id.checkCrota, R.id.checkcojea, R.id.checkSkinDis, R.id.checkwounds, R.id.chktirado);
		// One click on each box sets all six flags, read together as 111111. A second click clears
		// them to 000000.
		assertEquals("111111", a.collar + a.cuerda + a.cojea + a.SkinDis + a.heridas + a.tirado);
		click(a, R.id.checkcollar, R.id.checkCrota, R.id.checkcojea, R.id.checkSkinDis, R.id.checkwounds, R.id.chktirado);
		assertEquals("000000", a.collar + a.cuerda + a.cojea + a.SkinDis + a.heridas + a.tirado);
	}

	@Test
	public void photoBackShrinksItAndSavesTheReport() throws Exception {
		MainActivity a = start().get();
		fix(a);
		click(a, R.id.Rperro, R.id.radioGRAN, R.id.rnegro);
		Intent camera = takePhoto(a);
		// A cancelled camera result must leave the reportes table empty.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("", rows(a, REPORTE));

		camera = takePhoto(a);
		String path = photoPath(camera);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// The 1600x1200 file was rewritten at half size on each side.
		assertEquals(800, o.outWidth);
		assertEquals(600, o.outHeight);
		assertEquals("P|N|3|N|N|0|8.43|-82.43|" + path + "|N",
				rows(a, "SELECT tipo, sexo, size, collar, color, manchas1, latitud, longitud, file, enviado FROM reportes"));
		assertTrue(ShadowToast.showedToast("Reporte guardado, listo para env\u00edo"));
		assertEquals("Enviar Reportes Pendientes (1)", ((Button) a.findViewById(R.id.btnenviar)).getText().toString());
		// After the save, the form state is reset, so the next report starts from nothing.
		assertEquals("N|0|0|false", a.tipo + "|" + a.size + "|" + a.colorcuerpo + "|" + a.tomofoto);
	}

	@Test
	public void saveButtonWithEmptyFormSavesNothing() {
		MainActivity a = start().get();
		click(a, R.id.btnguardar);
		assertEquals("Obteniendo Ubicaci\u00f3n, por favor espere", ShadowToast.getTextOfLatestToast());
		fix(a);
		click(a, R.id.btnguardar);
		assertEquals("Por favor llene los campos obligatorios del formulario y tome la foto",
				ShadowToast.getTextOfLatestToast());
		assertEquals("", rows(a, REPORTE));
	}

	@Test
	public void satelliteOpensTheMapAtTheFix() {
		MainActivity a = start().get();
		fix(a);
		click(a, R.id.animsateli);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString(), map.getDataString().startsWith("geo:0,0?q=8.43,-82.43"));
	}

	@Test
	public void placeTextOpensLocationSettings() {
		MainActivity a = start().get();
		click(a, R.id.txtubicacion);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void recreationKeepsFormFixAndPhoto() throws Exception {
		ActivityController<MainActivity> controller = start();
		MainActivity a = controller.get();
		fix(a);
		click(a, R.id.rgato, R.id.rmacho, R.id.radioCHI, R.id.checkcollar, R.id.rblanco, R.id.rmangris);
		Intent camera = takePhoto(a);
		// recreate() destroys the activity and builds a new one. The form, fix and photo path must
		// survive in saved state for the later result to store a row.
		a = controller.recreate().get();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// Appending file <> '' to the columns yields 1 when a photo path was stored.
		assertEquals("G|M|1|1|B|G|8.43|-82.43|1", rows(a, REPORTE.replace(" FROM", ", file <> '' FROM")));
	}
}
