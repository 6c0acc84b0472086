/*
 * Stand-in for the vendor's team-sharing server: an in-memory HTTP server (JDK HttpServer, JSON by
 * org.bson) for one signed-in user. It holds folder invitations and quick shares with their content,
 * answers the calls of t3.sharing.api.ShareRemoteApi and keeps the event feed EventBus polls.
 * Client API: GET invitations | quickshares (pending, newest first, at most 100, quick shares without
 * content), GET invitations/ID | quickshares/ID (404 unless pending), POST invitations/accept |
 * invitations/decline | quickshares/accept | quickshares/decline {"ids":[..]} -> {"ids": changed},
 * GET events?after=SEQ. Simulating other users: POST admin/invite {"inviter","folder","role"},
 * POST admin/quickshare {"sender","type","name","content"}, POST admin/remove/ID (handled elsewhere
 * or revoked). Changes made by the client's own
 * calls publish no event. Start: mvn -q exec:java -Dexec.mainClass=t3.stubs.share.ShareServerStandIn
 * [-Dexec.args="PORT INVITATIONS QUICKSHARES"] (default 8766, the setting share.server.url's default,
 * with the given number of items seeded).
 */
package t3.stubs.share;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bson.Document;
import org.bson.types.ObjectId;

public final class ShareServerStandIn implements AutoCloseable {
    private static final int PAGE = 100;
    private final HttpServer server;
    private final Map<String, Document> invitations = new LinkedHashMap<>();
    private final Map<String, Document> quickShares = new LinkedHashMap<>();
    private final List<Document> joinedFolders = new ArrayList<>();
    private final List<Document> events = new ArrayList<>();
    private boolean offline;
    private boolean partial;
    private boolean eventsPaused;

    /** Starts on localhost:port (0: a free port). */
    public ShareServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "share-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to put in the setting share.server.url. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Another user invites this user to a folder (role VIEWER, EDITOR or ADMIN); returns the hex id. */
    public synchronized String inviteToFolder(String inviter, String folder, String role) {
        return add(invitations, "invitation", new Document("inviter", inviter).append("folder", folder).append("role", role));
    }

    /**
     * Another user sends a quick share; type is a ResourceType name and content a document:
     * MONGODB_CONNECTION {name, uri, user}, SQL_CONNECTION {name, databaseType, host, port},
     * BOOKMARK {title, target}. Returns the hex id.
     */
    public synchronized String sendQuickShare(String sender, String type, String name, Document content) {
        return add(quickShares, "quickshare", new Document("sender", sender).append("type", type).append("name", name)
                .append("content", content));
    }

    /** The item was handled on another device or withdrawn: no longer pending, and "removed" is published. */
    public synchronized boolean remove(String id) {
        for (Map.Entry<String, Map<String, Document>> kind : Map.of("invitation", invitations, "quickshare", quickShares).entrySet()) {
            Document item = kind.getValue().get(id);
            if (item != null && item.getString("state").equals("PENDING")) {
                item.put("state", "REVOKED");
                publish(kind.getKey() + ".removed", id);
                return true;
            }
        }
        return false;
    }

    /** Offline: every client call fails (503). Partial: bulk calls change all but the last pending id given. */
    public synchronized void setMode(boolean offline, boolean partial) {
        this.offline = offline;
        this.partial = partial;
    }

    /** While paused (push channel down) nothing is published; the items still change. */
    public synchronized void setEventsPaused(boolean paused) {
        eventsPaused = paused;
    }

    public synchronized String state(String id) {
        Document item = invitations.containsKey(id) ? invitations.get(id) : quickShares.get(id);
        return item == null ? null : item.getString("state");
    }

    /** The folders this user joined, each {folder, role}. */
    public synchronized List<Document> joinedFolders() {
        return new ArrayList<>(joinedFolders);
    }

    private String add(Map<String, Document> items, String kind, Document item) {
        String id = new ObjectId().toHexString();
        items.put(id, item.append("id", id).append("state", "PENDING"));
        publish(kind + ".received", id);
        return id;
    }

    private void publish(String kind, String id) {
        if (eventsPaused) {
            return;
        }
        events.add(new Document("seq", (long) events.size() + 1).append("kind", kind).append("id", id));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json;
        int code = 200;
        synchronized (this) {
            Document answer;
            try {
                answer = path.startsWith("admin/") ? admin(path.substring(6), body.isBlank() ? new Document() : Document.parse(body))
                        : offline ? null : client(path, exchange.getRequestURI().getQuery(), body);
                if (answer == null) {
                    code = offline && !path.startsWith("admin/") ? 503 : 404;
                    answer = new Document("error", code == 503 ? "offline" : "not found");
                }
            } catch (RuntimeException e) {
                code = 400;
                answer = new Document("error", String.valueOf(e.getMessage()));
            }
            json = answer.toJson();
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Document client(String path, String query, String body) {
        String[] parts = path.split("/");
        Map<String, Document> items = parts[0].equals("invitations") ? invitations : parts[0].equals("quickshares") ? quickShares : null;
        if (path.equals("events")) {
            long after = query == null ? -1 : Long.parseLong(query.replace("after=", ""));
            return new Document("seq", (long) events.size()).append("events",
                    after < 0 || after >= events.size() ? List.of() : events.subList((int) after, events.size()));
        }
        if (items == null || parts.length > 2) {
            return null;
        }
        if (parts.length == 1) {
            List<Document> pending = new ArrayList<>();
            for (Document item : items.values()) {
                if (item.getString("state").equals("PENDING")) {
                    Document copy = new Document(item);
                    if (items == quickShares) {
                        copy.remove("content");
                    }
                    pending.add(0, copy);
                }
            }
            return new Document("items", pending.subList(0, Math.min(PAGE, pending.size())));
        }
        Document item = items.get(parts[1]);
        if (item != null && item.getString("state").equals("PENDING")) {
            return item;
        }
        if (!parts[1].equals("accept") && !parts[1].equals("decline")) {
            return null;
        }
        List<String> changed = new ArrayList<>();
        for (String id : Document.parse(body).getList("ids", String.class)) {
            Document each = items.get(id);
            if (each != null && each.getString("state").equals("PENDING") && !changed.contains(id)) {
                changed.add(id);
            }
        }
        if (partial && !changed.isEmpty()) {
            changed.remove(changed.size() - 1);
        }
        for (String id : changed) {
            Document each = items.get(id);
            each.put("state", parts[1].equals("accept") ? "ACCEPTED" : "DECLINED");
            if (items == invitations && parts[1].equals("accept")) {
                joinedFolders.add(new Document("folder", each.getString("folder")).append("role", each.getString("role")));
            }
        }
        return new Document("ids", changed);
    }

    private Document admin(String path, Document body) {
        if (path.equals("invite")) {
            return new Document("id", inviteToFolder(body.getString("inviter"), body.getString("folder"), body.get("role", "EDITOR")));
        }
        if (path.equals("quickshare")) {
            return new Document("id", sendQuickShare(body.getString("sender"), body.getString("type"), body.getString("name"),
                    body.get("content", Document.class)));
        }
        if (path.startsWith("remove/")) {
            return new Document("removed", remove(path.substring(7)));
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        ShareServerStandIn standIn = new ShareServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        int invites = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        int shares = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        for (int i = 1; i <= invites; i++) {
            standIn.inviteToFolder("alice@example.test", "Team queries " + i, "EDITOR");
        }
        for (int i = 1; i <= shares; i++) {
            standIn.sendQuickShare("bob@example.test", "MONGODB_CONNECTION", "Reporting replica " + i,
                    new Document("name", "Reporting replica " + i).append("uri", "mongodb://localhost:27017/reports"));
        }
        System.out.println("Sharing server stand-in at " + standIn.url() + " with " + invites + " invitation(s) and "
                + shares + " quick share(s)");
        Thread.currentThread().join();
    }
}
