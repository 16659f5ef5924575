import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Exit with confirmation on: the question shows, yes saves the settings (all of them, on a fresh install too) and destroys the MIDlet. */
public class ExitTest {
	@Test
	public void exitAsksThenSavesAndEnds() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		AppSettings.confirmExit = true;
		AppSettings.sleepSeconds = 300;
		Phone.menu(new int[] {10});
		assertEquals("EXIT", MusicPlayerMidlet.getInstance().getCurrentScreen().getDialog().getName());
		Phone.press(-6);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return org.microemu.MIDletBridge.getCurrentMIDlet() != TTPod.getInstance();
			}
		}, 5000);
		AppSettings.sleepSeconds = 0;
		new AppSettings().load();
		assertEquals(300, AppSettings.sleepSeconds);
		assertEquals(1, AppSettings.flags & 1);
	}
}
