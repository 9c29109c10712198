/*
 * Tests of sending pending reports. The app's HTTP goes through JVM proxy properties pointed at a
 * local port, where either stubs/UploadServer runs as a child process, nothing listens, or the
 * test answers one request by hand. The server process and the proxy properties are shared state,
 * reset after each test. Completion is detected by btnenviar being replaced by a new view and the
 * sending thread having ended.
 */
package com.melmerex.callejerohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

	private Process server;

	/**
	 * Clearing the proxy properties keeps later tests from routing through a port that no longer
	 * answers.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.destroy();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Points the app's HTTP at 127.0.0.1:port, as the README says. */
	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static int freePort() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed on return so the
		// app or the stub can use that port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * This saves one report through the capture screen and returns its photo's file name, the name
	 * the stub stores the upload under.
	 */
	static String saveReport(MainActivity a, int... fields) throws Exception {
		CaptureTest.fix(a);
		CaptureTest.click(a, fields);
		Intent camera = CaptureTest.takePhoto(a);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return new File(CaptureTest.photoPath(camera)).getName();
	}

	/** Clicks btnenviar and waits until the sending thread has refreshed the screen and ended. */
	static void send(MainActivity a) throws Exception {
		View before = a.findViewById(R.id.btnenviar);
		assertTrue(before.performClick());
		sent(a, before);
	}

	static void sent(MainActivity a, View before) throws Exception {
		// Polls up to 400 times, 50 ms apart, which is about 20 seconds. Each pass idles the main
		// looper so posted UI work can run, and a refreshed screen shows up as a different
		// btnenviar view.
		for (int i = 0; i < 400 && a.findViewById(R.id.btnenviar) == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotSame(before, a.findViewById(R.id.btnenviar));
		// Threads whose class is nested in MainActivity are taken as the sender and joined, so no
		// send is still running when the assertions or the next test start.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == MainActivity.class) {
				t.join(5000);
				assertFalse("the sending thread ends", t.isAlive());
			}
		}
	}

	@Test
	public void sendPostsEachPendingPhotoAndMarksItSent() throws Exception {
		File folder = Files.createTempDirectory("uploads").toFile();
		int port = freePort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UploadServer.java",
				String.valueOf(port), folder.getPath()).redirectErrorStream(true).start();
		// This blocks until the stub prints its start line, so it is listening before the app
		// sends.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		proxyTo(port);

		MainActivity a = CaptureTest.start().get();
		String first = saveReport(a, R.id.Rperro, R.id.radioGRAN, R.id.rnegro);
		String second = saveReport(a, R.id.rgato, R.id.radioCHI, R.id.rblanco);
		// Both saved reports are still pending.
		assertEquals("N N", CaptureTest.rows(a, "SELECT enviado FROM reportes"));

		send(a);

		assertEquals(new HashSet<String>(Arrays.asList(first, second)),
				new HashSet<String>(Arrays.asList(folder.list())));
		assertEquals("Y Y", CaptureTest.rows(a, "SELECT enviado FROM reportes"));
		// The stub numbers reports from the count of files already in the folder. The folder
		// starts empty, so the numbers are 1 and 2.
		assertEquals("1 2", CaptureTest.rows(a, "SELECT reporteid FROM enviados ORDER BY reporteid"));
		assertEquals("8.43,-82.43 8.43,-82.43", CaptureTest.rows(a, "SELECT hora FROM enviados"));
		assertTrue(ShadowToast.showedToast("Reporte enviado... Gracias, Fue asignado el n\u00famero: 2"));
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(2);
		assertEquals("Reporte #: 2 enviado", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getDataString().endsWith("detallereporte.php?r=2"));
		assertEquals("Enviar Reportes Pendientes (0)", ((Button) a.findViewById(R.id.btnenviar)).getText().toString());
	}

	@Test
	public void sendWithoutServerKeepsReportPending() throws Exception {
		// Nothing listens on this port, so the connection fails.
		proxyTo(freePort());
		MainActivity a = CaptureTest.start().get();
		saveReport(a, R.id.Rperro, R.id.radioGRAN, R.id.rnegro);

		send(a);

		assertTrue(ShadowToast.showedToast(
				"Hubo un error de conexi\u00f3n. Pruebe reintentar o ir a una zona con mejor cobertura"));
		assertEquals("N", CaptureTest.rows(a, "SELECT enviado FROM reportes"));
		assertEquals("Enviar Reportes Pendientes (1)", ((Button) a.findViewById(R.id.btnenviar)).getText().toString());
	}

	@Test
	public void photoAskedForWhileSendingLeavesTheSentReportMarked() throws Exception {
		try (ServerSocket upload = new ServerSocket(0)) {
			upload.setSoTimeout(20000);
			proxyTo(upload.getLocalPort());
			MainActivity a = CaptureTest.start().get();
			saveReport(a, R.id.Rperro, R.id.radioGRAN, R.id.rnegro);
			View before = a.findViewById(R.id.btnenviar);
			assertTrue(before.performClick());
			try (Socket s = upload.accept()) {
				// ISO-8859-1 maps each byte to one char. Reading stops at the closing multipart
				// boundary or at end of stream.
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				for (String line = ""; line != null && !line.equals("--*****--"); line = request.readLine()) {
				}
				// the user starts the next report while the first one is on its way
				CaptureTest.fix(a);
				CaptureTest.click(a, R.id.rgato, R.id.radioCHI, R.id.rblanco);
				CaptureTest.takePhoto(a);
				// The reply uses the same format as the stub, so the app takes it as a successful
				// upload numbered 7.
				s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nREGISTRO RECIBIDO IDREP7 FECHA2026-12-18SIUDAD8.43,-82.43"
						.getBytes("ISO-8859-1"));
			}
			sent(a, before);
			// The single stored report must end marked Y even though a new photo was asked for
			// mid-send. That photo's result is never delivered, so it adds no row.
			assertEquals("Y", CaptureTest.rows(a, "SELECT enviado FROM reportes"));
		}
	}
}
