package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a .lang resource: UTF-8 text, one entry per line, so entry i is line i. A trailing carriage
 * return is dropped from each line.
 */
public final class ResourceLoader {

    /** The parts of a text between separators; a separator at its end adds no empty part. */
    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(separator, start);
            if (end == -1) {
                end = text.length();
            }
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The whole of a stream as UTF-8 text; the stream is closed. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    public String[] load(String path) {
        try {
            String[] entries = split(readText(getClass().getResourceAsStream(path)), '\n');
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].endsWith("\r")) {
                    entries[i] = entries[i].substring(0, entries[i].length() - 1);
                }
            }
            return entries;
        } catch (Exception e) {
            System.out.println(path);
            e.printStackTrace();
            return null;
        }
    }
}
