// Stand-in for an Xtream Codes panel (an IPTV provider's server, which cannot be had here): it
// answers get.php, the playlist download the app's Xtream form and refresh call.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Xtream Codes panel on 127.0.0.1. The accounts file has one account a line,
 * {@code username password playlist-file} (the playlist path relative to the accounts file; blank
 * lines and lines starting with # are skipped); it is read again on every request.
 * <p>
 * {@code GET /get.php?username=U&password=P&type=m3u_plus&output=ts} answers the M3U of account U
 * when P is its password; {@code type=m3u} gives the same list with the #EXTINF attributes left
 * out. An unknown user or a wrong password is refused with 401, a missing or other type with 400.
 * <p>
 * Start by hand: {@code java -cp <build>/classes standin.XtreamPanel PORT ACCOUNTS_FILE}.
 */
public class XtreamPanel {

    private final HttpServer server;
    private final File accounts;

    private XtreamPanel(HttpServer server, File accounts) {
        this.server = server;
        this.accounts = accounts;
    }

    /** Serves the accounts in the file on 127.0.0.1:port (0 picks a free port). */
    public static XtreamPanel start(int port, File accounts) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final XtreamPanel panel = new XtreamPanel(server, accounts);
        server.createContext("/get.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                panel.getPhp(exchange);
            }
        });
        server.start();
        return panel;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void getPhp(HttpExchange exchange) throws IOException {
        try {
            if (!"/get.php".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "Not found");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] account = account(query.get("username"));
            if (account == null || !account[1].equals(query.get("password"))) {
                send(exchange, 401, "Invalid username or password");
                return;
            }
            String type = query.get("type");
            if (!"m3u_plus".equals(type) && !"m3u".equals(type)) {
                send(exchange, 400, "Unknown type");
                return;
            }
            File playlist = new File(accounts.getAbsoluteFile().getParentFile(), account[2]);
            String m3u = new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8);
            // The output parameter is never read, so the playlist comes back exactly as stored
            // whatever output asks for. A real Xtream panel uses output (ts or m3u8) to choose the
            // extension of the stream URLs it writes into the list.
            send(exchange, 200, "m3u".equals(type) ? plain(m3u) : m3u);
        } catch (IOException | RuntimeException ex) {
            send(exchange, 500, String.valueOf(ex));
        }
    }

    /** The account line {username, password, playlist} for this user, or null. */
    private String[] account(String username) throws IOException {
        if (username == null) {
            return null;
        }
        List<String> lines = Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            String[] parts = t.split("\\s+", 3);
            if (parts.length == 3 && parts[0].equals(username)) {
                return parts;
            }
        }
        return null;
    }

    /** "#EXTINF:-1 tvg-id=".." group-title="..",Name" becomes "#EXTINF:-1,Name". */
    private static String plain(String m3u) {
        StringBuilder sb = new StringBuilder();
        for (String line : m3u.split("\r\n|\r|\n")) {
            if (line.startsWith("#EXTINF:")) {
                String rest = line.substring(8);
                int duration = 0;
                while (duration < rest.length() && rest.charAt(duration) != ' ' && rest.charAt(duration) != ',') {
                    duration++;
                }
                line = "#EXTINF:" + rest.substring(0, duration) + "," + name(rest);
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /** The text after the first comma outside quotes. */
    private static String name(String extinf) {
        boolean quoted = false;
        for (int i = 0; i < extinf.length(); i++) {
            char c = extinf.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return extinf.substring(i + 1);
            }
        }
        return "";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return out;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200
                ? "audio/x-mpegurl; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java standin.XtreamPanel PORT ACCOUNTS_FILE");
            System.exit(2);
        }
        XtreamPanel panel = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Xtream panel on http://127.0.0.1:" + panel.port() + "/get.php");
    }
}
