/*
 * Browses into the music folder and opens a hand-written playlist.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Opening an .m3u written by hand makes its songs the current list. */
public class OpenM3uTest {
	@Test
	public void m3uBecomesCurrentList() throws Exception {
		ListPageTest.browse(new Object[] {"music/a.mp3", Phone.mp3("A", "X", "Y", 2), "music/b.mp3", Phone.mp3("B", "X", "Y", 2),
				"music/mine.m3u", "#EXTM3U\nb.mp3\nfile:///c:/music/a.mp3\n"}, new String[] {"c:/", "music/", "mine.m3u"});
		FileUtils list = MusicPlayerMidlet.getInstance().getCurrentPlaylist();
		assertEquals("file:///c:/music/mine.m3u", list.getPath());
		// The header line gives no entry; the relative and the full entry each become a file URL,
		// kept in file order.
		assertEquals(2, list.size());
		assertEquals("file:///c:/music/b.mp3", list.get(0).tags[0]);
		assertEquals("file:///c:/music/a.mp3", list.get(1).tags[0]);
	}
}
