import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 7: the spectrum analyzer's bars move while a song plays, and its item in the special functions menu hides it. */
public class AnalyzerTest {
	@Test
	public void analyzerAnimatesAndItsItemHidesIt() throws Exception {
		UiSteps.start(new Object[] {"music/a.mp3", Phone.mp3("Title", "Artist", "Album", 30)});
		Phone.press(-5);
		Thread.sleep(500);
		int[] frame = UiSteps.shot(UiSteps.widget("Analyzer"));
		assertTrue(bars(frame) > 200);
		Thread.sleep(500);
		assertFalse(Arrays.equals(frame, UiSteps.shot(UiSteps.widget("Analyzer"))));
		Phone.press(-6);
		for (int i = 0; i < 4; i++)
			Phone.press(-2);
		Phone.press(-5);
		Phone.press(-1);
		Phone.press(-5);
		assertFalse(UiSteps.widget("Analyzer").isVisible());
		Thread.sleep(300);
		assertEquals(0, bars(UiSteps.shot(UiSteps.widget("Analyzer"))));
		assertFalse(AppSettings.autoScan);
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
