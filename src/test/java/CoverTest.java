import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * With the cover settings on (covers, embedded pictures, shown in the widget), the Cover widget shows a song's ID3
 * APIC picture, and for a song without one the image beside it in its folder; set as page background (top left), the page shows them.
 */
public class CoverTest {
	@Test
	public void coverWidgetShowsTheEmbeddedPictureOrTheImageBesideTheSong() throws Exception {
		AppSettings.showCover = AppSettings.readEmbeddedCover = true;
		AppSettings.coverMode = -1;
		Songs.start(2, 10, new Object[] {"music/a.mp3", withPicture(Phone.mp3("Song a", "Artist a", "Album a", 10), Phone.png(8)),
				"music/b.png", Phone.png(6)});
		assertCover("a", 8);
		assertCover("b", 6);
		AppSettings.coverMode = 0;
		assertCover("a", 8);
		assertCover("b", 6);
	}

	/** Plays song c; the Cover widget (coverMode -1) or else the page background shows a picture of the width within 3 s. */
	private static void assertCover(String c, int width) throws Exception {
		FileUtils list = Songs.midlet.getCurrentPlaylist();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).tags[1].startsWith(c))
				Songs.midlet.playIndex(i);
		Songs.waitPlaying(c);
		for (long end = System.currentTimeMillis() + 3000; width(AppSettings.coverMode < 0 ? Phone.widget("Cover").getImage()
				: Phone.field(Songs.midlet.getCurrentScreen(), "cover")) != width; Thread.sleep(50))
			org.junit.Assert.assertTrue(System.currentTimeMillis() < end);
	}

	private static int width(Object image) {
		return image == null ? 0 : ((javax.microedition.lcdui.Image) image).getWidth();
	}

	/** The MP3 with an ID3v2.3 APIC frame (PNG, front cover) added to its tag. */
	private static byte[] withPicture(byte[] mp3, byte[] png) throws Exception {
		int tag = 10 + ((mp3[8] & 127) << 7 | mp3[9] & 127), n = 13 + "image/png".length() + png.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mp3, 0, tag);
		out.write(new byte[] {'A', 'P', 'I', 'C', 0, 0, (byte) (n >> 8), (byte) n, 0, 0, 0});
		out.write("image/png".getBytes("ISO-8859-1"));
		out.write(new byte[] {0, 3, 0});
		out.write(png);
		out.write(mp3, tag, mp3.length - tag);
		byte[] b = out.toByteArray();
		int size = tag - 10 + 10 + n;
		b[8] = (byte) (size >> 7 & 127);
		b[9] = (byte) (size & 127);
		return b;
	}
}
