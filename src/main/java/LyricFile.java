import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A lyric in LRC form: lines with one or more [mm:ss.xx] time tags, the [ar:] [ti:] [al:] [by:]
 * info and [offset:]. The lines are kept sorted by time.
 */
public final class LyricFile {

    private static final String[] INFO_TAGS = { "ar", "ti", "al", "by" };

    /** artist, title, album and maker, in the order of LyricCanvas's labels; null when missing */
    public String[] info = new String[4];
    private int[] times = new int[0];
    private String[] texts = new String[0];
    /** delay in ms added to every time; [offset:] in the file has the other sign (+ means sooner) */
    private int offset = 0;
    private int savedOffset = 0;
    private String path = null;

    /** Reads the whole stream (length is -1 from the callers) and closes it. */
    public final void load(InputStream in, int length) throws IOException {
        load(new LineReader(new ByteReader(in)));
    }

    public final void load(LineReader reader) {
        Vector lineTimes = new Vector();
        Vector lineTexts = new Vector();
        info = new String[4];
        offset = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            int p = 0;
            int first = lineTimes.size();
            int end;
            while (p < line.length() && line.charAt(p) == '[' && (end = line.indexOf(']', p)) > 0) {
                String tag = line.substring(p + 1, end);
                p = end + 1;
                int t = parseTime(tag);
                if (t >= 0) {
                    lineTimes.addElement(new Integer(t));
                    continue;
                }
                int colon = tag.indexOf(':');
                if (colon < 0) continue;
                String key = tag.substring(0, colon).trim().toLowerCase();
                String value = tag.substring(colon + 1).trim();
                if (key.equals("offset")) {
                    try {
                        offset = -Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
                    } catch (NumberFormatException e) {
                    }
                }
                for (int i = 0; i < INFO_TAGS.length; i++) {
                    if (key.equals(INFO_TAGS[i])) info[i] = value;
                }
            }
            String text = line.substring(p).trim();
            for (int i = first; i < lineTimes.size(); i++) lineTexts.addElement(text);
        }
        reader.close();
        // insertion sort; lines with the same time keep the file's order
        int n = lineTimes.size();
        times = new int[n];
        texts = new String[n];
        for (int i = 0; i < n; i++) {
            int t = ((Integer) lineTimes.elementAt(i)).intValue();
            int j = i;
            for (; j > 0 && times[j - 1] > t; j--) {
                times[j] = times[j - 1];
                texts[j] = texts[j - 1];
            }
            times[j] = t;
            texts[j] = (String) lineTexts.elementAt(i);
        }
        savedOffset = offset;
    }

    /** "mm:ss", "mm:ss.x", "mm:ss.xx" or "mm:ss.xxx" in ms, -1 for any other tag */
    private static int parseTime(String tag) {
        int colon = tag.indexOf(':');
        if (colon <= 0) return -1;
        int dot = tag.indexOf('.', colon);
        if (dot < 0) dot = tag.indexOf(':', colon + 1);
        try {
            int min = Integer.parseInt(tag.substring(0, colon).trim());
            int sec = Integer.parseInt(tag.substring(colon + 1, dot < 0 ? tag.length() : dot).trim());
            int ms = 0;
            if (dot >= 0) {
                String f = tag.substring(dot + 1).trim();
                ms = Integer.parseInt(f);
                for (int i = f.length(); i < 3; i++) ms *= 10;
                for (int i = f.length(); i > 3; i--) ms /= 10;
            }
            return min < 0 || sec < 0 || ms < 0 ? -1 : min * 60000 + sec * 1000 + ms;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Writes the lyric back to its path (UTF-16LE with its mark), with the current offset. */
    public final void save() throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < INFO_TAGS.length; i++) {
            if (info[i] != null) sb.append('[').append(INFO_TAGS[i]).append(':').append(info[i]).append("]\r\n");
        }
        sb.append("[offset:").append(-offset).append("]\r\n");
        for (int i = 0; i < times.length; i++) {
            int t = times[i];
            sb.append('[').append(Codec.two(t / 60000)).append(':').append(Codec.two(t / 1000 % 60)).append('.').append(Codec.two(t % 1000 / 10)).append(']').append(texts[i]).append("\r\n");
        }
        String s = sb.toString();
        FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        try {
            if (fc.exists()) fc.delete();
            fc.create();
            OutputStream out = fc.openOutputStream();
            out.write(0xFF);
            out.write(0xFE);
            out.write(ByteReader.toBytes(s, 0, s.length()));
            out.close();
        } finally {
            fc.close();
        }
        savedOffset = offset;
    }

    public final boolean isLoaded() {
        return times.length > 0;
    }

    public final int size() {
        return times.length;
    }

    public final String getLineText(int i) {
        return texts[i];
    }

    /** The last line shown at ms (its time plus the offset reached), -1 before the first. */
    public final int getLineIndex(int ms) {
        int lo = 0;
        int hi = times.length - 1;
        int found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            if (times[mid] + offset <= ms) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    /** When line i shows; past the last line, 5 s after it. */
    public final int getLineTime(int i) {
        return i < times.length ? times[i] + offset : times[times.length - 1] + offset + 5000;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void resetOffset() {
        offset = 0;
    }

    public final int getSavedOffset() {
        return savedOffset;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
