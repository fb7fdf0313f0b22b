// Stand-in for the Kotodex server: its API over stubs/server/library.json, on a loopback port.
package kotodex;

import static unnamed.JsonSupport.stringList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KotodexServer {
    public final HttpServer http;
    public final JSONObject library;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    public KotodexServer(int port) throws IOException, JSONException {
        library = new JSONObject(Files.readString(Path.of("stubs/server/library.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        KotodexServer server = new KotodexServer(Integer.parseInt(args[0]));
        System.out.println("Kotodex server stand-in on " + server.url() + ", users " + server.library.getJSONArray("users"));
    }

    /** 401 for a SecurityException, 404 for a NoSuchElementException, 400 for another failure. */
    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String text;
        try {
            text = answer(exchange);
        } catch (Exception e) {
            code = e instanceof SecurityException ? 401 : e instanceof NoSuchElementException ? 404 : 400;
            text = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/v1/login")) {
            JSONObject login = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject user : objects(library.getJSONArray("users"))) {
                if (user.getString("username").equals(login.optString("username")) && user.getString("password").equals(login.optString("password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, user);
                    return new JSONObject().put("token", token).toString();
                }
            }
            throw new SecurityException("Wrong username or password");
        }
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject user = sessions.get(authorization.substring(authorization.indexOf(' ') + 1));
        if (user == null || !authorization.startsWith("Bearer ")) throw new SecurityException("Sign in first");
        List<JSONObject> manga = objects(library.getJSONArray("manga"));
        if (path.equals("/api/v1/tags")) {
            TreeSet<String> tags = new TreeSet<>();
            for (JSONObject m : manga) tags.addAll(stringList(m.getJSONArray("tags")));
            return new JSONArray(tags).toString();
        }
        if (path.equals("/api/v1/manga")) return list(manga, exchange.getRequestURI().getRawQuery(), user).toString();
        for (JSONObject m : manga) {
            if (path.equals("/api/v1/manga/" + m.getString("id"))) return m.toString();
            for (JSONObject chapter : objects(m.getJSONArray("chapterList"))) {
                if (path.equals("/api/v1/chapters/" + chapter.getString("id") + "/pages")
                        || path.equals("/api/v1/chapters/reader:" + chapter.optLong("readerId", -1) + "/pages")) {
                    return chapter.getJSONArray("pages").toString();
                }
            }
        }
        throw new NoSuchElementException(path.startsWith("/api/v1/manga/") ? "No such manga" : "Nothing at " + path);
    }

    /** The manga that match the query string, sorted, a page of 20 from the offset. */
    private static JSONArray list(List<JSONObject> manga, String query, JSONObject user) throws Exception {
        int offset = 0;
        String sort = "updated", search = "";
        List<String> tags = new ArrayList<>();
        boolean followedOnly = false;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String name = parameter.split("=")[0], value = URLDecoder.decode(parameter.substring(name.length() + 1), "UTF-8");
            switch (name) {
                case "offset" -> offset = Integer.parseInt(value);
                case "sort" -> sort = value;
                case "query" -> search = value.toLowerCase(Locale.ROOT);
                case "tag" -> tags.add(value);
                case "followed" -> followedOnly = value.equals("1");
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : manga) {
            String titles = (m.getString("title") + "\n" + String.join("\n", stringList(m.getJSONArray("altTitles")))).toLowerCase(Locale.ROOT);
            if (titles.contains(search) && stringList(m.getJSONArray("tags")).containsAll(tags)
                    && (!followedOnly || stringList(user.getJSONArray("followed")).contains(m.getString("id")))) found.add(m);
        }
        found.sort(switch (sort) {
            case "title" -> Comparator.comparing(m -> m.optString("title").toLowerCase(Locale.ROOT));
            case "added" -> Comparator.comparing((JSONObject m) -> m.optString("createdAt")).reversed();
            default -> Comparator.comparing((JSONObject m) -> m.optString("updatedAt")).reversed();
        });
        return new JSONArray(found.subList(Math.min(offset, found.size()), Math.min(offset + 20, found.size())));
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }
}
