// Stands in for the app's backend, which cannot be had: a small JDK-only HTTP server answering
// every request of FeedDataService and UserDataService (see the app's parsers for the JSON keys).
// Its data comes from stubs/server/catalog.json; accounts, shelves, ratings and feedback are kept
// in memory. Start: BackendServer.main (port of the app's server_url) or start(port) in a test.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {

    public static final String CATALOG = "stubs/server/catalog.json";
    static final int PAGE_SIZE = 10;

    /** Profile keys as UserParser reads them. */
    private static final String[] PROFILE_KEYS = {"email", "sysrc", "country", "companyname", "jobfunction",
            "techtopic", "name", "briefcase", "appversion", "companysize", "languages", "surname", "reg_id",
            "username", "id", "industry", "phone"};
    /** Query names the app sends (UserInformationVO.getQueryString) and the account field each sets. */
    private static final String[][] QUERY_FIELDS = {{"email", "email"}, {"sysrc", "sysrc"}, {"country", "country"},
            {"companysize", "companysize"}, {"companySize", "companysize"}, {"companyname", "companyname"},
            {"jobfunction", "jobfunction"}, {"techtopic", "techtopic"}, {"name", "name"}, {"briefcase", "briefcase"},
            {"appversion", "appversion"}, {"industry", "industry"}, {"languages", "languages"},
            {"surname", "surname"}, {"reg_id", "reg_id"}, {"username", "username"}, {"username_v2", "username"},
            {"mobile", "phone"}, {"newsletters", "newsletters"}};

    private static final Comparator<JsonObject> NEWEST = Comparator
            .comparing((JsonObject a) -> a.get("addDate").getAsString())
            .thenComparing(a -> a.get("articleID").getAsString()).reversed();
    private static final Comparator<JsonObject> FEATURED = Comparator
            .comparing((JsonObject a) -> -a.get("sponsored").getAsInt()).thenComparing(NEWEST);
    private static final Comparator<JsonObject> RATED = Comparator
            .comparing((JsonObject a) -> -a.get("rating").getAsInt())
            .thenComparing(a -> -Integer.parseInt(a.get("ratedCount").getAsString())).thenComparing(NEWEST);

    private final JsonObject catalog;
    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<String, String> topicNames = new HashMap<>();
    private final Map<String, Integer> ratingTotals = new HashMap<>();
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextUserId = 5001;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(CATALOG).toPath()), StandardCharsets.UTF_8)) {
            catalog = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement t : catalog.getAsJsonArray("topics"))
            topicNames.put(t.getAsJsonObject().get("ID").getAsString(), t.getAsJsonObject().get("category").getAsString());
        LocalDate today = LocalDate.now();
        for (JsonElement e : catalog.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            String id = a.get("articleID").getAsString();
            LocalDate added = today.minusDays(a.remove("added").getAsInt());
            a.addProperty("addDate", added + " 10:00:00");
            a.addProperty("date", added.toString());
            a.addProperty("techTopics", topicNames.get(a.get("techTopicID").getAsString()));
            a.addProperty("fileName", "wp-" + id + ".pdf");
            a.addProperty("fileSize", String.format(Locale.US, "%.1f KB", pdf(a).length / 1000.0));
            ratingTotals.put(id, a.get("rating").getAsInt() * Integer.parseInt(a.get("ratedCount").getAsString()));
            articles.add(a);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = appPort();
        new BackendServer().start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port + "/");
    }

    /** The port of the app's server setting (string server_url in src/main/res/values/strings.xml). */
    public static int appPort() throws IOException {
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_url\"[^>]*>([^<]+)<").matcher(strings);
        if (!m.find())
            throw new IOException("server_url not found in strings.xml");
        return new URL(m.group(1).trim()).getPort();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- accessors for tests ----

    /** Copy of the account's fields (profile keys plus password and newsletters), or null. */
    public synchronized Map<String, String> account(String email) {
        Map<String, String> a = find("email", email);
        return a == null ? null : new LinkedHashMap<>(a);
    }

    /** Copies of the feedback messages received, each with email, name and message. */
    public synchronized List<Map<String, String>> feedback() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> f : feedback)
            copy.add(new LinkedHashMap<>(f));
        return copy;
    }

    /** Copy of the article as the feeds serve it (rating, ratedCount, numberDownloads...), or null. */
    public synchronized JsonObject article(String articleId) {
        JsonObject a = findArticle(articleId);
        return a == null ? null : a.deepCopy();
    }

    /** The live app configuration served by "config": tests may change its flags. */
    public synchronized JsonObject config() {
        return catalog.getAsJsonObject("config");
    }

    // ---- HTTP ----

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + server.getAddress().getPort()) + "/";
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                r = answer(ex.getRequestURI().getPath().substring(1), q, base);
            }
        } catch (IllegalArgumentException e) {
            r = error(400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty())
            throw new IllegalArgumentException("missing parameter " + name);
        return v;
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply answer(String path, Map<String, String> q, String base) {
        if (path.startsWith("feed/"))
            return feed(path.substring(5), q, base);
        switch (path) {
            case "user":
                return user(need(q, "mode"), q);
            case "password":
                return password(q);
            case "config":
                return json(config());
            case "country": {
                JsonObject o = new JsonObject();
                o.addProperty("CountryName", catalog.get("country").getAsString());
                return json(o);
            }
            case "fields": {
                JsonArray list = catalog.getAsJsonObject("fields").getAsJsonArray(need(q, "name"));
                if (list == null)
                    return error(404, "no field list " + q.get("name"));
                JsonArray out = new JsonArray();
                for (JsonElement t : list) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", t.getAsString());
                    out.add(o);
                }
                return json(out);
            }
            case "languages":
                return json(catalog.getAsJsonArray("languages"));
            case "feedback": {
                Map<String, String> f = new LinkedHashMap<>();
                f.put("email", q.get("email"));
                f.put("name", q.get("name"));
                f.put("message", need(q, "message"));
                feedback.add(f);
                return check(true, null);
            }
            case "rate":
                return rate(q);
            case "download": {
                JsonObject a = findArticle(need(q, "asset_id"));
                if (a == null)
                    return error(404, "no article " + q.get("asset_id"));
                // A landing page first: the PDF is behind the link it forwards to.
                if (a.has("landingPage") && !q.containsKey("file")) {
                    String pdfUrl = base + "download?asset_id=" + a.get("articleID").getAsString() + "&file=1";
                    return new Reply(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                            + pdfUrl + "\"></head><body><a href=\"" + pdfUrl + "\">Download</a></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                }
                Map<String, String> user = find("id", q.get("uid"));
                if (user != null && !ids(user.get("briefcase")).contains(a.get("articleID").getAsString()))
                    user.put("briefcase", user.get("briefcase").isEmpty() ? a.get("articleID").getAsString()
                            : a.get("articleID").getAsString() + "," + user.get("briefcase"));
                a.addProperty("numberDownloads", String.valueOf(Integer.parseInt(a.get("numberDownloads").getAsString()) + 1));
                return new Reply(200, "application/pdf", pdf(a));
            }
            case "thumbnail": {
                JsonObject a = findArticle(need(q, "asset_id"));
                if (a == null)
                    return error(404, "no article " + q.get("asset_id"));
                return new Reply(200, "image/png", thumbnail(a));
            }
            default:
                return error(404, "unknown path " + path);
        }
    }

    // ---- accounts ----

    private Map<String, String> find(String key, String value) {
        if (value == null || value.isEmpty())
            return null;
        for (Map<String, String> a : accounts)
            if (key.equals("email") ? value.equalsIgnoreCase(a.get("email")) : value.equals(a.get(key)))
                return a;
        return null;
    }

    private static Reply check(boolean check, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("check", check);
        if (reason != null)
            o.addProperty("reason", reason);
        return json(o);
    }

    private static JsonObject profile(Map<String, String> account) {
        JsonObject o = new JsonObject();
        for (String k : PROFILE_KEYS)
            o.addProperty(k, account.get(k));
        o.addProperty("check", true);
        return o;
    }

    private static void setFields(Map<String, String> account, Map<String, String> q) {
        for (String[] f : QUERY_FIELDS)
            if (q.containsKey(f[0]))
                account.put(f[1], q.get(f[0]));
    }

    private Reply user(String mode, Map<String, String> q) {
        switch (mode) {
            case "login": {
                Map<String, String> a = find("email", need(q, "email"));
                if (a == null || !a.get("password").equals(q.get("password")))
                    return check(false, "Invalid email address or password");
                return json(profile(a));
            }
            case "register": {
                String email = need(q, "email");
                if (find("email", email) != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("updated", "0");
                    o.addProperty("check", false);
                    o.addProperty("reason", "This email address is already registered");
                    return json(o);
                }
                Map<String, String> a = new LinkedHashMap<>();
                for (String k : PROFILE_KEYS)
                    a.put(k, "");
                a.put("newsletters", "");
                setFields(a, q);
                a.put("id", String.valueOf(nextUserId++));
                a.put("password", need(q, "password"));
                accounts.add(a);
                JsonObject o = new JsonObject();
                o.addProperty("updated", "1");
                o.addProperty("check", true);
                o.addProperty("id", a.get("id"));
                return json(o);
            }
            case "profile": {
                Map<String, String> a = q.containsKey("id") ? find("id", q.get("id")) : find("email", q.get("email"));
                return a == null ? check(false, "Unknown user") : json(profile(a));
            }
            case "update": {
                Map<String, String> a = q.containsKey("id") ? find("id", q.get("id")) : find("email", q.get("email"));
                if (a == null)
                    return check(false, "Unknown user");
                setFields(a, q);
                JsonObject o = profile(a);
                o.addProperty("updated", "1");
                return json(o);
            }
            case "forgotpassword":
                return find("email", need(q, "email")) != null ? check(true, null)
                        : check(false, "This email address is not registered");
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
    }

    private Reply password(Map<String, String> q) {
        Map<String, String> a = find("email", need(q, "email"));
        boolean ok = a != null && a.get("password").equals(q.get("oldpassword"));
        if (ok)
            a.put("password", need(q, "newpassword"));
        JsonObject o = new JsonObject();
        o.addProperty("updated", ok);
        return json(o);
    }

    // ---- articles and feeds ----

    private JsonObject findArticle(String id) {
        for (JsonObject a : articles)
            if (a.get("articleID").getAsString().equals(id))
                return a;
        return null;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        if (list != null)
            for (String id : list.split(","))
                if (!id.trim().isEmpty())
                    ids.add(id.trim());
        return ids;
    }

    private List<JsonObject> sorted(Comparator<JsonObject> order, String topic) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : articles)
            if (topic == null || topic.isEmpty() || a.get("techTopics").getAsString().equalsIgnoreCase(topic))
                rows.add(a);
        rows.sort(order);
        return rows;
    }

    private static boolean has(JsonObject a, String key, String text) {
        return a.get(key).getAsString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /** The first day inside a range such as "7 Days", "30 Days" or "3 Months" (SearchDialog's spinner). */
    private static LocalDate since(String range) {
        Matcher m = Pattern.compile("(\\d+)\\s*([A-Za-z]+)").matcher(range);
        if (!m.find())
            throw new IllegalArgumentException("bad day range " + range);
        int n = Integer.parseInt(m.group(1));
        String unit = m.group(2).toLowerCase(Locale.ROOT);
        LocalDate today = LocalDate.now();
        if (unit.startsWith("day"))
            return today.minusDays(n);
        if (unit.startsWith("month"))
            return today.minusMonths(n);
        throw new IllegalArgumentException("bad day range " + range);
    }

    private List<JsonObject> search(Map<String, String> q) {
        String[][] filters = {{"title", "title"}, {"description", "description"}, {"client", "client"}, {"techt", "techTopics"}};
        String term = q.get("term");
        String day = q.get("day");
        String first = day == null || day.isEmpty() ? null : since(day).toString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : sorted(NEWEST, null)) {
            boolean ok = first == null || a.get("date").getAsString().compareTo(first) >= 0;
            for (String[] f : filters)
                ok &= q.get(f[0]) == null || has(a, f[1], q.get(f[0]));
            if (term != null && !term.isEmpty())
                ok &= has(a, "title", term) || has(a, "description", term) || has(a, "client", term) || has(a, "techTopics", term);
            if (ok)
                rows.add(a);
        }
        return rows;
    }

    private Reply feed(String key, Map<String, String> q, String base) {
        List<JsonObject> rows;
        switch (key) {
            case "topics":
                rows = new ArrayList<>();
                for (JsonElement e : catalog.getAsJsonArray("topics")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("assetCount", String.valueOf(sorted(NEWEST, t.get("category").getAsString()).size()));
                    rows.add(t);
                }
                break;
            case "featured":
                rows = sorted(FEATURED, null);
                break;
            case "librarynew":
                rows = sorted(NEWEST, null);
                break;
            case "libraryrated":
                rows = sorted(RATED, null);
                break;
            case "librarytopicnew":
                rows = sorted(NEWEST, q.get("techt"));
                break;
            case "librarytopicrated":
                rows = sorted(RATED, q.get("techt"));
                break;
            case "relatedArticles": {
                JsonObject asset = findArticle(need(q, "asset_id"));
                rows = asset == null ? new ArrayList<JsonObject>() : sorted(NEWEST, asset.get("techTopics").getAsString());
                rows.remove(asset);
                break;
            }
            case "searchArticles":
                rows = search(q);
                break;
            case "myshelf": {
                rows = new ArrayList<>();
                Map<String, String> user = find("id", q.get("uid"));
                if (user != null)
                    for (String id : ids(user.get("briefcase"))) {
                        JsonObject a = findArticle(id);
                        if (a != null)
                            rows.add(a);
                    }
                break;
            }
            default:
                return error(404, "unknown feed " + key);
        }
        int offset = q.containsKey("offset") && !q.get("offset").isEmpty() ? Integer.parseInt(q.get("offset")) : 0;
        JsonArray items = new JsonArray();
        for (int i = Math.max(offset, 0); i < rows.size() && i < offset + PAGE_SIZE; i++)
            items.add(key.equals("topics") ? rows.get(i) : item(rows.get(i), base));
        JsonObject o = new JsonObject();
        o.addProperty("pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.add("items", items);
        return json(o);
    }

    /** The article as a feed row: its fields plus the URLs served by this server. */
    private static JsonObject item(JsonObject a, String base) {
        JsonObject o = a.deepCopy();
        String id = a.get("articleID").getAsString();
        o.addProperty("fileURL", base + "download?asset_id=" + id);
        o.addProperty("shareURL", base + "download?asset_id=" + id);
        o.addProperty("thumbnailURL", base + "thumbnail?asset_id=" + id);
        o.addProperty("logoURL", base + "thumbnail?asset_id=" + id);
        return o;
    }

    private Reply rate(Map<String, String> q) {
        JsonObject a = findArticle(need(q, "asset_id"));
        int stars = Integer.parseInt(need(q, "rating"));
        if (a == null || stars < 1 || stars > 5)
            return check(false, null);
        String id = a.get("articleID").getAsString();
        int count = Integer.parseInt(a.get("ratedCount").getAsString()) + 1;
        int total = ratingTotals.get(id) + stars;
        ratingTotals.put(id, total);
        a.addProperty("rating", Math.round((float) total / count));
        a.addProperty("ratedCount", String.valueOf(count));
        return check(true, null);
    }

    // ---- generated files ----

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A one-page PDF with the article's title, client, topic, date and description. */
    static byte[] pdf(JsonObject a) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 720 Td (" + pdfText(a.get("title").getAsString()) + ") Tj\n"
                + "/F1 12 Tf 0 -28 Td (" + pdfText(a.get("client").getAsString() + " - " + a.get("assetType").getAsString()) + ") Tj\n"
                + "0 -18 Td (" + pdfText(a.get("techTopics").getAsString() + ", " + a.get("date").getAsString()) + ") Tj\n"
                + "0 -10 Td\n");
        StringBuilder line = new StringBuilder();
        for (String word : (a.get("description").getAsString() + " ").split(" ")) {
            if (line.length() + word.length() > 80) {
                text.append("0 -16 Td (").append(pdfText(line.toString().trim())).append(") Tj\n");
                line.setLength(0);
            }
            line.append(word).append(' ');
        }
        text.append("0 -16 Td (").append(pdfText(line.toString().trim())).append(") Tj\nET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A small PNG cover in the colour of the article's topic. */
    private static byte[] thumbnail(JsonObject a) {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(a.get("techTopicID").getAsInt() / 7f, 0.45f, 0.85f));
        g.fillRect(0, 0, 90, 120);
        g.setColor(Color.WHITE);
        for (int y = 30; y < 100; y += 14)
            g.fillRect(12, y, 66, 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
