import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Text helpers: URL encoding, tag text repair, time and date formats, line wrapping.
 */
public final class Codec {

	/**
	 * Stands in for the program's hidden strings: a neutral token made from the codes (a valid
	 * host-name label), never the text they hide.
	 */
	public static String decode(int[] codes) {
		int h = 0;
		for (int i = 0; i < codes.length; i++) {
			h = 31 * h + codes[i];
		}
		return "x" + Integer.toHexString(h);
	}

	/**
	 * URL-encodes the UTF-8 bytes of a query value: letters, digits and "-_.~" stay, all else
	 * becomes %XX.
	 */
	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (Exception e) {
			b = s.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0) {
				out.append((char) c);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return out.toString();
	}

	/**
	 * Repairs text whose bytes were taken one per char (ISO-8859-1): they are decoded again as
	 * UTF-8 when they form valid UTF-8, else as GBK (the usual encoding of Chinese tags) when they
	 * form valid GBK pairs. Other text, text with no byte above 0x7F, or with chars above 0xFF, is
	 * returned as it is.
	 */
	public static String fixEncoding(String s) {
		byte[] b = new byte[s.length()];
		boolean high = false;
		for (int i = 0; i < b.length; i++) {
			char c = s.charAt(i);
			if (c > 0xFF) {
				return s;
			}
			high |= c > 0x7F;
			b[i] = (byte) c;
		}
		if (!high) {
			return s;
		}
		try {
			return isUtf8(b) ? new String(b, "UTF-8") : isGbk(b) ? new String(b, "GBK") : s;
		} catch (Exception e) {
			return s;
		}
	}

	private static boolean isGbk(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			if (c > 0x7F && (c == 0x80 || c == 0xFF || ++i >= b.length || (b[i] & 0xFF) < 0x40 || b[i] == 0x7F || b[i] == (byte) 0xFF)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isUtf8(byte[] b) {
		for (int i = 0; i < b.length;) {
			int c = b[i++] & 0xFF, n = c < 0x80 ? 0 : (c & 0xE0) == 0xC0 ? 1 : (c & 0xF0) == 0xE0 ? 2 : (c & 0xF8) == 0xF0 ? 3 : -1;
			if (n < 0 || i + n > b.length) {
				return false;
			}
			while (n-- > 0) {
				if ((b[i++] & 0xC0) != 0x80) {
					return false;
				}
			}
		}
		return true;
	}

	/** Seconds as "mm:ss", e.g. 95 gives "01:35"; below 0 counts as 0. */
	public static String formatTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return two(seconds / 60) + ':' + two(seconds % 60);
	}

	/**
	 * The hour and minute of a time in milliseconds (a Date value, local time zone) as "HH:mm",
	 * or "h:mm" on a 12-hour clock.
	 */
	public static String formatClock(int millis, boolean h24) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(millis));
		return clock(c, h24);
	}

	/** The current time as formatClock shows it. */
	public static String currentTime(boolean h24) {
		return clock(Calendar.getInstance(), h24);
	}

	private static String clock(Calendar c, boolean h24) {
		int h = c.get(Calendar.HOUR_OF_DAY);
		return (h24 ? two(h) : String.valueOf((h + 11) % 12 + 1)) + ':' + two(c.get(Calendar.MINUTE));
	}

	/** Today as "yyyy/MM/dd" with the separator given, or "MM/dd" without the year. */
	public static String currentDate(String separator, boolean withYear) {
		Calendar c = Calendar.getInstance();
		String date = two(c.get(Calendar.MONTH) + 1) + separator + two(c.get(Calendar.DAY_OF_MONTH));
		return withYear ? c.get(Calendar.YEAR) + separator + date : date;
	}

	static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * Breaks text into lines no wider than width: at each '\n', and else after the last space that
	 * fits, or between any two chars (Chinese text has no spaces).
	 */
	public static String[] wrapLines(String text, Font font, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (start <= text.length()) {
			int nl = text.indexOf('\n', start);
			if (nl < 0) {
				nl = text.length();
			}
			do {
				int end = start + 1;
				while (end < nl && font.stringWidth(text.substring(start, end + 1)) <= width) {
					end++;
				}
				if (end < nl) {
					int space = text.lastIndexOf(' ', end);
					if (space > start) {
						end = space + 1;
					}
				}
				end = Math.min(end, nl);
				lines.addElement(text.substring(start, end).trim());
				start = end;
			} while (start < nl);
			start = nl + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
