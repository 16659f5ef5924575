import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Options items 0-6 open their forms; OK keeps a change over a restart, cancel drops it. */
public class OptionsFormsTest {
	/** Starts with the given card files and answers the first-start scan question (-6 scan, -7 not). */
	static void start(Object[] files, int scanKey) throws Exception {
		Phone.start(files);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return MusicPlayerMidlet.getInstance().getCurrentScreen().getDialog() != null;
			}
		}, 10000);
		Phone.press(scanKey);
	}

	/** Opens the page menu (left soft key) and chooses the item at each row in turn. */
	static void menu(int[] rows) throws Exception {
		Phone.press(-6);
		for (int i = 0; i < rows.length; i++) {
			for (int k = 0; k < rows[i]; k++)
				Phone.press(-2);
			Phone.press(-5);
		}
	}

	/** Waits until the display shows an instance of the class, and returns it. */
	static Displayable shown(final Class type) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return type.isInstance(current());
			}
		}, 5000);
		return current();
	}

	static Displayable current() {
		return Display.getDisplay(TTPod.getInstance()).getCurrent();
	}

	/** The OK (or cancel) soft key of a form or text box whose listener is the given one; waits for the pages. */
	static void answer(javax.microedition.lcdui.CommandListener listener, Displayable d, boolean ok) throws Exception {
		listener.commandAction(new Command("", ok ? Command.OK : Command.CANCEL, 0), d);
		shown(Screen.class);
	}

	@Test
	public void formsOpenAndOkSurvivesRestartCancelDoesNot() throws Exception {
		start(null, -7);
		int[] titles = {51, 52, 53, 54, 55, 157, 167};
		for (int i = 0; i < 7; i++) {
			menu(new int[] {7, i});
			MenuScreen form = (MenuScreen) shown(MenuScreen.class);
			assertEquals(LanguageStrings.labels[titles[i]], form.getTitle());
			answer(form, form, false);
		}
		// general form, first check box: confirm exit
		menu(new int[] {7, 0});
		MenuScreen form = (MenuScreen) shown(MenuScreen.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
		answer(form, form, true);
		AppSettings.confirmExit = false;
		new AppSettings().load();
		assertTrue(AppSettings.confirmExit);

		menu(new int[] {7, 0});
		form = (MenuScreen) shown(MenuScreen.class);
		assertTrue(((ChoiceGroup) form.get(0)).isSelected(0));
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
		answer(form, form, false);
		new AppSettings().load();
		assertTrue(AppSettings.confirmExit);
	}
}
