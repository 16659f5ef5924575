import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** the left soft key opens the options menu over the page, the right soft key closes it. */
public class MenuKeysTest {
	@Test
	public void softKeysOpenAndCloseOptionsMenu() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		Menu menu = Menus.get("MENU");
		assertFalse(menu.isVisible());
		Phone.press(-6);
		assertTrue(menu.isVisible());
		int[] open = Phone.shot(menu);
		assertEquals(0xffffff, open[open.length - 3 * menu.getWidth() - 3] & 0xffffff);
		Phone.press(-7);
		assertFalse(menu.isVisible());
		assertEquals(0x102030, Phone.shot(menu)[open.length - 3 * menu.getWidth() - 3] & 0xffffff);
	}
}
