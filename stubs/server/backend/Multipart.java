// Part of the stand-in for the app's backend server, which can't be had (see README): the parser of the multipart and form bodies it is sent.
package backend;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Reads a multipart/form-data or an application/x-www-form-urlencoded body: text parts (UTF-8) and file parts. */
final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/.*;\\s*boundary=\"?([^\";]+)\"?"),
            NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\""), FILE = Pattern.compile("(?i);\\s*filename=\"");
    final Map<String, String> parts = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Multipart(String type, byte[] body) {
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (m.find()) {
            String s = new String(body, ISO_8859_1), d = "--" + m.group(1);
            for (int i = s.indexOf(d); i >= 0 && !s.startsWith("--", i + d.length()); ) {
                int h = s.indexOf("\r\n", i) + 2, e = s.indexOf("\r\n\r\n", h), next = e < 0 ? -1 : s.indexOf("\r\n" + d, e);
                if (h < 2 || next < 0) break;
                String head = s.substring(h, e);
                byte[] data = Arrays.copyOfRange(body, e + 4, next);
                Matcher n = NAME.matcher(head);
                if (n.find()) {
                    if (!FILE.matcher(head).find()) parts.put(n.group(1), new String(data, UTF_8));
                    else if (data.length > 0) files.put(n.group(1), data);
                }
                i = next + 2;
            }
        } else {
            for (String kv : new String(body, UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) parts.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
    }
}
