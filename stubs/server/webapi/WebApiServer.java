/*
 * Replacement of the servers that the app's code names and that can't be had here: the web API at
 * cs.support.example (seats, IM account pool, presence, logout), the PBX lookup /api/api.class.php
 * and the file server files.upload-host.example. One plain HttpServer; the app reaches it through
 * the JVM's http.proxyHost/http.proxyPort, so it sees each request's host and path. Its data comes
 * from webapi-data.txt, its state (which accounts are taken) is held in memory, and the file server
 * serves the folder files/ beside the data file.
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Loads fixture data into maps, serves HTTP on loopback, and answers each request by host first
 * and then by path, with query and POST form parameters merged. The constructor reads the data and
 * starts the server, and stop releases the port. The pool of taken IM accounts is the only state
 * that changes after construction: getUserAccount adds to it, and the two logout routes remove
 * from it, all while synchronized on the set.
 */
public class WebApiServer {

    /**
     * Staff id to display name, kept in file order so the seats JSON lists staff as the data file
     * does.
     */
    private final Map<String, String> staffNames = new LinkedHashMap<>();
    /**
     * Staff id to status text, which is written into JSON unquoted.
     */
    private final Map<String, String> presence = new HashMap<>();
    /**
     * IM account to extension, in file order, so getUserAccount hands out the earliest free
     * account.
     */
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, String> extInfo = new HashMap<>();
    private final Set<String> taken = new HashSet<>();
    private final File filesDir;
    private final HttpServer server;

    public WebApiServer(int port, File dataFile) throws IOException {
        // Each line is split on whitespace. A "staff" line needs id, name and status, while
        // "account" and "ext" lines need two values each. Lines with other first words, including
        // blank ones, are skipped. A short staff line throws and aborts construction.
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("staff")) {
                staffNames.put(f[1], f[2]);
                presence.put(f[1], f[3]);
            } else if (f[0].equals("account")) {
                accounts.put(f[1], f[2]);
            } else if (f[0].equals("ext")) {
                extInfo.put(f[1], f[2]);
            }
        }
        // Downloads are looked up in a files folder next to the data file.
        filesDir = new File(dataFile.getParentFile(), "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // A request sent through a proxy carries an absolute URI with the host in it; a direct
        // request falls back to the Host header.
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        Map<String, String> params = parse(uri.getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            // Body parameters override query parameters that have the same name.
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        // startsWith also matches a host that carries a port. Only the last path segment is used,
        // so "/a/b/c.png" serves files/c.png.
        if (host != null && host.startsWith("files.upload-host.example")) {
            File file = new File(filesDir, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                reply(ex, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(ex, 404, new byte[0]);
            }
        } else if (path.equals("/jkkf/seats_for_viop.json")) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : staffNames.entrySet()) {
                // Staff s1 Ann and s2 Bob give {"s1":"Ann","s2":"Bob"}. No staff gives {}.
                sb.append(sb.length() == 0 ? "{" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            reply(ex, 200, sb.append(sb.length() == 0 ? "{}" : "}").toString());
        } else if (path.equals("/jkkf/logout_all_im_account.php")) {
            synchronized (taken) {
                taken.clear();
            }
            reply(ex, 200, "{\"code\":200}");
        } else if (path.equals("/api/api.class.php") && "GetExtInfo".equals(params.get("action"))) {
            String info = extInfo.get(params.get("src"));
            // An unknown or missing src answers -1.
            reply(ex, 200, info == null ? "-1" : info);
        } else if (path.equals("/webservice/api.php")) {
            reply(ex, 200, api(params));
        } else {
            reply(ex, 404, "not found");
        }
    }

    private String api(Map<String, String> params) {
        String action = params.get("action");
        if ("getUserAccount".equals(action)) {
            synchronized (taken) {
                for (Map.Entry<String, String> e : accounts.entrySet()) {
                    // add fails for accounts already taken, so the first free one is claimed
                    // inside the lock. With accounts a and b and a already taken, b is returned.
                    if (taken.add(e.getKey())) {
                        return "{\"code\":200,\"data\":{\"IM\":" + quote(e.getKey()) + ",\"extension\":" + quote(e.getValue()) + "}}";
                    }
                }
            }
            return "{\"code\":400,\"message\":\"no free IM account\"}";
        } else if ("logout".equals(action) && params.containsKey("extension")) {
            synchronized (taken) {
                taken.remove(params.get("extension"));
            }
            return "{\"code\":200}";
        } else if ("getIMPresence".equals(action) && params.containsKey("im_number")) {
            StringBuilder sb = new StringBuilder();
            for (String number : params.get("im_number").split("\\|")) {
                // Numbers with no listed status get 2. With s1 at status 0, im_number=s1|x gives
                // [{"im_number":"s1","status":0},{"im_number":"x","status":2}].
                String status = presence.containsKey(number) ? presence.get(number) : "2";
                sb.append(sb.length() == 0 ? "" : ",").append("{\"im_number\":").append(quote(number))
                        .append(",\"status\":").append(status).append('}');
            }
            return "{\"code\":200,\"data\":[" + sb + "]}";
        }
        return "{\"code\":400,\"message\":\"bad request\"}";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are dropped.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String quote(String s) {
        // Only backslashes and double quotes are escaped.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        // A body starting with "{" is labelled as JSON; anything else is labelled as plain text.
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
