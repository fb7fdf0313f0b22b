/*
 * Static helpers: a JSON array as a list of strings, and a 64-bit id hashed from a string.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class JsonSupport {
    public static List<String> stringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    /** A stable 64-bit id: FNV-1a over the UTF-8 bytes. */
    public static long hashId(String value) {
        long hash = 0xcbf29ce484222325L;
        // Each byte is masked to 0–255 before the xor, so sign extension of negative bytes can't
        // touch the upper bits; the multiply wraps mod 2^64.
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        return hash;
    }
}
