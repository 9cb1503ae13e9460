// Stand-in for the ad server, which cannot be had here: a small HTTP server on loopback that
// answers the SDK's ad requests from the inventory files beside this class. "${server}" in a file
// becomes this server's own address.
package com.braleno.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubAdServer {
    private final HttpServer server;
    private final String base;

    private StubAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ads", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String appKey = query.get("app_key");
                if (appKey == null || appKey.isEmpty()) {
                    send(exchange, 400, "{\"error\":\"app_key is missing\"}");
                    return;
                }
                String networks = inventory(query.get("ad_type") + ".json");
                send(exchange, 200, "{\"app_key\":\"" + appKey.replace("\\", "\\\\").replace("\"", "\\\"")
                        + "\",\"network\":" + (networks == null ? "[]" : networks) + "}");
            }
        });
        server.createContext("/vast/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String vast = inventory(exchange.getRequestURI().getPath().substring("/vast/".length()));
                send(exchange, vast == null ? 404 : 200, vast == null ? "" : vast);
            }
        });
    }

    /**
     * Starts serving on the loopback port.
     */
    public static StubAdServer start(int port) throws IOException {
        StubAdServer stub = new StubAdServer(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The inventory file's text, or null when there is no such file.
     */
    private String inventory(String name) throws IOException {
        if (!name.matches("[a-z_]+\\.(json|xml)")) {
            return null;
        }
        try (InputStream in = StubAdServer.class.getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${server}", base);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Serves until the process ends, on the port given as the one argument: the port of the
     * SDK's braleno_ad_server_url setting.
     */
    public static void main(String[] args) throws IOException {
        StubAdServer stub = start(Integer.parseInt(args[0]));
        System.out.println("Ad server stand-in at " + stub.base + "/ads");
    }
}
