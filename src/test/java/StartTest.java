import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The start: on a fresh record store the MIDlet reaches the Main page and offers the scan. A later start on a Nokia
 * phone sets the saved light level, and shows the splash while the setup runs on.
 */
public class StartTest {
	@Test
	public void firstStartShowsMainPageAndScanPrompt() throws Exception {
		Phone.start(null);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return MusicPlayerMidlet.getInstance().getCurrentScreen().getDialog() != null;
			}
		}, 10000);
		Page page = MusicPlayerMidlet.getInstance().getCurrentScreen();
		assertEquals("Main", page.getName());
		assertEquals("SCANCONFIRM", page.getDialog().getName());
		assertEquals("file:///c:/ttpod/", AppSettings.rootPath);

		Phone.press(-7);
		AppSettings.lightLevel = 80;
		new AppSettings().save();
		AppSettings.lightLevel = 50;
		System.setProperty("microedition.platform", "Nokia6300");
		final java.lang.reflect.Field started = TTPod.class.getDeclaredField("started");
		started.setAccessible(true);
		started.setBoolean(TTPod.getInstance(), false);
		// the setup thread waits at the player lock (loading the lists) until the display has shown the splash
		synchronized (Phone.field(MusicPlayerMidlet.getInstance(), "playerLock")) {
			TTPod.getInstance().startApp();
			Phone.shown(Track.class);
		}
		java.lang.reflect.Field level = com.nokia.mid.ui.DeviceControl.class.getDeclaredField("level");
		level.setAccessible(true);
		assertEquals(80, level.getInt(null));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				try {
					return started.getBoolean(TTPod.getInstance());
				} catch (Exception e) {
					return false;
				}
			}
		}, 10000);
	}
}
