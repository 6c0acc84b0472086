/*
 * Stand-in for the vendor's account sign-in service: accepts only a login code it issued itself
 * (issueCode, called by a test or a try-out) and refuses any other. Runs in-process, no network.
 */
package t3.stubs.auth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import t3.common.auth.LoginService;

public final class SignInStandIn implements LoginService {

    public static final SignInStandIn INSTANCE = new SignInStandIn();

    private final Map<String, String> issued = new ConcurrentHashMap<>();

    /** Issues a one-time login code for the account. */
    public String issueCode(String email) {
        String code = UUID.randomUUID().toString();
        issued.put(code, email);
        return code;
    }

    @Override
    public CompletableFuture<AccountInfo> signInWithCode(String code) {
        String email = issued.remove(code);
        return email != null ? CompletableFuture.completedFuture(new AccountInfo(email))
                : CompletableFuture.failedFuture(new IllegalArgumentException("Unknown login code"));
    }
}
