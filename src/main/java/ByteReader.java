import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A Reader over an InputStream. A byte order mark at the start chooses UTF-8 or UTF-16; without one
 * the encoding given to the constructor is used: 0 the platform encoding, 1 UTF-16LE, 2 UTF-16BE, 3 UTF-8.
 */
public class ByteReader extends Reader {

    private InputStream in;
    private int encoding;
    private boolean started = false;
    private final byte[] buf = new byte[1024];
    private int pos = 0;
    private int lim = 0;
    /** the low surrogate of a 4-byte UTF-8 character, -1 if none */
    private int pending = -1;
    /** platform encoding: the rest of the stream, decoded at once */
    private String text = null;

    public ByteReader(InputStream in) {
        this(in, 0);
    }

    public ByteReader(InputStream in, int encoding) {
        this.in = in;
        this.encoding = encoding;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        if (!started) start();
        int n = 0;
        // Stops early once the bytes at hand are used up, so a network stream is not waited on.
        while (n < len && (n == 0 || pos < lim || pending >= 0 || text != null)) {
            int c = readChar();
            if (c < 0) break;
            cbuf[off + n++] = (char) c;
        }
        return n == 0 && len > 0 ? -1 : n;
    }

    public void close() throws IOException {
        in.close();
    }

    /** UTF-16LE bytes of s.substring(off, off + len), the form the program writes its text files in. */
    public static byte[] toBytes(String s, int off, int len) {
        byte[] b = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            char c = s.charAt(off + i);
            b[i * 2] = (byte) c;
            b[i * 2 + 1] = (byte) (c >> 8);
        }
        return b;
    }

    private void start() throws IOException {
        started = true;
        int r;
        while (lim < 3 && (r = in.read(buf, lim, buf.length - lim)) > 0) lim += r;
        if (lim >= 3 && (buf[0] & 0xFF) == 0xEF && (buf[1] & 0xFF) == 0xBB && (buf[2] & 0xFF) == 0xBF) {
            pos = 3;
            encoding = 3;
        } else if (lim >= 2 && (buf[0] & 0xFF) == 0xFF && (buf[1] & 0xFF) == 0xFE) {
            pos = 2;
            encoding = 1;
        } else if (lim >= 2 && (buf[0] & 0xFF) == 0xFE && (buf[1] & 0xFF) == 0xFF) {
            pos = 2;
            encoding = 2;
        }
        if (encoding == 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(buf, pos, lim - pos);
            while ((r = in.read(buf)) > 0) out.write(buf, 0, r);
            text = new String(out.toByteArray());
            pos = 0;
        }
    }

    private int nextByte() throws IOException {
        if (pos >= lim) {
            pos = 0;
            lim = in.read(buf, 0, buf.length);
            if (lim <= 0) {
                lim = 0;
                return -1;
            }
        }
        return buf[pos++] & 0xFF;
    }

    private int readChar() throws IOException {
        if (text != null) return pos < text.length() ? text.charAt(pos++) : -1;
        if (pending >= 0) {
            int c = pending;
            pending = -1;
            return c;
        }
        int b = nextByte();
        if (b < 0) return -1;
        if (encoding != 3) {
            int b2 = nextByte();
            if (b2 < 0) return -1;
            return encoding == 1 ? (b2 << 8) | b : (b << 8) | b2;
        }
        if (b < 0x80) return b;
        if (b < 0xE0) return ((b & 0x1F) << 6) | (nextByte() & 0x3F);
        if (b < 0xF0) return ((b & 0x0F) << 12) | ((nextByte() & 0x3F) << 6) | (nextByte() & 0x3F);
        int cp = (((b & 0x07) << 18) | ((nextByte() & 0x3F) << 12) | ((nextByte() & 0x3F) << 6) | (nextByte() & 0x3F)) - 0x10000;
        pending = 0xDC00 | (cp & 0x3FF);
        return 0xD800 | (cp >> 10);
    }
}
