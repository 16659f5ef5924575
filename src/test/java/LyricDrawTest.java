import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The Lyric menu's fade, smooth-scroll, karaoke and alignment items change how the lyric is drawn:
 * fade brings a new line in from the text colour, smooth scroll moves it over the whole line time,
 * karaoke highlights only the part sung, alignment moves the rows, the intro rows before the first line too.
 */
public class LyricDrawTest {
	@Test
	public void menuItemsChangeTheDrawing() throws Exception {
		LyricCanvas c = LyricSteps.play("[00:01.00]la la\n[00:05.00]la la\n[00:09.00]la la\n[00:13.00]la la\n", 20);
		SkinStyle style = c.getLyricInfo();
		int highlight = style != null && style.colors != null && style.colors[0] != null ? style.colors[0][0] : 0xFF00;
		LyricSteps.menu(85);
		LyricSteps.menu(75);
		assertFalse(AppSettings.lyricFade || AppSettings.slowScroll);
		int[][] s = lineStart(c, 1000, 1500);
		assertTrue(has(s[0], highlight));
		assertArrayEquals(s[1], s[2]);
		LyricSteps.menu(85);
		assertFalse(has(lineStart(c, 1000, 1500)[0], highlight));
		LyricSteps.menu(75);
		s = lineStart(c, 1000, 1500);
		assertFalse(Arrays.equals(s[1], s[2]));
		Phone.press(-5);
		int[] plain = Phone.shot(c);
		LyricSteps.menu(76);
		int[] karaoke = Phone.shot(c);
		assertFalse(Arrays.equals(plain, karaoke));
		LyricSteps.menu(78);
		int[] left = Phone.shot(c);
		LyricSteps.menu(79);
		int[] right = Phone.shot(c);
		assertFalse(Arrays.equals(left, right) || Arrays.equals(left, karaoke) || Arrays.equals(right, karaoke));
		// played again from its start and paused before the first line: the intro rows start at the left edge
		Phone.press('2');
		LyricSteps.menu(78);
		Phone.press(-5);
		Songs.waitPlaying("a");
		Phone.press(-5);
		LyricSteps.waitState(c, 5);
		assertTrue(c.currentLine < 0);
		int[] intro = Phone.shot(c);
		boolean atLeft = false;
		for (int i = 0; i < intro.length; i++)
			atLeft |= i % c.getWidth() < c.getWidth() / 4 && (intro[i] & 0xFFFFFF) == (highlight & 0xFFFFFF);
		assertTrue(atLeft);
	}

	/** Waits for the next line change, then draws at once and after the two delays (ms). */
	private static int[][] lineStart(final LyricCanvas c, int a, int b) throws InterruptedException {
		final int line = c.currentLine;
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return c.currentLine != line && c.getState() == 5;
			}
		}, 10000);
		Thread.sleep(100);
		int[] now = Phone.shot(c);
		Thread.sleep(a - 100);
		int[] atA = Phone.shot(c);
		Thread.sleep(b - a);
		return new int[][] {now, atA, Phone.shot(c)};
	}

	private static boolean has(int[] pixels, int color) {
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xFFFFFF) == (color & 0xFFFFFF))
				return true;
		return false;
	}
}
