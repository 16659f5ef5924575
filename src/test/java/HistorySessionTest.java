import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Songs played go to the top of the history (at most 20), written to data/History.db by the exit path, which also
 * saves the last song and position that restoreLastSession brings back after the settings are read again.
 */
public class HistorySessionTest {
	@Test
	public void historyKeepsTheLast20AndTheSessionComesBack() throws Exception {
		Songs.start(22, 10, null);
		FileUtils list = Songs.midlet.getCurrentPlaylist();
		Phone.press(-5);
		for (int i = 1; i < 22; i++) {
			Phone.press('6');
			Songs.waitPlaying(list.get(i).tags[1].substring(0, 1));
		}
		Songs.midlet.onCommand(new Event(Menus.items[18]));
		Phone.press(-5);
		Songs.waitState(Player.PREFETCHED);
		TTPod.getInstance().destroyApp(true);
		FileUtils history = new FileUtils(AppSettings.rootPath + "data/History.db");
		assertEquals(20, history.size());
		assertEquals(list.get(21).tags[0] + "|" + list.get(20).tags[0], history.get(0).tags[0] + "|" + history.get(1).tags[0]);
		AppSettings.lastPlaylist = null;
		AppSettings.lastSongIndex = AppSettings.playPosition = 0;
		new AppSettings().load();
		Songs.midlet.restoreLastSession();
		Songs.midlet.startThread();
		assertEquals(list.get(21).tags[0], Songs.midlet.getCurrentSong().tags[0]);
		Phone.press(-5);
		Songs.waitState(Player.STARTED);
		Phone.waitText("Lapse", "00:05");
	}
}
