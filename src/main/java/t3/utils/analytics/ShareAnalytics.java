/*
 * Records analytics events through the single INSTANCE. Each log method passes an event key plus
 * details to the private log, which adds the key to a concurrent set and writes a debug line. Keys
 * are UserEvent constants or plain strings, and the set keeps each key once, so seenEvents shows
 * only whether an event happened, not how often or with which details.
 */
package t3.utils.analytics;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

/**
 * Stand-in for the vendor analytics service: logs each event at debug level and sends nothing.
 * Events are remembered locally (seenEvents) so the quickstart checklist can tick them.
 */
public enum ShareAnalytics {
    INSTANCE;

    /**
     * A concurrent key set lets events be logged from any thread; seenEvents returns this same
     * set, so callers see later additions.
     */
    private final Set<Object> seen = ConcurrentHashMap.newKeySet();

    public Set<Object> seenEvents() {
        return seen;
    }

    private void log(Object event, Object... details) {
        seen.add(event);
        Logger.debug("analytics event {} {}", event, java.util.Arrays.toString(details));
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        log(UserEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART);
    }

    public void logOpenedConnection(UserEvent from) {
        log(from);
    }

    public void logDisableTrialConfirmationDialogShown(boolean confirmed) {
        log("DISABLE_TRIAL_CONFIRMATION_SHOWN", confirmed);
    }

    public void logExecutedExport(Object job, java.util.List<?> exportTypes) {
        log(UserEvent.EXECUTED_EXPORT, exportTypes);
    }

    public void logExecutedImport(String formatName, boolean flag) {
        log("EXECUTED_IMPORT", formatName, flag);
    }

    public void logQuickShareAcceptInvite(boolean isFolder, Object resourceType, boolean success, boolean all) {
        log("QUICK_SHARE_ACCEPT_INVITE", isFolder, resourceType, success, all);
    }

    public void logQuickShareRejectInvite(boolean isFolder, Object resourceType, boolean success, boolean all) {
        log("QUICK_SHARE_REJECT_INVITE", isFolder, resourceType, success, all);
    }
}
