/*
 * Stand-in for the ad network's server, which can't be had here: a plain HTTP file server on
 * loopback. It serves the files under its folder by their path (the ad answers ads/<posId>.json,
 * and the images, GIFs, videos and APKs they name), answers 404 to any other path, and prints
 * every request line it gets, so the SDK's reports (show, exposure, mute, bid notices) show up as
 * they arrive. Nothing in it is canned: what it serves is what its folder holds.
 *
 * Start: java -cp target/classes adserver.AdServer <folder> <port>
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdServer {
    /**
     * Every request line, in the order they arrived.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public AdServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requests.add(line);
            System.out.println("ad server: " + line);
            File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("ad server on " + server.url() + ", serving " + args[0]);
    }
}
