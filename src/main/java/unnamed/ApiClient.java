/*
 * Sends HTTP requests to one server base URL and returns the answer body as text. request writes
 * any JSON body, reads the answer and turns a non-2xx code into an HttpStatusException carrying
 * that code. getManga builds on request and parses the text as a JSON object. The bearer header is
 * sent only for a non-empty token, so a client made with "" can call the login endpoint.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/** HTTP client of a Kotodex server. */
public final class ApiClient {
    private final String server;
    private final String token;

    public ApiClient(String server, String token) {
        this.server = server;
        this.token = token;
    }

    /**
     * Any status outside 200–299 throws, including a 3xx that reaches this point; finally
     * disconnects whether the call returned or threw.
     */
    public String request(String method, String path, String body) throws IOException, HttpStatusException {
        HttpURLConnection connection = (HttpURLConnection) new URL(absoluteUrl(path)).openConnection();
        try {
            connection.setRequestMethod(method);
            if (!token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // At 400 and above the body is on the error stream, and getInputStream would throw
            // there, so the server's error text reaches the exception message instead.
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code / 100 != 2) throw new HttpStatusException(code, "Kotodex server answered " + code + ": " + text);
            return text;
        } finally {
            connection.disconnect();
        }
    }

    public JSONObject getManga(String id) throws IOException, HttpStatusException {
        // The id is form-encoded, so a '/' in it stays inside one path segment and a space becomes
        // '+'.
        String text = request("GET", "/api/v1/manga/" + URLEncoder.encode(id, "UTF-8"), null);
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("Unreadable answer: " + e.getMessage(), e);
        }
    }

    /** An absolute URL stays as it is; a path gets the server in front. */
    public String absoluteUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return server + path;
    }

    private static String read(InputStream in) {
        if (in == null) return "";
        try (Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return text.hasNext() ? text.next() : "";
        }
    }
}
