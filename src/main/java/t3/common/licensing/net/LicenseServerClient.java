package t3.common.licensing.net;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.common.licensing.LicenseStatus;
import t3.common.licensing.LicenseStatus.Reason;
import t3.common.licensing.server.LicenseRegistry;
import t3.utils.license.LicenseSettings;

/**
 * Talks to the licence server at the setting license.server.url. A licence the server sends is
 * signed; the signing key is not available here, so no answer installs a licence: every request
 * ends refused, with the server's reason recorded in LicenseRegistry.
 */
public class LicenseServerClient {

    /** The server refused a request. */
    public static class RefusedException extends Exception {
        private final Reason reason;

        public RefusedException(Reason reason, String message) {
            super(message);
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }
    }

    /**
     * Only the connect phase is bounded here; each request sets its own overall timeout of 30
     * seconds in call.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    static URI uri(String path) {
        String base = LicenseSettings.getInstance().getServerUrl();
        return URI.create(base.endsWith("/") ? base + path : base + "/" + path);
    }

    HttpResponse<String> send(HttpRequest request) throws IOException {
        try {
            return http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting, so callers that catch only
            // IOException still leave the thread marked as interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted", e);
        }
    }

    /**
     * Posts a request (activate, trial/resume, refresh, license/import) with an optional JSON body.
     * Always throws: RefusedException with the server's reason, IOException when unreachable.
     */
    public void call(String path, Document body) throws IOException, RefusedException {
        HttpRequest request = HttpRequest.newBuilder(uri(path)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body == null ? "{}" : body.toJson())).build();
        HttpResponse<String> response = send(request);
        // These defaults stay when the answer is not JSON or lacks the fields.
        Reason reason = Reason.USAGE_DENIED_UNKNOWN_REASON;
        String message = "The license server's answer could not be verified";
        try {
            Document answer = Document.parse(response.body());
            // A reason name that is not a Reason constant, or a value that is not a string,
            // throws; the catch then keeps the default reason.
            reason = Reason.valueOf(answer.get("reason", reason.name()));
            message = answer.get("message", message);
        } catch (RuntimeException e) {
            Logger.debug("Unreadable license server answer: {}", response.body());
        }
        // Every answer, whatever its HTTP status, is recorded as a refusal, so
        // LicenseRegistry.getStatus reports it.
        LicenseRegistry.getInstance().recordStatus(new LicenseStatus(false, false, reason));
        Logger.info("License server refused {}: {} ({})", path, message, reason);
        throw new RefusedException(reason, message);
    }

    /** Sends a licence (key or file content) to license/import: the error to show, or null if accepted. */
    public static String importLicense(String license) {
        try {
            new LicenseServerClient().call("license/import", new Document("license", license));
            return null;
        } catch (RefusedException e) {
            return "The license server refused this license: " + e.getMessage();
        } catch (IOException e) {
            return "The license server could not be reached: " + e.getMessage();
        }
    }
}
