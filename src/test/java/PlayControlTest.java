import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/**
 * Play/pause (fire), next ('6'), previous ('4'), stop ('2') from keys, next from the on-screen button and previous
 * from the menu; the Main page shows the playing file's title, artist, album, elapsed/total time, bit rate, list index.
 * The audio device lost and back: a paused song stays paused, and after a recovery that fails next still plays.
 */
public class PlayControlTest {
	@Test
	public void keysButtonAndMenuDriveThePlayerAndThePageShowsTheFile() throws Exception {
		Songs.start(3, 20, null);
		Phone.press(-5);
		Songs.waitPlaying(at(0));
		assertShows(0, "00:01");
		Phone.press(-5);
		Songs.waitState(Player.PREFETCHED);
		Phone.press('6');
		Songs.waitPlaying(at(1));
		assertShows(1, "00:00");
		Phone.press('4');
		Songs.waitPlaying(at(0));
		Screen.getInstance().pointerPressed(200, 258);
		Screen.getInstance().pointerReleased(200, 258);
		Songs.waitPlaying(at(1));
		Songs.midlet.onCommand(new Event(Menus.items[19]));
		Songs.waitPlaying(at(0));
		Phone.press('2');
		Songs.waitState(-1);
		assertEquals(null, Songs.midlet.getCurrentSong());
		Phone.press(-5);
		Songs.waitPlaying(at(0));
		Phone.press(-5);
		Songs.waitState(Player.PREFETCHED);
		Player p = (Player) Phone.field(Songs.midlet, "player");
		Songs.midlet.playerUpdate(p, PlayerListener.DEVICE_UNAVAILABLE, null);
		Songs.midlet.playerUpdate(p, PlayerListener.DEVICE_AVAILABLE, null);
		Thread.sleep(300);
		assertEquals(Player.PREFETCHED, Songs.midlet.getPlayerState());
		Songs.midlet.playerUpdate(p, PlayerListener.DEVICE_UNAVAILABLE, null);
		p.close();
		Thread.sleep(300);
		Songs.midlet.playerUpdate(p, PlayerListener.DEVICE_AVAILABLE, null);
		Phone.press('6');
		Songs.waitPlaying(at(1));
		Thread.sleep(300);
		assertEquals(Player.STARTED, Songs.midlet.getPlayerState());
	}

	private static String at(int i) {
		return Songs.midlet.getCurrentPlaylist().get(i).tags[1].substring(0, 1);
	}

	private static void assertShows(int i, String elapsed) throws InterruptedException {
		String c = at(i);
		Phone.waitText("Lapse", elapsed);
		assertEquals("Song " + c + "|Artist " + c + "|Album " + c + "|00:19|128|" + (i + 1) + "/3", Phone.text("Title") + '|'
				+ Phone.text("Artist") + '|' + Phone.text("Album") + '|' + Phone.text("Duration") + '|' + Phone.text("BitRate") + '|'
				+ Phone.text("ListIndex"));
	}
}
