/*
 * Stand-in for the vendor's licence server: answers GET /ping, and refuses every activation,
 * trial resume, licence refresh and licence-file import (HTTP 403 with a JSON reason and message).
 * It never issues a licence. Start: mvn -q exec:java -Dexec.mainClass=t3.stubs.license.LicenseServerStandIn
 * [-Dexec.args="PORT [REASON]"] (default port 8765, the setting license.server.url's default).
 */
package t3.stubs.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bson.Document;

public final class LicenseServerStandIn implements AutoCloseable {

    private final HttpServer server;

    /** Starts on localhost:port (0: a free port), refusing with the given LicenseStatus.Reason name. */
    public LicenseServerStandIn(int port, String reason) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/ping")) {
                reply(exchange, 200, "{\"ok\": true}");
            } else {
                exchange.getRequestBody().readAllBytes();
                reply(exchange, 403, new Document("reason", reason).append("message",
                        "The license server stand-in does not issue or accept licenses ("
                                + exchange.getRequestURI().getPath() + ")").toJson());
            }
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The address to put in the setting license.server.url. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String reason = args.length > 1 ? args[1] : "USAGE_DENIED_UNKNOWN_REASON";
        LicenseServerStandIn standIn = new LicenseServerStandIn(port, reason);
        System.out.println("License server stand-in at " + standIn.url() + ", refusing with " + reason);
        Thread.currentThread().join();
    }
}
