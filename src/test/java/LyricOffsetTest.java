import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;

import org.junit.Test;

/** Up, up (-1 s) and the menu's +0.5 s shift the lines 0.5 s sooner; the song's end saves the offset in the file. */
public class LyricOffsetTest {
	@Test
	public void offsetShiftsLinesAndIsSaved() throws Exception {
		LyricCanvas c = LyricSteps.play("[00:01.00]one\n[00:06.00]two\n", 10);
		LyricSteps.waitLine(c, "one");
		Phone.press(-1);
		Phone.press(-1);
		LyricSteps.menu(69);
		assertEquals("-0.5秒", Phone.text("Hint"));
		LyricSteps.waitLine(c, "two");
		int t = AppSettings.playPosition;
		assertTrue("two at " + t, t >= 5500 && t < 6000);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				LyricFile saved = new LyricFile();
				try {
					saved.load(Connector.openInputStream("file:///c:/music/a.lrc"), -1);
				} catch (Exception e) {
					return false;
				}
				return saved.getOffset() == -500;
			}
		}, 10000);
	}
}
