// Stand-in for every backend the program calls: the app backend, the cert service, the region lists, the update list
// and APK files, the connectivity probe (AppBackend), the help desk's API, CDNs and docs API (HelpDesk) and the
// referral links' API (BranchApi). One HTTPS server on 127.0.0.1:443; the JVM maps the hosts to it (stubs/hosts) and
// trusts its certificate (stubs/*.p12).
package com.selvolio.stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** vpnInformation.host of the concrete Application. */
    static final String APP_HOST = "api.selvolio.example";
    /** The backend host of data/fake/ResourceProviderStub, the provider the app reads under Robolectric. */
    static final String TEST_HOST = "test.com";

    private static final String RUNNING = "stubserver.running";
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private static AppBackend appBackend;
    private static HelpDesk helpDesk;
    private static BranchApi branchApi;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM. The flag is a system property, so a second Robolectric sandbox (which loads
     * its own copy of this class) finds the server already running.
     */
    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
            appBackend = new AppBackend(data);
            helpDesk = new HelpDesk(data);
            branchApi = new BranchApi();
            char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "stubpass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore", "stubs/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            // The JDK's own TLS on the server side, whatever provider a sandbox puts first for its clients.
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", StubServer::serve);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start: " + e, e);
        }
        System.setProperty(RUNNING, "127.0.0.1:443");
    }

    public static void main(String[] args) {
        start();
        System.out.println("Server stand-in listening on https://127.0.0.1:443");
    }

    /**
     * Being synchronized, this handles one exchange at a time. A handler's failure becomes a JSON
     * body of the form {"error": message}: 400 for IllegalArgumentException or ClassCastException,
     * such as a bad page number or a body that is not a JSON object, and 500 for any other runtime
     * error.
     */
    private static synchronized void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = HelpDesk.HOSTS.contains(request.host) ? helpDesk.handle(request)
                    : BranchApi.HOST.equals(request.host) ? branchApi.handle(request) : appBackend.handle(request);
        } catch (IllegalArgumentException | ClassCastException e) {
            response = Response.error(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.error(500, e.toString());
        }
        exchange.getResponseHeaders().putAll(response.headers);
        // An empty body is sent with length -1, which the JDK server treats as no body at all.
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static Object parse(String json) {
        try {
            return integral(JSON.fromJson(json));
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("malformed JSON: " + e.getMessage());
        }
    }

    /** Moshi reads every number as a double; whole numbers go back out as whole numbers. */
    @SuppressWarnings("unchecked")
    private static Object integral(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).longValue();
        } else if (value instanceof Map) {
            ((Map<String, Object>) value).replaceAll((key, item) -> integral(item));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(StubServer::integral);
        }
        return value;
    }

    static String toJson(Object value) {
        return JSON.toJson(value);
    }

    static Object load(Path file) {
        try {
            return parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static final class Request {
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final byte[] body;
        private final Map<String, List<String>> query = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String host = headers.getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                    String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        /** The path's groups when method and path match, else null. */
        String[] match(String method, String pathPattern) {
            Matcher matcher = Pattern.compile(pathPattern).matcher(path);
            if (!this.method.equals(method) || !matcher.matches()) {
                return null;
            }
            String[] groups = new String[matcher.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = matcher.group(i + 1);
            }
            return groups;
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        /**
         * A missing page means page 1, while zero, a negative number or a non-number ends as a 400
         * from serve.
         */
        int page() {
            String page = param("page");
            int number = page == null ? 1 : Integer.parseInt(page);
            if (number < 1) {
                throw new IllegalArgumentException("page starts at 1");
            }
            return number;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> json() {
            return body.length == 0 ? new HashMap<>() : (Map<String, Object>) parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    static final class Response {
        final int status;
        final Headers headers = new Headers();
        byte[] body = new byte[0];

        Response(int status) {
            this.status = status;
        }

        static Response json(int status, Object value) {
            return bytes(status, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Response error(int status, String message) {
            return json(status, map("error", message));
        }

        static Response bytes(int status, String contentType, byte[] body) {
            Response response = new Response(status).header("Content-Type", contentType);
            response.body = body;
            return response;
        }

        Response header(String name, String value) {
            headers.add(name, value);
            return this;
        }
    }
}
