/*
 * Stand-in for the Best Buy products API server, which can't be had here; test-side code, not part
 * of the app. A small HTTP server on 127.0.0.1 (ephemeral port) answers GET /v1/products/<sku>.json
 * with that product's JSON from the catalogue it holds, and 404 for an unknown SKU. A catalogue
 * entry can be changed between two refreshes.
 */
package productsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProductsApiServer {
    private static final String PATH = "/v1/products/";
    private final Map<String, String> catalogue = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ProductsApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /** The base URL the app's "bestBuyApiURL" setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Puts or replaces a product: its JSON object as text. */
    public void putProduct(String sku, String productJson) {
        catalogue.put(sku, productJson);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String product = name.endsWith(".json")
                ? catalogue.get(name.substring(0, name.length() - ".json".length())) : null;
        byte[] body = (product == null ? "{\"error\":\"not found\"}" : product)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(product == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
