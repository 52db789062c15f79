// Stand-in for the app's own API server (calendar-host), which can't be had here: a small HTTP server on the
// loopback address that answers GET with the files of a folder (404 when there is none); "${server}" in a
// file stands for the server's own base URL. A file X.http answers X with no body: its first line is the status,
// the others are headers ("Name: value").
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileServer {
    public final HttpServer http;
    /** the path and query of every request, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public FileServer(Path root) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            Path head = Paths.get(file + ".http");
            if (file.startsWith(root) && Files.isRegularFile(head)) {
                String[] lines = read(head).split("\n");
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    exchange.getResponseHeaders().add(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
                }
                exchange.sendResponseHeaders(Integer.parseInt(lines[0].trim()), -1);
                exchange.close();
                return;
            }
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? read(file).getBytes(StandardCharsets.ISO_8859_1) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
    }

    /** The file's bytes as ISO-8859-1 text, "${server}" replaced */
    private String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).replace("${server}", url());
    }

    /** The base URL, ending with "/" */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }
}
