import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A label file in the language menu switches the menu texts at once. */
public class LanguageTest {
	@Test
	public void labelFileSwitchesMenuTexts() throws Exception {
		StringBuffer file = new StringBuffer();
		for (int i = 0; i < LanguageStrings.labels.length; i++)
			file.append("L").append(i).append("\r\n");
		OptionsFormsTest.start(new Object[] {"ttpod/lang/test.txt", file.toString()}, -7);
		OptionsFormsTest.menu(new int[] {8, 1});
		assertEquals("L14", Menus.items[8].getText());
		assertEquals("L51", Menus.items[41].getText());
	}
}
