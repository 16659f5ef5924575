import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** the screen draws the Main page's widgets (cover frame, a button, seek bar thumb) in the skin's colours. */
public class MainPageDrawTest {
	@Test
	public void mainPageDrawsItsWidgets() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		String[] names = {"Cover", "PlayPauseButton", "Guage"};
		int[] colors = {0x5080a0, 0x304860, 0x30c0e0};
		for (int i = 0; i < names.length; i++) {
			Widget w = Phone.widget(names[i]);
			assertEquals(names[i], colors[i], Phone.shot(w)[w.getWidth() * (w.getHeight() / 2) + (i == 0 ? 0 : 5)] & 0xffffff);
		}
	}
}
