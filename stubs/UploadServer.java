/*
 * Stand-in for the app's upload server (http://uploads.example/recibir.php), which can't be had
 * here. Start it as: java stubs/UploadServer.java PORT FOLDER
 * It listens on 127.0.0.1:PORT, takes the multipart part "uploadedfile", stores its bytes in FOLDER
 * under the file's base name, gives the report the next number and answers
 * "REGISTRO RECIBIDO IDREP<n> FECHA<yyyy-MM-dd>SIUDAD<lat>,<long>", the place read from the file
 * name "L<lat>O<long>D...". A request with no file part gets "SIN ARCHIVO".
 * The app reaches it through the JVM's proxy settings: http.proxyHost=127.0.0.1, http.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		folder.mkdirs();
		AtomicInteger numero = new AtomicInteger(folder.list().length);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// ISO-8859-1 keeps every byte of the body as one char
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			String answer = "SIN ARCHIVO";
			int b = type.indexOf("boundary=");
			if (b >= 0) {
				String delimiter = "--" + type.substring(b + 9).trim();
				for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
					int headersEnd = part.indexOf("\r\n\r\n");
					int f = part.indexOf("filename=\"");
					if (headersEnd < 0 || f < 0 || f > headersEnd || !part.contains("name=\"uploadedfile\"")) {
						continue;
					}
					String name = new File(part.substring(f + 10, part.indexOf('"', f + 10))).getName();
					String data = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
					Files.write(new File(folder, name).toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
					int o = name.indexOf('O');
					String lugar = name.substring(1, o) + "," + name.substring(o + 1, name.indexOf('D', o));
					answer = "REGISTRO RECIBIDO IDREP" + numero.incrementAndGet() + " FECHA" + LocalDate.now()
							+ "SIUDAD" + lugar;
				}
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.out.println("UploadServer on 127.0.0.1:" + args[0] + ", storing in " + folder);
	}
}
