/*
 * Starts with three songs on the card and lets the first-run scan run, then checks the saved
 * database, the reloaded library's tags and a cancelled rescan. The scan box and file must exist
 * before loadPlaylists, since the reload reads that file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first-run prompt's OK scans the card with a progress box into data/TTPod.db, which reloads; cancel stops a scan. */
public class LibraryScanTest {
	@Test
	public void okScansSavesAndReloadsCancelStops() throws Exception {
		Songs.start(3, 20, null);
		MessageBox box = MusicPlayerMidlet.messageBoxOf(Songs.midlet);
		assertEquals("SCAN", box.getName());
		assertTrue(box.getLines()[1].endsWith("3"));
		assertTrue(new java.io.File(Phone.card, "ttpod/data/TTPod.db").isFile());
		FileUtils old = Songs.midlet.getLibraryPlaylist();
		// Reloading must build a new library object, which assertNotSame checks against the one
		// kept before.
		Songs.midlet.loadPlaylists();
		FileUtils lib = Songs.midlet.getLibraryPlaylist();
		assertNotSame(old, lib);
		assertEquals(3, lib.size());
		for (int i = 0; i < 3; i++) {
			SongInfo s = lib.get(i);
			String c = s.tags[1].substring(0, 1);
			assertEquals("file:///c:/music/" + c + ".mp3", s.tags[0]);
			assertEquals("Song " + c + "|Artist " + c + "|Album " + c + "|128|19",
					s.tags[2] + '|' + s.tags[3] + '|' + s.tags[4] + '|' + s.bitRate + '|' + s.duration);
		}
		// Menus.items[9] starts a new scan; the right soft key at once cancels it, and the sleep
		// gives the scan time to stop before the checks.
		Songs.midlet.onCommand(new Event(Menus.items[9]));
		Screen.getInstance().keyPressed(-7);
		Thread.sleep(1000);
		assertEquals(null, Songs.midlet.getCurrentScreen().getDialog());
		assertTrue(Songs.midlet.getLibraryPlaylist().size() < 3);
	}
}
