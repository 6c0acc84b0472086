package t3.common.licensing.net;

import java.io.IOException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Checks that the licence server answers (GET ping).
 */
public class ConnectivityCheck {

    /** Throws when the server cannot be reached within the timeout or answers with an error. */
    public void check(int timeoutMillis) throws IOException {
        HttpRequest request = HttpRequest.newBuilder(LicenseServerClient.uri("ping"))
                .timeout(Duration.ofMillis(timeoutMillis)).GET().build();
        HttpResponse<String> response;
        try {
            response = new LicenseServerClient().send(request);
        } catch (IOException e) {
            throw new IOException("License server not reachable at " + request.uri() + ": " + e, e);
        }
        // Only exactly 200 passes; other 2xx codes also throw.
        if (response.statusCode() != 200) {
            throw new IOException("License server answered " + response.statusCode() + " at " + request.uri());
        }
    }
}
