// Part of the stand-in for the app's backend server, which can't be had (see README): the JSON writer of its replies.
package backend;

import java.util.Collection;
import java.util.Map;

/** A small JSON writer: maps, lists and strings (every other value is written as its text). Output is ASCII only. */
final class Json {

    static String of(Object o) {
        StringBuilder b = new StringBuilder();
        put(b, o);
        return b.toString();
    }

    private static void put(StringBuilder b, Object o) {
        String sep = "";
        if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                put(b, String.valueOf(e.getKey()));
                b.append(':');
                put(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            for (Object e : (Collection<?>) o) {
                b.append(sep);
                put(b, e);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
