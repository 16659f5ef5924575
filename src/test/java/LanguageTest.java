import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A label file in the language menu switches the menu texts at once; the default entry brings the built-in ones back, after a restart too. */
public class LanguageTest {
	@Test
	public void labelFileSwitchesMenuTexts() throws Exception {
		StringBuffer file = new StringBuffer();
		for (int i = 0; i < LanguageStrings.labels.length; i++)
			file.append("L").append(i).append("\r\n");
		Phone.start(new Object[] {"ttpod/lang/test.txt", file.toString()});
		Phone.answer(-7);
		Phone.menu(new int[] {8, 1});
		assertEquals("L14", Menus.items[8].getText());
		Phone.menu(new int[] {8, 0});
		assertEquals("退出", Menus.items[8].getText());
		new AppSettings().load();
		LanguageStrings.loadLabels(AppSettings.language);
		assertEquals("退出", LanguageStrings.labels[14]);
	}
}
