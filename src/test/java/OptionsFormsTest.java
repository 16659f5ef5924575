import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Options items 0-6 open their forms (the font form closes on OK too); OK keeps a change over a restart, cancel drops it. */
public class OptionsFormsTest {
	/** The OK (or cancel) soft key of a form or text box whose listener is the given one; waits for the pages. */
	static void answer(javax.microedition.lcdui.CommandListener listener, Displayable d, boolean ok) throws Exception {
		listener.commandAction(new Command("", ok ? Command.OK : Command.CANCEL, 0), d);
		Phone.shown(Screen.class);
	}

	@Test
	public void formsOpenAndOkSurvivesRestartCancelDoesNot() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		int[] titles = {51, 52, 53, 54, 55, 157, 167};
		for (int i = 0; i < 7; i++) {
			Phone.menu(new int[] {7, i});
			OptionsForm form = (OptionsForm) Phone.shown(OptionsForm.class);
			assertEquals(LanguageStrings.labels[titles[i]], form.getTitle());
			answer(form, form, i == 1);
		}
		// general form, first check box: confirm exit
		Phone.menu(new int[] {7, 0});
		OptionsForm form = (OptionsForm) Phone.shown(OptionsForm.class);
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
		answer(form, form, true);
		AppSettings.confirmExit = false;
		new AppSettings().load();
		assertTrue(AppSettings.confirmExit);

		Phone.menu(new int[] {7, 0});
		form = (OptionsForm) Phone.shown(OptionsForm.class);
		assertTrue(((ChoiceGroup) form.get(0)).isSelected(0));
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
		answer(form, form, false);
		new AppSettings().load();
		assertTrue(AppSettings.confirmExit);
	}
}
