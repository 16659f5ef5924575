import java.util.Arrays;

import org.junit.Test;

/** a title longer than its item scrolls (the track moves it after the start delay). */
public class ScrollingTitleTest {
	@Test
	public void longTitleScrolls() throws Exception {
		String title = "A title far too long to be shown on one line of the page";
		Phone.start(new Object[] {"music/a.mp3", Phone.mp3(title, "Artist", "Album", 30)});
		Phone.answer(-6);
		Phone.press(-5);
		Phone.waitText("Title", title);
		final Widget item = Phone.widget("Title");
		final int[] before = Phone.shot(item);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Arrays.equals(before, Phone.shot(item));
			}
		}, 5000);
	}
}
