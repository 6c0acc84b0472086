package t3.common.auth;

import java.util.concurrent.CompletableFuture;

/**
 * Exchanges a pasted login code for the signed-in account.
 */
public interface LoginService {

    /** The signed-in account. */
    record AccountInfo(String email) {
    }

    CompletableFuture<AccountInfo> signInWithCode(String code);

    /** The sign-in service of this program: the local stand-in (stubs/), as the vendor's is not available. */
    static LoginService getDefault() {
        // Returns the same shared instance on every call.
        return t3.stubs.auth.SignInStandIn.INSTANCE;
    }
}
