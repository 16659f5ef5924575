import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The List page after a scan: it shows the library's songs, * and # page, fire plays a song and marks it; fired
 * again while a song of another list is paused, it plays the chosen song of the library.
 */
public class ListPageTest {
	@Test
	public void showsLibraryPagesAndFirePlaysAndMarksSong() throws Exception {
		Songs.start(26, 10, new Object[] {"music/mine.m3u", "a.mp3\n"});
		Phone.press(-4);
		assertEquals("List", Songs.midlet.getCurrentScreen().getName());
		Vector rows = (Vector) Phone.field(list(), "labels");
		for (char c = 'a'; c <= 'z'; c++)
			assertTrue(rows.contains("Song " + c));
		int page = list().getHeight() / (list().getFont().getHeight() + 2);
		Phone.press('#');
		assertEquals(page, selected());
		Phone.press('*');
		assertEquals(0, selected());
		open("Song g");
		Songs.waitPlaying("g");
		assertEquals(Songs.midlet.getCurrentPlaylist().getIndex(), ((Integer) Phone.field(list(), "playIndex")).intValue());
		assertEquals(Player.STARTED, ((Integer) Phone.field(list(), "playState")).intValue());
		new FileHandler("file:///c:/music/mine.m3u");
		Songs.waitPlaying("a");
		Phone.press(-5);
		Songs.waitState(Player.PREFETCHED);
		Phone.press(-4);
		open(LanguageStrings.labels[210]);
		open(LanguageStrings.labels[59]);
		open("Song g");
		Songs.waitPlaying("g");
	}

	static ListView list() {
		return (ListView) Phone.widget("PlayList");
	}

	static int selected() throws Exception {
		return ((Integer) Phone.field(list(), "selected")).intValue();
	}

	/** Moves down to the row shown as <var>name</var> and fires on it, as a user does. */
	static void open(String name) throws Exception {
		for (int i = 0; i < 100 && !name.equals(((Vector) Phone.field(list(), "labels")).elementAt(selected())); i++)
			Phone.press(-2);
		Phone.press(-5);
	}

	/** Starts with the files on the card, says no to the scan, goes to the List page and opens the rows named, from the card's roots on. */
	static void browse(Object[] files, String[] rows) throws Exception {
		Phone.start(files);
		Phone.answer(-7);
		Phone.press(-4);
		open(LanguageStrings.labels[210]);
		open(LanguageStrings.labels[61]);
		for (int i = 0; i < rows.length; i++)
			open(rows[i]);
	}
}
