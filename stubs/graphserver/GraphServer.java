package graphserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the wind graph server named in GraphActivity, which can't be reached here. It serves
 * on this machine, and the JVM's proxy settings send GraphActivity's unchanged address to it. For
 * the station named by ID= it draws a PNG of that station's readings in readings.csv beside this
 * file (speed in blue, direction in red); an unknown or empty station gets 404.
 */
public class GraphServer {
	public static final int WIDTH = 300;
	static final int HEIGHT = 150;

	/** Serves on a free loopback port and points http.proxyHost and http.proxyPort at it. */
	public static HttpServer start() throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", GraphServer::handle);
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static void handle(final HttpExchange exchange) throws IOException {
		String station = "";
		for (final String param : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			if (param.startsWith("ID=")) {
				station = param.substring(3);
			}
		}
		// Lines: station,speed (mph),direction (degrees)
		final List<int[]> readings = new ArrayList<>();
		for (final String line : Files.readAllLines(Paths.get("stubs/graphserver/readings.csv"))) {
			final String[] fields = line.split(",");
			if (!station.isEmpty() && fields[0].equals(station)) {
				readings.add(new int[] {Integer.parseInt(fields[1]), Integer.parseInt(fields[2])});
			}
		}
		if (readings.isEmpty()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		for (int i = 0; i < readings.size(); i++) {
			final int x = i * WIDTH / readings.size();
			g.setColor(Color.BLUE);
			g.fillRect(x, HEIGHT - 4 - readings.get(i)[0] * (HEIGHT - 4) / 40, 4, 4);
			g.setColor(Color.RED);
			g.fillRect(x, HEIGHT - 4 - readings.get(i)[1] * (HEIGHT - 4) / 360, 4, 4);
		}
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream body = exchange.getResponseBody()) {
			png.writeTo(body);
		}
	}
}
