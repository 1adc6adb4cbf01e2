/*
 * Stand-in for MaskSnap's feed server (the maker's apps list and idea pictures), which cannot be had here.
 * It listens on this machine only (127.0.0.1, PORT, the address of the app's server_url setting) and answers
 * GET and POST on "/" with the catalogue json kept beside this file, and any other path with that file
 * from files/ (app logos and banners, idea pictures "idea/<category>/1 (<n>).jpg"), or 404.
 */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

    public static final int PORT = 8765;
    private final HttpServer server;

    public FeedServer() throws IOException {
        final File root = new File(System.getProperty("basedir", "."), "stubs/server/feed");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = path.equals("/") ? new File(root, "catalogue.json") : new File(root, "files" + path);
            boolean found = file.isFile() && !path.contains("..");
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
