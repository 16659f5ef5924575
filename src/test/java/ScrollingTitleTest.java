import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** Job 6: a title longer than its item scrolls (the track moves it after the start delay). */
public class ScrollingTitleTest {
	@Test
	public void longTitleScrolls() throws Exception {
		String title = "A title far too long to be shown on one line of the page";
		UiSteps.start(new Object[] {"music/a.mp3", Phone.mp3(title, "Artist", "Album", 30)});
		Phone.press(-5);
		assertEquals(title, UiSteps.widget("Title").getText());
		int[] before = UiSteps.shot(UiSteps.widget("Title"));
		Thread.sleep(3000);
		assertFalse(Arrays.equals(before, UiSteps.shot(UiSteps.widget("Title"))));
	}
}
