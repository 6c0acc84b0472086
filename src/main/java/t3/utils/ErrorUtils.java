package t3.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class ErrorUtils {

    /** The prefix followed by the root cause's message, or its class name when it has none. */
    public static String describe(String prefix, Throwable error) {
        // getRootCause gives the error itself when it has no cause. The error must not be null.
        Throwable root = ExceptionUtils.getRootCause(error);
        String msg = root.getMessage();
        return prefix + (msg != null ? msg : root.getClass().getSimpleName());
    }
}
