import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: a skin folder on the card is listed in the skin menu, and choosing it there applies it at once. */
public class SkinMenuTest {
	@Test
	public void cardSkinIsListedAndApplied() throws Exception {
		Phone.start(new Object[] {"ttpod/skin/Red/skin.xml", "<skin name=\"Red\"><page name=\"Main\" back=\"802020\">"
				+ "<button name=\"PlayPauseButton\" x=\"8\" y=\"8\" w=\"40\" h=\"20\" back=\"c04040\" text=\"&gt;\"/></page></skin>"});
		Phone.answer(-7);
		assertEquals("Red", Menus.items[7].getMenu().get(1).getText());
		Phone.menu(new int[] {-2, 1});
		assertEquals("Red", ResourceLoader.skinName);
		assertEquals(0xc04040, Phone.shot(Phone.widget("PlayPauseButton"))[0] & 0xffffff);
	}
}
