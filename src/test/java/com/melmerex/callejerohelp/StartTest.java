/*
 * Checks MainActivity's start with the GPS provider turned off. The send button shows a pending
 * count of 0, and an alert dialog asks for a GPS connection. After a second start, the setings
 * table holds exactly one IDDevice row.
 */
package com.melmerex.callejerohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsPendingCountAndGpsDialog() {
		Context app = RuntimeEnvironment.getApplication();
		// The provider is disabled before the activity is built, so its start-up code sees GPS as
		// off.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Button enviar = (Button) activity.findViewById(R.id.btnenviar);
		assertEquals("Enviar Reportes Pendientes (0)", enviar.getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Se requiere conexi\u00f3n GPS"));

		// A second start must not add another device row. rows() would return two space-joined
		// values if it did.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("DEVICETEST01", CaptureTest.rows(app, "SELECT IDDevice FROM setings"));
	}
}
