/*
 * Stand-in for the ad server (not reachable): GET /terminal/unity/getAdImg answers
 * {"success":true,"data":"<image url>"} for the first picture (by name) in a folder, or
 * {"success":false} when the folder holds none; GET /img/NAME serves that picture.
 * Start: java -cp target/classes standin.AdServer PORT PICTURE_FOLDER, then point the app at it
 * with -Dstubs.http.hosts=ad.example=127.0.0.1:PORT.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class AdServer {
    public static HttpServer start(int port, final File pictures) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/terminal/unity/getAdImg", exchange -> {
            File[] files = pictures.listFiles(File::isFile);
            String body = "{\"success\":false}";
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                body = "{\"success\":true,\"data\":\"http://127.0.0.1:" + server.getAddress().getPort()
                        + "/img/" + files[0].getName() + "\"}";
            }
            answer(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> {
            File file = new File(pictures, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) answer(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            else answer(exchange, 404, "text/plain", new byte[0]);
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
