import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: a skin folder on the card is listed in the skin menu, and choosing it there applies it at once. */
public class SkinMenuTest {
	@Test
	public void cardSkinIsListedAndApplied() throws Exception {
		UiSteps.start(new Object[] {"ttpod/skin/Red/skin.xml", "<skin name=\"Red\"><page name=\"Main\" back=\"802020\">"
				+ "<button name=\"PlayPauseButton\" x=\"8\" y=\"8\" w=\"40\" h=\"20\" back=\"c04040\" text=\"&gt;\"/></page></skin>"});
		assertEquals("Red", Menus.items[7].getMenu().get(1).getText());
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-1);
		Phone.press(-5);
		Phone.press(-2);
		Phone.press(-5);
		assertEquals("Red", ResourceLoader.skinName);
		assertEquals(0xc04040, UiSteps.shot(UiSteps.widget("PlayPauseButton"))[0] & 0xffffff);
	}
}
