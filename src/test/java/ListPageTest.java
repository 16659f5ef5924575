import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The List page after a scan: it shows the library's songs, * and # page, fire plays a song and marks it. */
public class ListPageTest {
	static final int SONGS = 30;

	@BeforeClass
	public static void scanAndShowList() throws Exception {
		Object[] files = new Object[SONGS * 2];
		for (int i = 0; i < SONGS; i++) {
			files[2 * i] = "music/s" + i + ".mp3";
			files[2 * i + 1] = Phone.mp3("Song " + i, "Artist", "Album", 1);
		}
		Phone.start(files);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return MusicPlayerMidlet.getInstance().getCurrentScreen().getDialog() != null;
			}
		}, 10000);
		Phone.press(-5);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return MusicPlayerMidlet.getInstance().getLibraryPlaylist().size() == SONGS;
			}
		}, 20000);
		Phone.press(-4);
		assertEquals("List", MusicPlayerMidlet.getInstance().getCurrentScreen().getName());
	}

	@Test
	public void showsScannedLibrary() throws Exception {
		Vector rows = (Vector) field(list(), "labels");
		for (int i = 0; i < SONGS; i++)
			assertTrue(rows.contains("Song " + i));
	}

	@Test
	public void starAndPoundPage() throws Exception {
		int rows = list().getHeight() / (list().getFont().getHeight() + 2);
		Phone.press('*');
		Phone.press('*');
		assertEquals(0, selected());
		Phone.press('#');
		assertEquals(rows, selected());
		Phone.press('*');
		assertEquals(0, selected());
	}

	@Test
	public void fireOnSongPlaysAndMarksIt() throws Exception {
		final MusicPlayerMidlet m = MusicPlayerMidlet.getInstance();
		open("Song 7");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return m.getPlayerState() == 400;
			}
		}, 5000);
		assertEquals("Song 7", m.getCurrentSong().tags[2]);
		assertEquals(m.getCurrentPlaylist().getIndex(), ((Integer) field(list(), "playIndex")).intValue());
		assertEquals(400, ((Integer) field(list(), "playState")).intValue());
	}

	static ListView list() {
		return (ListView) MusicPlayerMidlet.getInstance().getCurrentScreen().findWidget("PlayList");
	}

	static int selected() throws Exception {
		return ((Integer) field(list(), "selected")).intValue();
	}

	/** Moves down to the row shown as <var>name</var> and fires on it, as a user does. */
	static void open(String name) throws Exception {
		for (int i = 0; i < 100 && !name.equals(((Vector) field(list(), "labels")).elementAt(selected())); i++)
			Phone.press(-2);
		Phone.press(-5);
	}

	/** Starts with the files on the card, says no to the scan, goes to the List page and opens the rows named, from the card's roots on. */
	static void browse(Object[] files, String[] rows) throws Exception {
		Phone.start(files);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return MusicPlayerMidlet.getInstance().getCurrentScreen().getDialog() != null;
			}
		}, 10000);
		Phone.press(-7);
		Phone.press(-4);
		open(LanguageStrings.labels[210]);
		open(LanguageStrings.labels[61]);
		for (int i = 0; i < rows.length; i++)
			open(rows[i]);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
