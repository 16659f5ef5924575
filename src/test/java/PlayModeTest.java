import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The play modes ('1' steps to the next one) on songs that end by themselves: sequential stops after the last,
 * list loop goes from the last to the first, single repeats the song, shuffle plays each of the others in turn,
 * and with an empty list (an empty .m3u opened) nothing plays.
 */
public class PlayModeTest {
	@Test
	public void eachModePicksTheRightNextSong() throws Exception {
		Card.start(3, 2, new Object[] {"music/empty.m3u", ""});
		final FileUtils list = Card.M.getCurrentPlaylist();
		Card.M.playIndex(2);
		Card.waitState(Player.STARTED);
		Thread.sleep(2500);
		assertEquals("2|-1", list.getIndex() + "|" + Card.M.getPlayerState());
		Phone.press('1');
		assertEquals(1, AppSettings.playMode);
		Card.M.playIndex(2);
		Card.waitPlaying(list.get(0).tags[1].substring(0, 1));
		Phone.press('1');
		assertEquals(2, AppSettings.playMode);
		Thread.sleep(3000);
		assertEquals("0|" + Player.STARTED, list.getIndex() + "|" + Card.M.getPlayerState());
		Phone.press('1');
		assertEquals(3, AppSettings.playMode);
		final Hashtable seen = new Hashtable();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				seen.put(new Integer(list.getIndex()), "");
				return seen.size() == 3;
			}
		}, 6000);
		new FileHandler("file:///c:/music/empty.m3u");
		assertEquals("0|-1", Card.M.getCurrentPlaylist().size() + "|" + Card.M.getPlayerState());
	}
}
