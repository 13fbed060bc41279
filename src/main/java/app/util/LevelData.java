package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The key=value lines of a UTF-8 text resource; lines without '=' are skipped. The value is the
 * rest of the line as it stands. A missing or unreadable resource is thrown as a RuntimeException.
 */
public class LevelData {

    private Hashtable values = new Hashtable();

    public LevelData(String resource) {
        String text;
        try {
            text = new String(readAll(resource), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + resource + ": " + e);
        }
        int start = 0;
        while (start < text.length()) {
            // Lines end at '\n' only, so in a file with "\r\n" endings each value keeps a trailing
            // '\r'.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            // The first '=' splits the line, so a value may contain '='. "a=b=c" gives key "a",
            // value "b=c". Keys are not trimmed.
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // A key that appears again replaces the earlier value.
            values.put(line.substring(0, eq), line.substring(eq + 1));
        }
    }

    /**
     * Returns the value of key, or null when the resource has no such key.
     */
    public String get(String key) {
        return (String) values.get(key);
    }

    private static byte[] readAll(String resource) throws IOException {
        InputStream in = LevelData.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("no resource " + resource);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
