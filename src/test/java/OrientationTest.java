import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** the portrait/landscape item (special functions menu) turns the screen and rebuilds the pages in the other shape. */
public class OrientationTest {
	@Test
	public void orientationItemReloadsPages() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		MusicPlayerMidlet midlet = MusicPlayerMidlet.getInstance();
		Page portrait = midlet.getCurrentScreen();
		Phone.menu(new int[] {4, 6});
		Page landscape = midlet.getCurrentScreen();
		assertNotSame(portrait, landscape);
		assertEquals(5, Screen.getInstance().getOrientation());
		assertEquals("Main", landscape.getName());
		assertEquals(312, landscape.findWidget("Guage").getWidth());
		assertEquals(320, Screen.getInstance().getBuffer().getWidth());
	}
}
