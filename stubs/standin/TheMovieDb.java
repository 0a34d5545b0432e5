/*
 * Stand-in for TheMovieDb (api.themoviedb.org/3 and its image host image.tmdb.org/t/p), which
 * cannot be reached here. It answers the calls the app makes (TheMovieDbApiService):
 *   GET /3/search/multi?api_key&query&language...    results searched in the catalogue by title
 *   GET /3/genre/movie/list, /3/genre/tv/list        the catalogue's genre lists
 *   GET /3/tv/{id}/season/{n}                        the episodes of that season of a show
 * and serves images: any other GET path is looked up in the "images" folder next to the
 * catalogue (the full path, then with its leading folders dropped: /t/p/w500/x.png -> x.png);
 * a path without a file there is not found (404).
 *
 * The catalogue is a JSON file:
 *   { "api_key": "...",                      optional; when set, other keys are refused (401)
 *     "genres": { "movie": [{"id", "name"}...], "tv": [...] },
 *     "results": [ TMDb search results ("media_type" movie, tv or person, with the fields TMDb
 *                  gives); a tv result may hold "seasons": [{"season_number", "air_date",
 *                  "episodes": [{"episode_number", "name", "overview", "air_date", ...}]}] ] }
 * A search matches a result when every word of the query starts a word of its title, name,
 * original_title or original_name (case and accents ignored); matches come most popular first.
 *
 * Start by hand: java -cp <build>/classes standin.TheMovieDb PORT CATALOGUE.json
 * Tests: TheMovieDb.start(port, file) ... stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TheMovieDb {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Object> catalogue;
    private final File images;

    private TheMovieDb(int port, File catalogueFile) throws IOException {
        Object data = new Json(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8)).parse();
        if (!(data instanceof Map))
            throw new IOException("The catalogue is not a JSON object: " + catalogueFile);
        catalogue = asMap(data);
        images = new File(catalogueFile.getAbsoluteFile().getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "application/json", status(500, String.valueOf(e)));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts the server on 127.0.0.1:port with the catalogue file (and its images folder). */
    public static TheMovieDb start(int port, File catalogue) throws IOException {
        TheMovieDb tmdb = new TheMovieDb(port, catalogue);
        tmdb.server.start();
        return tmdb;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java standin.TheMovieDb PORT CATALOGUE.json");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("TheMovieDb stand-in on http://127.0.0.1:" + args[0] + "/3");
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "application/json", status(405, "Only GET is served."));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/3/")) {
            Object key = catalogue.get("api_key");
            // Only the api_key query parameter is read, and when the catalogue sets no api_key any
            // non-empty key is let through; TMDb itself checks the key against its accounts and
            // also accepts a bearer token in the Authorization header, which this stub never looks
            // at.
            String given = query.get("api_key");
            if (given == null || given.isEmpty() || (key != null && !key.equals(given))) {
                send(exchange, 401, "application/json", status(7, "Invalid API key: You must be granted a valid key."));
                return;
            }
            String[] parts = path.substring(3).split("/");
            if (parts.length == 2 && parts[0].equals("search") && parts[1].equals("multi")) {
                // The language and page parameters are never read, so titles and overviews come
                // back exactly as stored in the catalogue and every match sits on page 1. TMDb
                // instead localises the fields by language and splits search results into pages of
                // 20 that page selects.
                sendJson(exchange, search(query.get("query")));
            } else if (parts.length == 3 && parts[0].equals("genre") && parts[2].equals("list")
                    && (parts[1].equals("movie") || parts[1].equals("tv"))) {
                Map<String, Object> out = new LinkedHashMap<>();
                Object genres = asMap(catalogue.get("genres")).get(parts[1]);
                out.put("genres", genres != null ? genres : new ArrayList<>());
                sendJson(exchange, out);
            } else if (parts.length == 4 && parts[0].equals("tv") && parts[2].equals("season")) {
                Map<String, Object> season = season(parts[1], parts[3]);
                if (season == null)
                    send(exchange, 404, "application/json", status(34, "The resource you requested could not be found."));
                else
                    sendJson(exchange, season);
            } else {
                send(exchange, 404, "application/json", status(34, "The resource you requested could not be found."));
            }
            return;
        }
        // The size folder of an image path (w500, original and the like) only falls away as a
        // leading folder, so every size gets the same stored file, whereas TMDb's image host
        // serves the picture scaled to the size asked for.
        image(exchange, path);
    }

    /** TMDb's search answer: one page with every matching result, most popular first. */
    private Map<String, Object> search(String text) {
        List<String> words = words(text);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : asList(catalogue.get("results"))) {
            Map<String, Object> result = asMap(o);
            if (!words.isEmpty() && matches(words, result)) {
                Map<String, Object> copy = new LinkedHashMap<>(result);
                copy.remove("seasons");
                found.add(copy);
            }
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(number(b.get("popularity")), number(a.get("popularity")));
            }
        });
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", 1L);
        out.put("results", found);
        out.put("total_pages", found.isEmpty() ? 0L : 1L);
        out.put("total_results", (long) found.size());
        return out;
    }

    private static boolean matches(List<String> query, Map<String, Object> result) {
        for (String field : new String[]{"title", "original_title", "name", "original_name"}) {
            Object value = result.get(field);
            if (!(value instanceof String))
                continue;
            List<String> titleWords = words((String) value);
            boolean all = true;
            for (String q : query) {
                boolean starts = false;
                for (String w : titleWords)
                    starts |= w.startsWith(q);
                all &= starts;
            }
            if (all)
                return true;
        }
        return false;
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text == null)
            return out;
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        for (String w : plain.split("[^\\p{L}\\p{N}]+"))
            if (!w.isEmpty())
                out.add(w);
        return out;
    }

    /** TMDb's season answer, or null when the show or the season is not in the catalogue. */
    private Map<String, Object> season(String id, String number) {
        for (Object o : asList(catalogue.get("results"))) {
            Map<String, Object> show = asMap(o);
            if (!"tv".equals(show.get("media_type")) || !id.equals(integer(show.get("id"))))
                continue;
            for (Object s : asList(show.get("seasons"))) {
                Map<String, Object> season = asMap(s);
                if (!number.equals(integer(season.get("season_number"))))
                    continue;
                Map<String, Object> out = new LinkedHashMap<>(season);
                List<Object> episodes = new ArrayList<>();
                for (Object e : asList(season.get("episodes"))) {
                    Map<String, Object> episode = new LinkedHashMap<>(asMap(e));
                    if (!episode.containsKey("season_number"))
                        episode.put("season_number", season.get("season_number"));
                    if (!episode.containsKey("show_id"))
                        episode.put("show_id", show.get("id"));
                    episodes.add(episode);
                }
                out.put("episodes", episodes);
                if (!out.containsKey("name"))
                    out.put("name", "Season " + number);
                return out;
            }
        }
        return null;
    }

    private void image(HttpExchange exchange, String path) throws IOException {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        while (!relative.isEmpty()) {
            File file = new File(images, relative);
            if (!relative.contains("..") && file.isFile()) {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                return;
            }
            int slash = relative.indexOf('/');
            relative = slash < 0 ? "" : relative.substring(slash + 1);
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String file) {
        String f = file.toLowerCase(Locale.ROOT);
        if (f.endsWith(".png"))
            return "image/png";
        if (f.endsWith(".jpg") || f.endsWith(".jpeg"))
            return "image/jpeg";
        if (f.endsWith(".gif"))
            return "image/gif";
        if (f.endsWith(".webp"))
            return "image/webp";
        return "application/octet-stream";
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null)
            return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.put(k, v);
        }
        return out;
    }

    private static byte[] status(int code, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", false);
        out.put("status_code", (long) code);
        out.put("status_message", message);
        return Json.write(out).getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json;charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    private static List<Object> asList(Object o) {
        return o instanceof List ? new ArrayList<Object>((List<?>) o) : new ArrayList<>();
    }

    private static double number(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    private static String integer(Object o) {
        return o instanceof Number ? String.valueOf(((Number) o).longValue()) : String.valueOf(o);
    }

    /** A small JSON reader and writer (objects as LinkedHashMap, arrays as ArrayList). */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            space();
            if (i != s.length())
                throw error("trailing text");
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length())
                throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}'))
                    return m;
                do {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (peek(']'))
                    return l;
                do {
                    l.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"')
                return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String n = s.substring(start, i);
            if (n.isEmpty())
                throw error("unexpected '" + c + "'");
            if (n.contains(".") || n.contains("e") || n.contains("E"))
                return Double.valueOf(n);
            return Long.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length())
                    throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"')
                    return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c))
                throw error("expected '" + c + "'");
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first)
                        b.append(',');
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first)
                        b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\')
                        b.append('\\').append(c);
                    else if (c < 0x20)
                        b.append(String.format("\\u%04x", (int) c));
                    else
                        b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
