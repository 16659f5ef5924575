import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * a skin folder on the card is listed in the skin menu, and choosing it there applies it at once. Its items
 * take what a skin may give: an icon text of more pieces than its count and a play mode past its count, an analyzer
 * of one bar, a white seek bar thumb, a button without a name that is tapped.
 */
public class SkinMenuTest {
	@Test
	public void cardSkinIsListedAndApplied() throws Exception {
		Phone.start(new Object[] {"ttpod/skin/Red/skin.xml", "<skin name=\"Red\"><style id=\"1\" params=\"0,2\"/>"
				+ "<style id=\"2\" params=\"1,6,0,0\" colors=\"000000,000000,0,ff;30c0e0,1060a0,1,0\"/>"
				+ "<style id=\"3\" params=\"0,6\" colors=\"000000;ffffff\"/><page name=\"Main\" back=\"802020\">"
				+ "<button name=\"PlayPauseButton\" x=\"8\" y=\"8\" w=\"40\" h=\"20\" back=\"c04040\" text=\"&gt;\"/>"
				+ "<icon name=\"PlayIcon\" x=\"60\" y=\"8\" w=\"60\" h=\"16\" style=\"1\" text=\"a,b,c\"/>"
				+ "<analyzer name=\"Analyzer\" x=\"8\" y=\"40\" w=\"100\" h=\"60\" style=\"2\"/>"
				+ "<bar name=\"Guage\" x=\"8\" y=\"110\" w=\"200\" h=\"10\" back=\"304050\" style=\"3\"/>"
				+ "<button x=\"8\" y=\"130\" w=\"60\" h=\"30\" back=\"c04040\" text=\"x\"/></page></skin>"});
		Phone.answer(-7);
		assertEquals("Red", Menus.items[7].getMenu().get(1).getText());
		Phone.menu(new int[] {-2, 1});
		assertEquals("Red", ResourceLoader.skinName);
		assertEquals(0xc04040, Phone.shot(Phone.widget("PlayPauseButton"))[0] & 0xffffff);
		Widget w = Phone.widget("Guage");
		assertEquals(0xffffff, Phone.shot(w)[w.getWidth() * (w.getHeight() / 2) + 5] & 0xffffff);
		Phone.press('1');
		Phone.press('1');
		assertEquals(2, AppSettings.playMode);
		Phone.shot(Phone.widget("PlayIcon"));
		Screen.getInstance().pointerPressed(30, 145);
		Screen.getInstance().pointerReleased(30, 145);
	}
}
