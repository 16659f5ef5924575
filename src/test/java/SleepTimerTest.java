/*
 * Starts one 150 s song, sets the sleep timer to one minute through its text box, and checks that
 * playback is still running at 55 s but stops within 20 s after that.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.Test;

/** The sleep timer set to 1 minute (sleep mode "stop playback") stops the playing song. */
public class SleepTimerTest {
	@Test
	public void oneMinuteSleepStopsPlayback() throws Exception {
		Phone.start(new Object[] {"music/a.mp3", Phone.mp3("Song", "Artist", "Album", 150)});
		Phone.answer(-6);
		final MusicPlayerMidlet app = MusicPlayerMidlet.getInstance();
		Phone.press(-5);
		Songs.waitState(Player.STARTED);
		// Sleep action 0 is set directly, before the timer starts.
		AppSettings.sleepAction = 0;
		Phone.menu(new int[] {4, 5});
		TextBox box = (TextBox) Phone.shown(TextBox.class);
		// The text box takes minutes, so "1" must become 60 seconds.
		box.setString("1");
		OptionsFormsTest.answer(app, box, true);
		assertTrue(Menus.items[38].isSelected());
		assertEquals(60, AppSettings.sleepSeconds);
		// The song runs 150 s, so a stop seen after this can only come from the timer.
		Thread.sleep(55000);
		assertEquals(Player.STARTED, app.getPlayerState());
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return app.getPlayerState() != Player.STARTED;
			}
		}, 20000);
	}
}
