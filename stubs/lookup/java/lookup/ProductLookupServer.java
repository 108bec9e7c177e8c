/*
 * Stand-in for the product web service that AddItemScanned asks (searchupc.com), which can't be
 * had here: a plain Java HTTP server that answers its lookup from stubs/lookup/products.tsv and
 * serves stubs/lookup/product.png as every product's picture. An unknown code gets 404, which the
 * app reports as a failed lookup.
 *
 * Start:  java stubs/lookup/java/lookup/ProductLookupServer.java [port]   (from the project root)
 */
package lookup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ProductLookupServer {

    static final Path DIR = Paths.get("stubs", "lookup");

    /** Starts the server on the port (0 for a free one) of this machine's loopback. */
    public static HttpServer start(int port) throws IOException {
        Map<String, String[]> products = new HashMap<>();
        for (String line : Files.readAllLines(DIR.resolve("products.tsv"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 4) {
                products.put(fields[0], fields);
            }
        }
        byte[] picture = Files.readAllBytes(DIR.resolve("product.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/handlers/upcsearch.ashx", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String[] product = products.get(query(exchange).get("upc"));
            if (product == null) {
                send(exchange, 404, "text/plain", "unknown code".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String imageUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/product.png";
            String json = "{\"0\":{\"productname\":\"" + escape(product[1]) + "\",\"price\":\""
                    + escape(product[2]) + "\",\"currency\":\"" + escape(product[3])
                    + "\",\"imageurl\":\"" + escape(imageUrl) + "\"}}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/product.png", exchange -> send(exchange, 200, "image/png", picture));
        server.start();
        return server;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = start(port);
        System.out.println("Product lookup stand-in on http://localhost:"
                + server.getAddress().getPort());
    }
}
