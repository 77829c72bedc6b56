package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine.
 * It serves the active products (products.json) and the Stripe products (stripe-products.json)
 * from a data folder, read on every request so that editing them changes what the screen shows;
 * it records each receipt it is sent and answers it with a subscription, answers the current
 * subscription, and gives an error answer with a message for a product it does not know.
 *
 * Settings (system properties): "backend.port" (default 8089), "backend.data" (default stubs/data).
 */
public class Backend {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Path data;
    private final List<JsonObject> receipts = Collections.synchronizedList(new ArrayList<>());
    private volatile JsonObject subscription;

    public static void main(String[] args) throws IOException {
        Backend backend = start(Integer.getInteger("backend.port", 8089),
                Paths.get(System.getProperty("backend.data", "stubs/data")));
        System.out.println("Backend stand-in at http://localhost:" + backend.port() + "/ serving " + backend.data);
    }

    /** Port 0 takes a free port. */
    public static Backend start(int port, Path data) throws IOException {
        return new Backend(HttpServer.create(new InetSocketAddress("localhost", port), 0), data);
    }

    private Backend(HttpServer server, Path data) {
        this.server = server;
        this.data = data;
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The receipts sent so far, in order. */
    public List<JsonObject> receipts() {
        return receipts;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            switch (route) {
                case "GET /products/active":
                    answer(exchange, 200, data(read("products.json")));
                    break;
                case "GET /products/stripe":
                    answer(exchange, 200, read("stripe-products.json"));
                    break;
                case "POST /subscriptions":
                    try (Reader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                        receive(exchange, GSON.fromJson(body, JsonObject.class));
                    }
                    break;
                case "GET /subscriptions/current":
                    if (subscription == null) {
                        answer(exchange, 404, message("No subscription"));
                    } else {
                        answer(exchange, 200, data(subscription));
                    }
                    break;
                default:
                    answer(exchange, 404, message("Not found: " + route));
            }
        } catch (IOException | RuntimeException e) {
            answer(exchange, 500, message("Backend error: " + e));
        }
    }

    private void receive(HttpExchange exchange, JsonObject receipt) throws IOException {
        String productId = receipt.get("productId").getAsString();
        for (JsonElement product : read("products.json")) {
            if (productId.equals(product.getAsJsonObject().get("productId").getAsString())) {
                receipts.add(receipt);
                System.out.println("Backend stand-in: receipt " + receipt);
                JsonObject bought = new JsonObject();
                bought.addProperty("productId", productId);
                bought.add("paymentType", receipt.get("paymentType"));
                subscription = bought;
                answer(exchange, 200, data(bought));
                return;
            }
        }
        answer(exchange, 400, message("Unknown product: " + productId));
    }

    private JsonArray read(String file) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8), JsonArray.class);
    }

    private static JsonObject data(JsonElement value) {
        JsonObject body = new JsonObject();
        body.add("data", value);
        return body;
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static void answer(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
