package t3.common.licensing;

import t3.utils.Edition;

/**
 * Immutable snapshot of one licence.
 */
public interface License {

    Edition getEdition();

    boolean isExpired();
}
