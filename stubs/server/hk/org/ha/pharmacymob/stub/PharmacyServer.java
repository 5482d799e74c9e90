/*
 * Stand-in for the pharmacy API server, which can't be had here (test support, not app code).
 * A small HTTPS server on localhost that answers the paths RestApiClient calls under
 * /pms-mob-iqds/1, plus the workstore images under /pms-mob-iqds/images/. Answers are computed by
 * PharmacyBackend from a data file (pharmacy-data.json beside this class by default) and the
 * request; push requests are kept in memory per deviceUuid header, with their deviceToken header.
 *
 * The TLS key comes from the keystore named by the javax.net.ssl.keyStore system property
 * (password javax.net.ssl.keyStorePassword, type javax.net.ssl.keyStoreType or PKCS12).
 */
package hk.org.ha.pharmacymob.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PharmacyServer {

    /** The base path the app appends every API path to. */
    public static final String API = "/pms-mob-iqds/1";
    /** Where bare workstore image names are fetched from. */
    public static final String IMAGES = "/pms-mob-iqds/images/";
    /** The default data, a classpath resource beside this class. */
    public static final String DEFAULT_DATA = "pharmacy-data.json";

    private final PharmacyBackend backend;
    private final HttpsServer server;
    private final ExecutorService executor;

    private PharmacyServer(JsonNode data, int port) throws IOException {
        this.backend = new PharmacyBackend(data);
        this.server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        this.server.createContext("/", this::handle);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "pharmacy-stub");
            t.setDaemon(true);
            return t;
        });
        this.server.setExecutor(executor);
        this.server.start();
    }

    /** Starts on port (0 = a free port) with the default data. */
    public static PharmacyServer start(int port) {
        return start(port, defaultData());
    }

    /** Starts on port (0 = a free port) with the given data, e.g. defaultData() changed. */
    public static PharmacyServer start(int port, JsonNode data) {
        try {
            return new PharmacyServer(data, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh copy of the default data, to change before start(port, data). */
    public static ObjectNode defaultData() {
        try (InputStream in = PharmacyServer.class.getResourceAsStream(DEFAULT_DATA)) {
            if (in == null) {
                throw new IllegalStateException(DEFAULT_DATA + " is not on the classpath");
            }
            return (ObjectNode) new ObjectMapper().readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "localhost:" + port, the value for ServerConfig.host. */
    public String host() {
        return "localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Puts a ticket on a workstore's dispensing board, so a test can make a pending request ready.
     */
    public void putTicket(String hospCode, String workstoreCode, int sectionNum, int issueWindowNum,
            String ticketPrefix, int ticketNum) {
        backend.putTicket(hospCode, workstoreCode, sectionNum, issueWindowNum, ticketPrefix, ticketNum);
    }

    /** The deviceToken header that came with each push request stored for the device. */
    public List<String> deviceTokens(String deviceUuid) {
        return backend.deviceTokens(deviceUuid);
    }

    private static SSLContext sslContext() {
        String path = System.getProperty("javax.net.ssl.keyStore");
        String password = System.getProperty("javax.net.ssl.keyStorePassword");
        String type = System.getProperty("javax.net.ssl.keyStoreType", "PKCS12");
        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            try (InputStream in = new FileInputStream(path)) {
                keyStore.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the TLS key from " + path, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        PharmacyBackend.Answer answer;
        try {
            answer = route(exchange);
        } catch (Exception e) {
            answer = new PharmacyBackend.Answer(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8),
                    "text/plain;charset=UTF-8");
        }
        try {
            if (answer.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            }
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            if (answer.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static PharmacyBackend.Answer methodNotAllowed(String path) {
        return new PharmacyBackend.Answer(405, ("Method not allowed on " + path).getBytes(StandardCharsets.UTF_8),
                "text/plain;charset=UTF-8");
    }

    private PharmacyBackend.Answer route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String deviceUuid = exchange.getRequestHeaders().getFirst("deviceUuid");
        String lang = exchange.getRequestHeaders().getFirst("lang");

        if (path.startsWith(IMAGES) && path.length() > IMAGES.length()) {
            return "GET".equals(method) ? backend.image(path.substring(IMAGES.length()))
                    : methodNotAllowed(path);
        }
        if (!path.startsWith(API + "/")) {
            return PharmacyBackend.notFound(path);
        }
        String[] p = path.substring(API.length() + 1).split("/", -1);
        boolean get = "GET".equals(method);
        switch (p[0]) {
            case "appVersion":
                if (p.length != 1) break;
                return get ? backend.appVersion() : methodNotAllowed(path);
            case "workstores":
                if (p.length != 1) break;
                return get ? backend.workstores() : methodNotAllowed(path);
            case "infoLinks":
                if (p.length != 1) break;
                return get ? backend.infoLinks() : methodNotAllowed(path);
            case "drugDoc":
                if (p.length != 2) break;
                return get ? backend.drugDocAnswer(p[1], lang) : methodNotAllowed(path);
            case "dispOrderItems":
                if (p.length != 2) break;
                return get ? backend.dispOrderItem(p[1], query(exchange, "labelLang"), lang) : methodNotAllowed(path);
            case "dispBoard":
                if (p.length != 3) break;
                return get ? backend.dispBoard(p[1], p[2]) : methodNotAllowed(path);
            case "pushRequests":
                if (p.length != 1) break;
                if (get) {
                    return backend.pushRequests(deviceUuid);
                }
                if ("POST".equals(method)) {
                    return backend.sendPushRequest(deviceUuid,
                            exchange.getRequestHeaders().getFirst("deviceToken"), lang,
                            readAll(exchange.getRequestBody()));
                }
                return methodNotAllowed(path);
            case "pushRequest":
                if (p.length != 2) break;
                return "DELETE".equals(method) ? backend.deletePushRequest(deviceUuid, p[1])
                        : methodNotAllowed(path);
            default:
                break;
        }
        return PharmacyBackend.notFound(path);
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (k.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
