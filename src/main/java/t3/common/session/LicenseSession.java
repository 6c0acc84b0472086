package t3.common.session;

import java.util.UUID;

/** State of one activation attempt, sent with its requests to the licence server. */
public class LicenseSession {

    /**
     * Each new session object gets its own random id, which is fixed for its lifetime.
     */
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
