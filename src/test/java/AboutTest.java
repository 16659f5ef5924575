import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * About: the box shows and closes with OK; its third button (right soft key) shows the credits
 * scroll, which the release of that same key (it reaches the new screen) leaves open and a further
 * right soft key closes. Each frame of the scroll is drawn on a cleared screen.
 */
public class AboutTest {
	@Test
	public void aboutBoxAndCreditsShowAndClose() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		Page page = MusicPlayerMidlet.getInstance().getCurrentScreen();
		Phone.menu(new int[] {7, 8});
		assertEquals("ABOUT", page.getDialog().getName());
		Phone.press(-6);
		assertNull(page.getDialog());
		Phone.menu(new int[] {7, 8});
		Screen.getInstance().keyPressed(-7);
		CreditsScreen credits = (CreditsScreen) Phone.shown(CreditsScreen.class);
		javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
		credits.paint(frame.getGraphics());
		int[] corner = new int[1];
		frame.getRGB(corner, 0, 1, 0, 0, 1, 1);
		assertEquals(0, corner[0] & 0xffffff);
		credits.keyReleased(-7);
		Thread.sleep(300);
		assertSame(credits, Phone.current());
		credits.keyPressed(-7);
		credits.keyReleased(-7);
		Phone.shown(Screen.class);
	}
}
