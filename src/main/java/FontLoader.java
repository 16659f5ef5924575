import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the optional font files from the card: myfont.bin, then the uc2gb.map code table it
 * needs. The host draws with its own fonts, so only the font's bytes are kept.
 */
public final class FontLoader {
	static byte[] font;

	/**
	 * Reads length bytes. Returns 0 after the font, which asks for the code table next, and 1
	 * after the table.
	 */
	public static int load(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		int n = 0, r;
		while (n < length && (r = in.read(data, n, length - n)) > 0)
			n += r;
		if (font == null) {
			font = data;
			return 0;
		}
		return 1;
	}
}
