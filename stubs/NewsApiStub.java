/*
 * Stand-in for newsapi.org's v1 articles endpoint. From the project root:
 * java stubs/NewsApiStub.java [port] (8080 by default). It answers /v1/articles with the lines of
 * stubs/articles/<source>.tsv (author, title, description, url, image, publishedAt) and serves
 * stubs/images at /images/ on the address that the request came to.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class NewsApiStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/v1/articles", NewsApiStub::articles);
        server.createContext("/images/", NewsApiStub::image);
        server.start();
        System.out.println("News server at http://localhost:" + port + "/v1/articles?source=");
    }

    private static void articles(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        String source = query.getOrDefault("source", "");
        Path file = Paths.get("stubs", "articles", source + ".tsv");
        // Only checks that an apiKey is present and accepts any non-empty value, whereas
        // newsapi.org rejects keys it does not recognise.
        if (query.getOrDefault("apiKey", "").isEmpty()) {
            send(exchange, 401, error("apiKeyMissing", "Your API key is missing."));
        } else if (!Files.isRegularFile(file)) {
            send(exchange, 400, error("sourceDoesntExist", "No articles for " + source + "."));
        } else {
            String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
            StringJoiner articles = new StringJoiner(",");
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] field = line.split("\t");
                articles.add("{\"author\":" + quote(field[0]) + ",\"title\":" + quote(field[1])
                        + ",\"description\":" + quote(field[2]) + ",\"url\":" + quote(field[3])
                        + ",\"urlToImage\":" + quote(images + field[4])
                        + ",\"publishedAt\":" + quote(field[5]) + "}");
            }
            // sortBy is echoed back, defaulting to top, but it never changes which articles are
            // returned and is not checked against the source, unlike newsapi.org.
            send(exchange, 200, ("{\"status\":\"ok\",\"source\":" + quote(source) + ",\"sortBy\":"
                    + quote(query.getOrDefault("sortBy", "top")) + ",\"articles\":[" + articles
                    + "]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
        boolean found = Files.isRegularFile(file);
        send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
    }

    private static byte[] error(String code, String message) {
        return ("{\"status\":\"error\",\"code\":" + quote(code) + ",\"message\":" + quote(message)
                + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
