package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a .lang resource: UTF-8 text, one entry per line, so entry i is line i. A trailing carriage
 * return is dropped from each line.
 */
public final class ResourceLoader {

    public String[] load(String path) {
        try {
            InputStream in = path.getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                lines.addElement(line);
                start = end + 1;
            }
            String[] entries = new String[lines.size()];
            lines.copyInto(entries);
            return entries;
        } catch (Exception e) {
            System.out.println(path);
            e.printStackTrace();
            return null;
        }
    }
}
