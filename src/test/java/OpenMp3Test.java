import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Browsing the card's folders on the List page and opening an MP3 plays it on the Main page. */
public class OpenMp3Test {
	@Test
	public void openedMp3PlaysOnMainPage() throws Exception {
		ListPageTest.browse(new Object[] {"music/a.mp3", Phone.mp3("A", "X", "Y", 2), "music/b.mp3", Phone.mp3("B", "X", "Y", 2)},
				new String[] {"c:/", "music/", "b.mp3"});
		MusicPlayerMidlet m = MusicPlayerMidlet.getInstance();
		Card.waitState(400);
		assertEquals("Main", m.getCurrentScreen().getName());
		assertEquals("file:///c:/music/b.mp3", m.getCurrentSong().tags[0]);
	}
}
