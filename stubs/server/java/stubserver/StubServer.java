/*
 * Stand-in for the app's back end (the AndroidApi/<script>.php?m=<method> scripts and the shop pages under
 * the *.example hosts). A plain stand-in: it computes nothing, it answers canned JSON and records requests.
 *
 * It listens on 127.0.0.1 on ports 80 and 8083 (HTTP) and 443 (HTTPS), answers any Host and routes by the
 * route key: the path without its leading slash plus, when the request has an "m" parameter (query string or
 * form body), "?m=<value>"; e.g. "AndroidApi/user.php?m=login", "mall/index".
 *
 * Answer for a route, first found wins:
 * 1. a body set with respond(route, body);
 * 2. the file <dataDir>/<name>.json, where <name> is the route key with every '/', '?' and '=' replaced by
 *    '_' (e.g. "AndroidApi/user.php?m=login" -> "AndroidApi_user.php_m_login.json"), served as it is;
 * 3. for a route of a picture (.jpg, .jpeg, .png, .gif, .webp), the file <dataDir>/<name> without ".json",
 *    served as its bytes with its content type;
 * 4. a plain success envelope: {"errorCode":"000000","errorMsg":"","data":{}} for the shop's .html routes
 *    (their callers test "000000"), {"errorCode":"0","errorMsg":"","data":{}} for every other route.
 *
 * Run: java stubserver.StubServer <dataDir> <keystore.p12> <password>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String SUCCESS = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{}}";
    public static final String SHOP_SUCCESS = "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"data\":{}}";

    /** One request as the server got it. */
    public static class Request {
        public final String host;
        public final int port;
        public final String method;
        public final String path;
        public final String m;
        /** Query, urlencoded form body and multipart text parts, in order. */
        public final Map<String, List<String>> params;
        /** Multipart file parts: field name -> file name. */
        public final Map<String, String> files;

        Request(String host, int port, String method, String path, String m,
                Map<String, List<String>> params, Map<String, String> files) {
            this.host = host;
            this.port = port;
            this.method = method;
            this.path = path;
            this.m = m;
            this.params = params;
            this.files = files;
        }

        /** The route key the request was answered by. */
        public String route() {
            return routeKey(path, m);
        }

        /** First value of a parameter, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String toString() {
            return method + " " + host + ":" + port + " " + route() + " " + params + " " + files;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";

    /** An answer: its bytes and their content type. */
    private static class Answer {
        final byte[] body;
        final String type;

        Answer(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    private final Map<String, Answer> responses = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private File dataDir;

    public static String routeKey(String path, String m) {
        String route = path.startsWith("/") ? path.substring(1) : path;
        return m == null ? route : route + "?m=" + m;
    }

    public static String fileName(String route) {
        return route.replace('/', '_').replace('?', '_').replace('=', '_') + ".json";
    }

    /** Answers the route with this body from now on (before any data file). */
    public void respond(String route, String body) {
        respond(route, body.getBytes(StandardCharsets.UTF_8), JSON);
    }

    /** Answers the route with these bytes of this content type (a picture, say) from now on. */
    public void respond(String route, byte[] body, String type) {
        responses.put(route, new Answer(body, type));
    }

    public List<Request> getRequests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Binds 80, 8083 and 443 on 127.0.0.1; dataDir may be null. Throws if a port can't be bound. */
    public synchronized void start(File dataDir, String keystorePath, String keystorePassword) throws Exception {
        if (!servers.isEmpty()) {
            throw new IllegalStateException("stub server already started");
        }
        this.dataDir = dataDir;
        char[] password = keystorePassword.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            servers.add(bind(HttpServer.create(), 80));
            servers.add(bind(HttpServer.create(), 8083));
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(bind(https, 443));
        } catch (IOException e) {
            stop();
            throw e;
        }
        for (HttpServer server : servers) {
            server.start();
        }
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private HttpServer bind(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IOException("stub server cannot bind 127.0.0.1:" + port + ": " + e.getMessage(), e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            Map<String, List<String>> params = new LinkedHashMap<>();
            Map<String, String> files = new LinkedHashMap<>();
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
            } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']')) {
                host = host.substring(0, host.lastIndexOf(':'));
            }
            List<String> ms = params.get("m");
            String m = ms == null || ms.isEmpty() ? null : ms.get(0);
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(host, exchange.getLocalAddress().getPort(), exchange.getRequestMethod(),
                    path, m, params, files);
            requests.add(request);

            Answer answer = answer(request.route(), path);
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(200, answer.body.length);
            OutputStream os = exchange.getResponseBody();
            os.write(answer.body);
            os.close();
        } finally {
            exchange.close();
        }
    }

    private Answer answer(String route, String path) throws IOException {
        Answer answer = responses.get(route);
        if (answer != null) {
            return answer;
        }
        if (dataDir != null) {
            File file = new File(dataDir, fileName(route));
            if (file.isFile()) {
                return new Answer(Files.readAllBytes(file.toPath()), JSON);
            }
            Matcher picture = Pattern.compile("(?i)\\.(jpe?g|png|gif|webp)$").matcher(path);
            file = new File(dataDir, fileName(route).replaceAll("\\.json$", ""));
            if (picture.find() && file.isFile()) {
                String type = picture.group(1).toLowerCase();
                return new Answer(Files.readAllBytes(file.toPath()), "image/" + (type.equals("jpg") ? "jpeg" : type));
            }
        }
        return new Answer((path.endsWith(".html") ? SHOP_SUCCESS : SUCCESS).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private static void parseUrlEncoded(String text, Map<String, List<String>> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(params, decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void add(Map<String, List<String>> params, String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<>();
            params.put(name, values);
        }
        values.add(value);
    }

    /** Splits a multipart body; bytes are kept as ISO-8859-1 chars so text parts can be decoded as UTF-8. */
    private static void parseMultipart(byte[] body, String type, Map<String, List<String>> params,
                                       Map<String, String> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split("--" + Pattern.quote(boundary), -1);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("--")) {
                break;
            }
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                files.put(name, fileName);
            } else {
                add(params, name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubserver.StubServer <dataDir> <keystore.p12> <password>");
            System.exit(2);
        }
        StubServer server = new StubServer();
        server.start(new File(args[0]), args[1], args[2]);
        System.out.println("stub server listening on 127.0.0.1:80, :8083 and :443 (data " + args[0] + ")");
        Thread.currentThread().join();
    }
}
