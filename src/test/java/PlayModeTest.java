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
		Songs.start(3, 2, new Object[] {"music/empty.m3u", ""});
		final FileUtils list = Songs.midlet.getCurrentPlaylist();
		Songs.midlet.playIndex(2);
		Songs.waitState(Player.STARTED);
		Thread.sleep(2500);
		assertEquals("2|-1", list.getIndex() + "|" + Songs.midlet.getPlayerState());
		Phone.press('1');
		assertEquals(1, AppSettings.playMode);
		Songs.midlet.playIndex(2);
		Songs.waitPlaying(list.get(0).tags[1].substring(0, 1));
		Phone.press('1');
		assertEquals(2, AppSettings.playMode);
		Thread.sleep(3000);
		assertEquals("0|" + Player.STARTED, list.getIndex() + "|" + Songs.midlet.getPlayerState());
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
		assertEquals("0|-1", Songs.midlet.getCurrentPlaylist().size() + "|" + Songs.midlet.getPlayerState());
	}
}
