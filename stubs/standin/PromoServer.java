package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Parse REST server that the cross-promotion reads. On a loopback port it
 * answers GET /1/classes/&lt;Class&gt; with {"results": [...]}, the objects kept in
 * &lt;folder&gt;/&lt;Class&gt;.json (where "{server}" stands for its own address), and GET
 * /files/&lt;name&gt; with that file of the folder.
 */
public class PromoServer implements HttpHandler {
	private static final String CLASSES = "/1/classes/";
	private static final String FILES = "/files/";

	private final File folder;
	private final String address;
	private final HttpServer server;

	public PromoServer(File folder, int port) throws IOException {
		this.folder = folder;
		this.address = "http://localhost:" + port + "/";
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(folder, path.startsWith(CLASSES) ? name + ".json" : name);
		byte[] body;
		int status = 200;
		if ((path.startsWith(CLASSES) || path.startsWith(FILES)) && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			if (path.startsWith(CLASSES)) {
				String objects = new String(body, StandardCharsets.UTF_8).replace("{server}", address);
				body = ("{\"results\":" + objects + "}").getBytes(StandardCharsets.UTF_8);
			}
		} else {
			status = 404;
			body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
