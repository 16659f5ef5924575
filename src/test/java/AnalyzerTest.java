import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** the spectrum analyzer's bars move while a song plays, and its item in the special functions menu hides it. */
public class AnalyzerTest {
	@Test
	public void analyzerAnimatesAndItsItemHidesIt() throws Exception {
		Songs.start(1, 30, null);
		Phone.press(-5);
		final Widget analyzer = Phone.widget("Analyzer");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return bars(Phone.shot(analyzer)) > 200;
			}
		}, 3000);
		final int[] frame = Phone.shot(analyzer);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Arrays.equals(frame, Phone.shot(analyzer));
			}
		}, 3000);
		Phone.menu(new int[] {4, -1});
		assertFalse(analyzer.isVisible());
		assertEquals(0, bars(Phone.shot(analyzer)));
		assertFalse(AppSettings.showAnalyzer);
	}

	/** How many pixels differ from the page's back colour. */
	private static int bars(int[] pixels) {
		int n = 0;
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) != 0x102030)
				n++;
		return n;
	}
}
