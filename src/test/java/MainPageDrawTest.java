import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the screen draws the Main page's widgets (cover frame, buttons, seek bar thumb) in the skin's colours. */
public class MainPageDrawTest {
	@Test
	public void mainPageDrawsItsWidgets() throws Exception {
		UiSteps.start(null);
		String[] names = {"Cover", "PrevButton", "PlayPauseButton", "StopButton", "NextButton", "Guage"};
		int[] colors = {0x5080a0, 0x304860, 0x304860, 0x304860, 0x304860, 0x30c0e0};
		for (int i = 0; i < names.length; i++) {
			Widget w = UiSteps.widget(names[i]);
			assertEquals(names[i], colors[i], UiSteps.shot(w)[w.getWidth() * (w.getHeight() / 2) + (i == 0 ? 0 : 5)] & 0xffffff);
		}
	}
}
