import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Reads the ID3v2 (2.2-2.4) and ID3v1 tags of an MP3 file and the first MPEG frame header.
 */
public final class TagReader {

	private static final String GENRES = "Blues|Classic Rock|Country|Dance|Disco|Funk|Grunge|Hip-Hop|Jazz|Metal|New Age|Oldies|Other|Pop|R&B|Rap|Reggae|Rock|Techno|Industrial|Alternative|Ska|Death Metal|Pranks|Soundtrack|Euro-Techno|Ambient|Trip-Hop|Vocal|Jazz+Funk|Fusion|Trance|Classical|Instrumental|Acid|House|Game|Sound Clip|Gospel|Noise|AlternRock|Bass|Soul|Punk|Space|Meditative|Instrumental Pop|Instrumental Rock|Ethnic|Gothic|Darkwave|Techno-Industrial|Electronic|Pop-Folk|Eurodance|Dream|Southern Rock|Comedy|Cult|Gangsta|Top 40|Christian Rap|Pop/Funk|Jungle|Native American|Cabaret|New Wave|Psychadelic|Rave|Showtunes|Trailer|Lo-Fi|Tribal|Acid Punk|Acid Jazz|Polka|Retro|Musical|Rock & Roll|Hard Rock|";

	/** kbps by [MPEG-1 ? 0 : 1][layer - 1][index] */
	private static final short[][][] BIT_RATES = {
		{ { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } },
		{ { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };

	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	/**
	 * Fills the song's title, artist, album and genre (tags[2..5]) from the file tags[0], and its
	 * bit rate, sample rate and channel mode from the first MPEG frame of an MP3 file.
	 *
	 * @param preferV1  ID3v1 values replace ID3v2 ones; otherwise they only fill what ID3v2 left empty
	 * @param readCover also read the embedded picture (APIC) into cover and tagData
	 * @return whether the file had an ID3 tag
	 */
	public static boolean read(SongInfo song, boolean preferV1, boolean readCover) {
		boolean found = false;
		FileConnection fc = null;
		InputStream in = null;
		try {
			fc = (FileConnection) Connector.open(song.tags[0], Connector.READ);
			long size = fc.fileSize();
			in = fc.openInputStream();
			DataInputStream data = new DataInputStream(in);
			byte[] head = new byte[10];
			data.readFully(head);
			String[] v2 = new String[6];
			int tagLen = 0;
			if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
				byte[] body = new byte[syncSafe(head, 6)];
				data.readFully(body);
				tagLen = 10 + body.length;
				readV2(song, v2, head[3], head[5], body, readCover);
				found = true;
			}
			// the first audio bytes (holding the ID3v1 tag too in a small file)
			byte[] buf = new byte[(int) Math.min(4096, size - tagLen)];
			if (tagLen == 0) {
				System.arraycopy(head, 0, buf, 0, 10);
				data.readFully(buf, 10, buf.length - 10);
			} else {
				data.readFully(buf);
			}
			if (song.tags[0].toLowerCase().endsWith(".mp3")) {
				readFrameHeader(song, buf);
			}
			String[] v1 = new String[6];
			byte[] tail = new byte[128];
			long pos = tagLen + buf.length;
			if (size - 128 >= pos) {
				for (long skip = size - 128 - pos; skip > 0;) {
					long n = in.skip(skip);
					if (n <= 0) {
						break;
					}
					skip -= n;
				}
				data.readFully(tail);
			} else if (size - 128 >= tagLen) {
				System.arraycopy(buf, (int) (size - 128 - tagLen), tail, 0, 128);
			}
			if (tail[0] == 'T' && tail[1] == 'A' && tail[2] == 'G') {
				v1[2] = latin(tail, 3, 30);
				v1[3] = latin(tail, 33, 30);
				v1[4] = latin(tail, 63, 30);
				v1[5] = genre(tail[127] & 0xFF);
				found = true;
			}
			for (int i = 2; i < 6; i++) {
				String first = preferV1 ? v1[i] : v2[i], second = preferV1 ? v2[i] : v1[i];
				song.tags[i] = first != null && first.length() > 0 ? first : second;
			}
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				fc.close();
			} catch (Exception e) {
			}
		}
		return found;
	}

	private static int syncSafe(byte[] b, int i) {
		return (b[i] & 0x7F) << 21 | (b[i + 1] & 0x7F) << 14 | (b[i + 2] & 0x7F) << 7 | b[i + 3] & 0x7F;
	}

	private static int int32(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
	}

	/** Drops the 0x00 stuffed after each 0xFF (unsynchronisation). */
	private static byte[] resync(byte[] b, int start, int end) {
		byte[] out = new byte[end - start];
		int n = 0;
		for (int i = start; i < end; i++) {
			out[n++] = b[i];
			if (b[i] == (byte) 0xFF && i + 1 < end && b[i + 1] == 0) {
				i++;
			}
		}
		byte[] r = new byte[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}

	private static void readV2(SongInfo song, String[] v2, int version, int flags, byte[] body, boolean readCover) {
		if ((flags & 0x80) != 0 && version < 4) {
			body = resync(body, 0, body.length);
		}
		int i = 0;
		if ((flags & 0x40) != 0) {
			i = version == 4 ? syncSafe(body, 0) : int32(body, 0) + 4;
		}
		int idLen = version == 2 ? 3 : 4, headLen = version == 2 ? 6 : 10;
		while (i + headLen <= body.length && body[i] != 0) {
			String id = new String(body, i, idLen);
			int size = version == 2 ? (body[i + 3] & 0xFF) << 16 | (body[i + 4] & 0xFF) << 8 | body[i + 5] & 0xFF
				: version == 4 ? syncSafe(body, i + 4) : int32(body, i + 4);
			int frameFlags = version == 2 ? 0 : (body[i + 8] & 0xFF) << 8 | body[i + 9] & 0xFF;
			int start = i + headLen, end = start + size;
			i = end;
			if (size <= 0 || end > body.length) {
				break;
			}
			// compressed or encrypted frames are skipped
			if ((frameFlags & (version == 4 ? 0x000C : 0x00C0)) != 0) {
				continue;
			}
			byte[] frame = body;
			if (version == 4) {
				if ((frameFlags & 0x0001) != 0) {
					start += 4;
				}
				if ((frameFlags & 0x0002) != 0) {
					frame = resync(body, start, end);
					end = frame.length;
					start = 0;
				}
			}
			int field = "TIT2TPE1TALBTCONTT2 TP1 TAL TCO ".indexOf(id.length() == 3 ? id + ' ' : id);
			if (field >= 0 && field % 4 == 0) {
				String value = text(frame, start + 1, end, frame[start]);
				v2[2 + field / 4 % 4] = field / 4 % 4 == 3 ? genreName(value) : value;
			} else if (readCover && song.cover == null && (id.equals("APIC") || id.equals("PIC"))) {
				int enc = frame[start], p = start + 1;
				if (id.equals("PIC")) {
					p += 3;
				} else {
					while (frame[p++] != 0) {
					}
				}
				p = skipText(frame, p + 1, end, enc);
				try {
					song.cover = Image.createImage(frame, p, end - p);
					song.tagData = new byte[end - p];
					System.arraycopy(frame, p, song.tagData, 0, end - p);
				} catch (Exception e) {
				}
			}
		}
	}

	/** Position after a text ended by its terminator (two zero bytes for UTF-16). */
	private static int skipText(byte[] b, int p, int end, int enc) {
		boolean wide = enc == 1 || enc == 2;
		while (p < end && (b[p] != 0 || wide && (p + 1 >= end || b[p + 1] != 0))) {
			p += wide ? 2 : 1;
		}
		return p + (wide ? 2 : 1);
	}

	/** Text of an ID3v2 frame, up to the first terminator (the first of several values). */
	private static String text(byte[] b, int start, int end, int enc) {
		try {
			int stop = Math.min(end, skipText(b, start, end, enc) - (enc == 1 || enc == 2 ? 2 : 1));
			if (enc == 0) {
				return latin(b, start, stop - start);
			}
			if (enc == 3) {
				return new String(b, start, stop - start, "UTF-8").trim();
			}
			boolean little = enc == 1 && stop - start >= 2 && b[start] == (byte) 0xFF && b[start + 1] == (byte) 0xFE;
			if (enc == 1 && stop - start >= 2 && (b[start] & 0xFE) == 0xFE && (b[start + 1] & 0xFE) == 0xFE) {
				start += 2;
			}
			StringBuffer s = new StringBuffer();
			for (int i = start; i + 1 < stop; i += 2) {
				s.append(little ? (char) ((b[i + 1] & 0xFF) << 8 | b[i] & 0xFF) : (char) ((b[i] & 0xFF) << 8 | b[i + 1] & 0xFF));
			}
			return s.toString().trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** ISO-8859-1 bytes up to a zero, trimmed, then repaired by Codec.fixEncoding. */
	private static String latin(byte[] b, int start, int len) {
		StringBuffer s = new StringBuffer();
		for (int i = start; i < start + len && b[i] != 0; i++) {
			s.append((char) (b[i] & 0xFF));
		}
		return Codec.fixEncoding(s.toString().trim());
	}

	private static String genre(int n) {
		int p = 0;
		while (n-- > 0 && p >= 0) {
			p = GENRES.indexOf('|', p) + 1;
			if (p == 0) {
				return null;
			}
		}
		return GENRES.substring(p, GENRES.indexOf('|', p));
	}

	/** TCON values "(17)", "(17)Rock" or "17" name ID3v1 genres by number. */
	private static String genreName(String value) {
		if (value != null) {
			try {
				if (value.startsWith("(") && value.indexOf(')') > 1) {
					String rest = value.substring(value.indexOf(')') + 1);
					return rest.length() > 0 ? rest : genre(Integer.parseInt(value.substring(1, value.indexOf(')'))));
				}
				return genre(Integer.parseInt(value));
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * Finds the first MPEG audio frame header in buf: bit rate in kbps (0 for a Xing or
	 * VBRI variable-rate header), sample rate, channel mode; bit rate -1 when none is found.
	 */
	private static void readFrameHeader(SongInfo song, byte[] buf) {
		song.bitRate = -1;
		for (int i = 0; i + 4 <= buf.length; i++) {
			int h = int32(buf, i);
			int version = h >> 19 & 3, layer = 4 - (h >> 17 & 3), rate = h >> 12 & 15, freq = h >> 10 & 3;
			if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 4 || rate == 0 || rate == 15 || freq == 3) {
				continue;
			}
			song.bitRate = BIT_RATES[version == 3 ? 0 : 1][layer - 1][rate];
			song.sampleRate = SAMPLE_RATES[freq] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			song.channelMode = h >> 6 & 3;
			int side = version == 3 ? (song.channelMode == 3 ? 17 : 32) : (song.channelMode == 3 ? 9 : 17);
			if (match(buf, i + 4 + side, "Xing") || match(buf, i + 36, "VBRI")) {
				song.bitRate = 0;
			}
			return;
		}
	}

	private static boolean match(byte[] b, int i, String s) {
		return i + 4 <= b.length && new String(b, i, 4).equals(s);
	}
}
