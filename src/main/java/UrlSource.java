import java.io.ByteArrayInputStream;

/**
 * A Reader over a percent-encoded string (how the lyric search answer carries each lyric): the
 * %XX bytes, '+' for a space, are read as UTF-8.
 */
public final class UrlSource extends ByteReader {

    public UrlSource(String s) {
        super(new ByteArrayInputStream(decode(s)), 3);
    }

    private static byte[] decode(String s) {
        byte[] b = new byte[s.length() * 3];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                b[n++] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                i += 2;
            } else if (c == '+') {
                b[n++] = ' ';
            } else if (c < 0x80) {
                b[n++] = (byte) c;
            } else if (c < 0x800) {
                b[n++] = (byte) (0xC0 | (c >> 6));
                b[n++] = (byte) (0x80 | (c & 0x3F));
            } else {
                b[n++] = (byte) (0xE0 | (c >> 12));
                b[n++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                b[n++] = (byte) (0x80 | (c & 0x3F));
            }
        }
        byte[] r = new byte[n];
        System.arraycopy(b, 0, r, 0, n);
        return r;
    }
}
