import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start: on a fresh record store the MIDlet reaches the Main page and offers the scan. */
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
		assertEquals("file:///c:/ttpod/", AppSettings.musicDir);
	}
}
