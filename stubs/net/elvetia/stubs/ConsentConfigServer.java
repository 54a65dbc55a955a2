package net.elvetia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the consent SDK's configuration server (the domain CMPProvider hands to startSDK),
 * which can't be had here: a small HTTP server on the loopback address, on a free port, serving
 * the configuration JSON it holds at /apps/{appId}/config for any app, with each "{server}" in it
 * replaced by the server's own base URL, and the logo that configuration names at /logo.png. Point
 * the SDK at it with the system property consent.server.url = url().
 */
public final class ConsentConfigServer {
    /** The configuration this server holds by default, relative to the project's directory. */
    public static final String DEFAULT_CONFIG = "stubs/net/elvetia/stubs/consent-config.json";
    private final String configuration;
    private HttpServer server;

    public ConsentConfigServer(String configuration) {
        this.configuration = configuration;
    }

    /** The JSON of DEFAULT_CONFIG. */
    public static String defaultConfiguration() throws IOException {
        return new String(Files.readAllBytes(new File(DEFAULT_CONFIG).toPath()), StandardCharsets.UTF_8);
    }

    public ConsentConfigServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, such as http://127.0.0.1:40123. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.matches("/apps/[^/]+/config")) {
            body = configuration.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.equals("/logo.png")) {
            body = logo();
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain logo: a solid blue block, as PNG. */
    private static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(96, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x26, 0x80, 0xC2));
        graphics.fillRect(0, 0, 96, 32);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
