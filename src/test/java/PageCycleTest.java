/*
 * Switches pages in four ways and checks the current page's name after each step: a right key
 * pressed and released on the Screen, a leftward drag, the left key, and menu row 0 then row 3.
 * Page animation is switched on first, so the first switch must leave a SlideTransition in the
 * Screen's private transition field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** right/left keys, a swipe and the quick-start menu move between the four pages, sliding when switched on. */
public class PageCycleTest {
	@Test
	public void keysSwipeAndQuickStartMoveBetweenPages() throws Exception {
		Phone.start(null);
		// Answers the first-start message box so later keys reach the pages and not the box.
		Phone.answer(-7);
		MusicPlayerMidlet midlet = MusicPlayerMidlet.getInstance();
		AppSettings.pageAnimation = true;
		Screen screen = Screen.getInstance();
		screen.keyPressed(-4);
		screen.keyReleased(-4);
		assertEquals("List", midlet.getCurrentScreen().getName());
		assertTrue(Phone.field(screen, "transition") instanceof SlideTransition);
		// The drag runs leftward from x 200 to x 40, 160 pixels in all, and moves the pages on
		// from List to Lyric.
		screen.pointerPressed(200, 150);
		screen.pointerDragged(120, 155);
		screen.pointerReleased(40, 160);
		assertEquals("Lyric", midlet.getCurrentScreen().getName());
		Phone.press(-3);
		assertEquals("List", midlet.getCurrentScreen().getName());
		Phone.menu(new int[] {0, 3});
		assertEquals("Equalizer", midlet.getCurrentScreen().getName());
	}
}
