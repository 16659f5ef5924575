/*
 * Drives seeking and volume on the Main page of a 20 s song and checks what the page shows after
 * each step. The Lapse text, the saved play position, the Volume seek bar and the player's volume
 * control are read back. Each check waits on, or follows, the step before it, so the order of
 * steps matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/**
 * Fast-forward (menu), rewind (held left), A-B repeat ('3' twice), dragging the progress bar, the elapsed/remaining
 * flip of the Lapse widget (tap), volume up/down (keys) and mute (tap on the volume icon), on the Main page.
 */
public class SeekVolumeTest {
	@Test
	public void seekRepeatLapseAndVolumeChangeWhatIsShown() throws Exception {
		Songs.start(3, 20, null);
		Screen s = Screen.getInstance();
		Phone.press(-5);
		Songs.waitState(Player.STARTED);
		Songs.midlet.onCommand(new Event(Menus.items[18]));
		Phone.waitText("Lapse", "00:05");
		// One press, three repeats and a release hold the left key down; this takes the time back
		// from 00:05 to 00:02.
		s.keyPressed(-3);
		for (int i = 0; i < 3; i++)
			s.keyRepeated(-3);
		s.keyReleased(-3);
		Phone.waitText("Lapse", "00:02");
		assertEquals("Main", Songs.midlet.getCurrentScreen().getName());
		// Point A is taken at the first '3' and point B one second later. Two seconds after the
		// second '3', the position must lie between A and B plus a 300 ms margin, so playback has
		// looped back to A.
		int a = AppSettings.playPosition;
		Phone.press('3');
		Thread.sleep(1000);
		int b = AppSettings.playPosition;
		Phone.press('3');
		Thread.sleep(2000);
		assertTrue(AppSettings.playPosition >= a && AppSettings.playPosition < b + 300);
		Songs.midlet.onCommand(new Event(Menus.items[34]));
		s.pointerPressed(120, 215);
		s.pointerDragged(180, 215);
		s.pointerReleased(180, 215);
		// The drag from x 120 to x 180 on the bar seeks to 00:14.
		Phone.waitText("Lapse", "00:14");
		s.pointerPressed(40, 230);
		s.pointerReleased(40, 230);
		// The tap flips Lapse to the time left: 19 s shown as duration minus 14 s gives -00:05.
		Phone.waitText("Lapse", "-00:05");
		Phone.press(-1);
		// One key up gives 60 and two keys down give 40, so each step is 10 and the level before
		// was 50.
		assertVolume(60, 60, false);
		Phone.press(-2);
		Phone.press(-2);
		assertVolume(40, 40, false);
		s.pointerPressed(186, 10);
		s.pointerReleased(186, 10);
		assertVolume(40, 0, true);
	}

	/**
	 * Joins level, bar position and mute into one string, so a failure shows all three at once;
	 * when muted, the bar drops to 0 while the level stays 40.
	 */
	private static void assertVolume(int level, int bar, boolean muted) throws Exception {
		VolumeControl v = (VolumeControl) Phone.field(Songs.midlet, "volumeControl");
		assertEquals(level + "|" + bar + "|" + muted, v.getLevel() + "|"
				+ ((SeekBar) Phone.widget("Volume")).getPosition() + "|" + v.isMuted());
	}
}
