/*
 * Stand-in for the VIN OCR server (not reachable): POST /terminal/unity/getVinCodeByOCR takes the
 * form field filedata (the picture in Base64), reads it with Debian's tesseract, and answers the
 * 17-character VIN that it finds, or FALSE.
 * Start: java -cp target/classes standin.VinOcrServer PORT, then point the app at it with
 * -Dstubs.http.hosts=api.vin-ocr.example=127.0.0.1:PORT.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each filedata field of the form is URL- and Base64-decoded and passed to recognize, which runs
 * tesseract on a temporary copy and keeps the first 17 VIN characters (I, O and Q excluded) left
 * after whitespace is removed; no field or no match answers FALSE.
 */
public class VinOcrServer {
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/terminal/unity/getVinCodeByOCR", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = "FALSE";
            for (String field : form.split("&")) {
                if (field.startsWith("filedata=")) {
                    byte[] picture = Base64.getMimeDecoder().decode(
                            URLDecoder.decode(field.substring(9), StandardCharsets.UTF_8));
                    answer = recognize(picture);
                }
            }
            AdServer.answer(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    static String recognize(byte[] picture) throws IOException {
        File image = File.createTempFile("vin", ".img");
        try {
            Files.write(image.toPath(), picture);
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            tesseract.waitFor(30, TimeUnit.SECONDS);
            Matcher vin = VIN.matcher(text.toUpperCase().replaceAll("\\s", ""));
            return vin.find() ? vin.group() : "FALSE";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "FALSE";
        } finally {
            image.delete();
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("VIN OCR server on 127.0.0.1:" + server.getAddress().getPort());
    }
}
