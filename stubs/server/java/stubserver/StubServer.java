// Stand-in for the app's backend content servers: a small local HTTP/HTTPS server whose replies
// are computed from stubs/server/data.json and the request's query values.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's content routes on HTTP and HTTPS. Ports come from the system properties
 * stub.http.port / stub.https.port (defaults 80 / 443), the data file from stub.data (default
 * stubs/server/data.json) and the keystore from stub.keystore (default stub.p12 next to the data).
 */
public class StubServer {

    private static final String API = "/api/v7/";
    private static final String KEYSTORE_PASSWORD = "changeit";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static boolean started;

    private final JsonObject data;
    private final byte[] pdfBytes;
    private final byte[] pngBytes;

    StubServer(JsonObject data) throws IOException {
        this.data = data;
        this.pdfBytes = makePdf(3);
        this.pngBytes = makePng(new Color(0x3f, 0x7f, 0xbf));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (!started) {
            System.err.println("StubServer: ports already in use, not started");
            System.exit(1);
        }
        new CountDownLatch(1).await();
    }

    /** Starts both servers in-process unless already started here or the ports are taken. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        Path dataPath = Paths.get(System.getProperty("stub.data", "stubs/server/data.json"));
        Path keyPath = System.getProperty("stub.keystore") != null
                ? Paths.get(System.getProperty("stub.keystore"))
                : dataPath.toAbsolutePath().resolveSibling("stub.p12");
        HttpServer http = null;
        try {
            StubServer stub = new StubServer(readJson(dataPath));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(httpPort), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyPath)));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", stub::handle);
                server.setExecutor(pool);
            }
            startAsDaemon(http, https);
            started = true;
            System.out.println("StubServer: http " + httpPort + ", https " + httpsPort + ", data " + dataPath);
        } catch (BindException e) {
            // Another process (probably another stub server) already has the ports.
            if (http != null) {
                http.stop(0);
            }
            System.err.println("StubServer: " + e.getMessage() + "; assuming a server is already running");
        } catch (Exception e) {
            if (http != null) {
                http.stop(0);
            }
            throw new IllegalStateException("StubServer failed to start", e);
        }
    }

    /**
     * The dispatcher thread inherits the daemon flag of the thread that starts the server, so the
     * servers are started from a daemon thread; an in-process server then never keeps a JVM alive.
     */
    private static void startAsDaemon(HttpServer... servers) throws InterruptedException {
        Thread starter = new Thread(() -> {
            for (HttpServer server : servers) {
                server.start();
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static JsonObject readJson(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static SSLContext sslContext(Path keyPath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyPath)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---- request dispatch -------------------------------------------------------------------

    /** Thrown by handlers to answer with a plain error status. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply body with its content type. */
    static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement element) {
            return new Reply("application/json; charset=utf-8",
                    GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        int status = 200;
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                throw new HttpError(405, "method not allowed");
            }
            String path = exchange.getRequestURI().getPath();
            reply = route(path, parseQuery(exchange.getRequestURI().getRawQuery()));
        } catch (HttpError e) {
            status = e.status;
            reply = new Reply("text/plain; charset=utf-8", (e.status + " " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            status = 500;
            reply = new Reply("text/plain; charset=utf-8", ("500 " + e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body);
            }
        }
    }

    Reply route(String path, Map<String, String> q) {
        if (path.startsWith(API)) {
            String sub = path.substring(API.length());
            switch (sub) {
                case "get-sub-cats-titles-with-ids":
                    return Reply.json(subCategories(intParam(q, "id")));
                case "get-ncrt-content":
                    return Reply.json(subjectBooks(intParam(q, "id"), intParam(q, "max_content_id")));
                case "get-ncert-unique-title-by-cat-id":
                    return Reply.json(itemsBelow(intParam(q, "id"), intParam(q, "max_content_id")));
                case "get-ncert-mock-test-by-title":
                    return Reply.json(mockTest(intParam(q, "id"), param(q, "title")));
                case "get-content-by-id":
                    return Reply.json(dailyUpdate(intParam(q, "id")));
                case "get-ncert-config":
                    return Reply.json(config(param(q, "id"), false));
                case "v1/android/translator/get-content-id-and-subcat-ids-by-cat-id":
                    return Reply.json(quoteIds(intParam(q, "id"), intParam(q, "max_content_id")));
                case "v1/android/translator/get-content-by-product-ids-array":
                    return Reply.json(quotesByIds(parseIdArray(param(q, "id_array"))));
                case "v1/android/translator/get-next-content-by-cat-id":
                    return Reply.json(nextQuotes(intParam(q, "id"), intParam(q, "max_content_id")));
                default:
                    if (sub.startsWith("download-pdf/")) {
                        return pdf(sub.substring("download-pdf/".length()));
                    }
                    throw new HttpError(404, "not found");
            }
        }
        switch (path) {
            case "/get-app-config/gk-hindi":
            case "/get-app-config/gk-hindi/":
                return Reply.json(config(param(q, "id"), true));
            case "/api/v1/get-boards":
                return Reply.json(boards(intParam(q, "id")));
            case "/api/v1/get-board-content-by-category-id":
                return Reply.json(boardContent(intParam(q, "id")));
            case "/privacy-policy":
            case "/privacy-policy/":
                return new Reply("text/html; charset=utf-8", privacyPage().getBytes(StandardCharsets.UTF_8));
            default:
                if (path.startsWith("/uploads/images/") || path.startsWith("/uploads/crudfiles/")) {
                    return image(path.substring(path.lastIndexOf('/') + 1));
                }
                throw new HttpError(404, "not found");
        }
    }

    // ---- query helpers ----------------------------------------------------------------------

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "bad query encoding");
            }
        }
        return values;
    }

    static String param(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            throw new HttpError(400, "missing " + name);
        }
        return value;
    }

    static int intParam(Map<String, String> q, String name) {
        String value = param(q, name).trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad " + name + ": " + value);
        }
    }

    /** Parses Arrays.toString output such as "[4, 9]". */
    static List<Integer> parseIdArray(String value) {
        String inner = value.trim();
        if (inner.startsWith("[") && inner.endsWith("]")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        List<Integer> ids = new ArrayList<>();
        for (String part : inner.split(",")) {
            if (part.isBlank()) {
                continue;
            }
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new HttpError(400, "bad id_array: " + value);
            }
        }
        return ids;
    }

    // ---- data helpers -----------------------------------------------------------------------

    private List<JsonObject> select(String table, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        JsonArray array = data.getAsJsonArray(table);
        if (array != null) {
            for (JsonElement element : array) {
                JsonObject row = element.getAsJsonObject();
                if (filter.test(row)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static int num(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsInt() : -1;
    }

    private static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    /** Copies the named keys that are present in the row. */
    private static JsonObject pick(JsonObject row, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            if (row.has(key)) {
                out.add(key, row.get(key));
            }
        }
        return out;
    }

    private static Comparator<JsonObject> byId() {
        return Comparator.comparingInt(row -> num(row, "id"));
    }

    private static JsonArray toArray(List<JsonObject> rows, int limit, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            if (out.size() >= limit) {
                break;
            }
            out.add(pick(row, keys));
        }
        return out;
    }

    // ---- route handlers ---------------------------------------------------------------------

    JsonArray subCategories(int parent) {
        List<JsonObject> rows = select("categories", c -> num(c, "parent") == parent);
        rows.sort(byId());
        return toArray(rows, Integer.MAX_VALUE, "id", "title");
    }

    JsonArray subjectBooks(int subject, int maxId) {
        List<JsonObject> rows = select("books", b -> num(b, "subject") == subject && num(b, "id") > maxId);
        rows.sort(byId().reversed());
        return toArray(rows, Integer.MAX_VALUE, "id", "title", "pdf", "updated_at");
    }

    /** Child categories (e.g. MCQ tests) and books under the id, below maxId, newest first. */
    JsonArray itemsBelow(int parent, int maxId) {
        List<JsonObject> rows = select("categories", c -> num(c, "parent") == parent && num(c, "id") < maxId);
        rows.addAll(select("books", b -> num(b, "subject") == parent && num(b, "id") < maxId));
        rows.sort(byId().reversed());
        return toArray(rows, 20, "id", "title", "pdf", "updated_at");
    }

    JsonArray mockTest(int chapter, String title) {
        Set<Integer> tests = new HashSet<>();
        for (JsonObject test : select("categories", c -> num(c, "parent") == chapter && title.equals(str(c, "title")))) {
            tests.add(num(test, "id"));
        }
        List<JsonObject> rows = select("questions", question -> tests.contains(num(question, "test")));
        rows.sort(Comparator.comparingLong(question -> Long.parseLong(str(question, "id"))));
        return toArray(rows, Integer.MAX_VALUE, "id", "description", "small_description", "option_question",
                "option_A", "option_B", "option_C", "option_D", "option_E", "option_ans");
    }

    JsonArray dailyUpdate(int id) {
        return toArray(select("daily_updates", d -> num(d, "id") == id), Integer.MAX_VALUE,
                "id", "title", "description", "image", "updated_at");
    }

    JsonObject config(String packageName, boolean withHosts) {
        JsonObject config = data.getAsJsonObject("config");
        if (!packageName.equals(str(config, "package"))) {
            throw new HttpError(404, "unknown package");
        }
        JsonObject out = pick(config, "app_host", "board_host", "is_alcatel_enable", "alcatel_url", "alcatel_name");
        if (withHosts) {
            out.add("translator", config.get("translator"));
            out.add("host", config.get("host"));
        }
        return out;
    }

    JsonArray quoteIds(int category, int minId) {
        List<JsonObject> rows = select("quotes", x -> num(x, "category") == category && num(x, "id") > minId);
        rows.sort(byId());
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(num(row, "id")));
            out.add(item);
        }
        return out;
    }

    JsonArray quotesByIds(List<Integer> ids) {
        List<JsonObject> rows = select("quotes", x -> ids.contains(num(x, "id")));
        rows.sort(byId());
        return toArray(rows, Integer.MAX_VALUE, "id", "hindi", "english", "modify_time");
    }

    JsonArray nextQuotes(int category, int maxId) {
        List<JsonObject> rows = select("quotes", x -> num(x, "category") == category && num(x, "id") < maxId);
        rows.sort(byId().reversed());
        return toArray(rows, 10, "id", "hindi", "english", "modify_time");
    }

    JsonArray boards(int app) {
        List<JsonObject> rows = select("boards", b -> num(b, "app") == app);
        rows.sort(byId());
        return toArray(rows, Integer.MAX_VALUE, "id", "title", "image");
    }

    JsonObject boardContent(int board) {
        List<JsonObject> rows = select("board_contents", b -> num(b, "id") == board);
        if (rows.isEmpty()) {
            throw new HttpError(404, "unknown board");
        }
        return pick(rows.get(0), "id", "title", "tab_title", "mobile_description", "buttons_titles", "buttons_links");
    }

    /** Serves the sample PDF for "bookId/file" when that book's pdf name matches. */
    Reply pdf(String rest) {
        String[] parts = rest.split("/");
        if (parts.length != 2) {
            throw new HttpError(404, "not found");
        }
        int bookId;
        try {
            bookId = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad book id: " + parts[0]);
        }
        String file = parts[1];
        if (select("books", b -> num(b, "id") == bookId && file.equals(str(b, "pdf"))).isEmpty()) {
            throw new HttpError(404, "no such book file");
        }
        return new Reply("application/pdf", pdfBytes);
    }

    /** Serves the sample PNG for image names the data mentions. */
    Reply image(String file) {
        Predicate<JsonObject> named = row -> file.equals(str(row, "image"));
        if (select("daily_updates", named).isEmpty() && select("boards", named).isEmpty()) {
            throw new HttpError(404, "no such image");
        }
        return new Reply("image/png", pngBytes);
    }

    static String privacyPage() {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Privacy Policy</title></head>"
                + "<body><h1>Privacy Policy</h1><p>This is a local stand-in page. No personal data is collected.</p>"
                + "</body></html>\n";
    }

    // ---- generated files --------------------------------------------------------------------

    /** Builds a minimal valid PDF with the given number of pages, each showing its page number. */
    static byte[] makePdf(int pageCount) {
        int fontObj = 3;
        int firstPage = 4;
        int firstContent = firstPage + pageCount;
        int objectCount = firstContent + pageCount - 1;
        String[] objects = new String[objectCount + 1];

        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            kids.append(firstPage + i).append(" 0 R ");
        }
        objects[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        objects[2] = "<< /Type /Pages /Kids [ " + kids + "] /Count " + pageCount + " >>";
        objects[fontObj] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < pageCount; i++) {
            objects[firstPage + i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 "
                    + fontObj + " 0 R >> >> /Contents " + (firstContent + i) + " 0 R >>";
            String text = "BT /F1 24 Tf 72 770 Td (Sample page " + (i + 1) + " of " + pageCount + ") Tj ET";
            objects[firstContent + i] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objectCount + 1];
        write(out, "%PDF-1.4\n");
        for (int n = 1; n <= objectCount; n++) {
            offsets[n] = out.size();
            write(out, n + " 0 obj\n" + objects[n] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objectCount + 1) + "\n0000000000 65535 f \n");
        for (int n = 1; n <= objectCount; n++) {
            table.append(String.format("%010d 00000 n \n", offsets[n]));
        }
        table.append("trailer\n<< /Size ").append(objectCount + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Builds a small solid-colour PNG. */
    static byte[] makePng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
