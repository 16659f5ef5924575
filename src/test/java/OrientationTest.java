import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** Job 4: the portrait/landscape item (special functions menu) turns the screen and rebuilds the pages in the other shape. */
public class OrientationTest {
	@Test
	public void orientationItemReloadsPages() throws Exception {
		UiSteps.start(null);
		MusicPlayerMidlet midlet = MusicPlayerMidlet.getInstance();
		Page portrait = midlet.getCurrentScreen();
		Phone.press(-6);
		for (int i = 0; i < 4; i++)
			Phone.press(-2);
		Phone.press(-5);
		for (int i = 0; i < 6; i++)
			Phone.press(-2);
		Phone.press(-5);
		Page landscape = midlet.getCurrentScreen();
		assertNotSame(portrait, landscape);
		assertEquals(5, Screen.getInstance().getOrientation());
		assertEquals("Main", landscape.getName());
		assertEquals(312, landscape.findWidget("Guage").getWidth());
		assertEquals(320, Screen.getInstance().getBuffer().getWidth());
	}
}
