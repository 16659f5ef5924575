import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Browsing the card's folders on the List page and opening an MP3 plays it on the Main page with its bit rate; a
 * PCM WAV file opened then plays with no bit rate shown. With the option to rename wide-character paths on, an MP3
 * in a folder named in Chinese plays under a plain folder name and keeps its own file name, and gets its names
 * back when stopped.
 */
public class OpenMp3Test {
	@Test
	public void openedMp3PlaysOnMainPage() throws Exception {
		ListPageTest.browse(new Object[] {"music/a.mp3", Phone.mp3("A", "X", "Y", 2), "music/b.mp3", Phone.mp3("B", "X", "Y", 2), "music/c.wav", wav(),
				"音乐/d.mp3", Phone.mp3("D", "X", "Y", 20)}, new String[] {"c:/", "music/", "b.mp3"});
		final MusicPlayerMidlet m = MusicPlayerMidlet.getInstance();
		Songs.waitState(Player.STARTED);
		assertEquals("Main", m.getCurrentScreen().getName());
		assertEquals("file:///c:/music/b.mp3", m.getCurrentSong().tags[0]);
		Phone.waitText("BitRate", "128");
		Phone.press(-4);
		ListPageTest.open("c.wav");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return m.getCurrentSong() != null && m.getCurrentSong().tags[0].endsWith("c.wav") && m.getPlayerState() == Player.STARTED;
			}
		}, 5000);
		assertEquals(null, Phone.text("BitRate"));
		AppSettings.compatMode = true;
		new FileHandler("file:///c:/音乐/d.mp3");
		Songs.waitState(Player.STARTED);
		String playing = ((String[]) Phone.field(m, "renameInfo"))[1];
		assertTrue(playing, playing.endsWith("/d.mp3") && playing.indexOf("音乐") < 0);
		assertTrue(new File(Phone.card, playing.substring("file:///c:/".length())).exists());
		Phone.press('2');
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return new File(Phone.card, "音乐/d.mp3").exists();
			}
		}, 5000);
	}

	/** One second of 44.1 kHz 16-bit stereo PCM whose samples hold the bytes ff e5 (an MPEG frame sync to a byte scanner). */
	private static byte[] wav() {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 176400).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 176400).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
				.putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(176400);
		while (b.hasRemaining())
			b.putInt(0x1090e5ff);
		return b.array();
	}
}
