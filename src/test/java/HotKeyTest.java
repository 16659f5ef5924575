import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * A hot key set in the hot key form: '0' for the key lock asks first (it is the Main page key),
 * yes takes it over, and after OK '0' on the Main page locks the keys; the call key (a negative code) set for
 * volume up shows by its name in the menu. MicroEmulator's Form passes only key presses to a CustomItem, so the
 * item gets press and release as a phone's Form gives them.
 */
public class HotKeyTest {
	@Test
	public void hotKeyFromFormWorksOnMainPageAndConflictAsks() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		Phone.menu(new int[] {7, 3});
		OptionsForm form = (OptionsForm) Phone.shown(OptionsForm.class);
		KeyChooserItem lock = (KeyChooserItem) form.get(8);
		lock.keyPressed('0');
		lock.keyReleased('0');
		Alert question = (Alert) Phone.shown(Alert.class);
		form.commandAction(new javax.microedition.lcdui.Command("", javax.microedition.lcdui.Command.OK, 0), question);
		Phone.shown(OptionsForm.class);
		assertEquals(0, ((KeyChooserItem) form.get(9)).getKeyValue());
		KeyChooserItem up = (KeyChooserItem) form.get(13);
		up.keyPressed(-10);
		up.keyReleased(-10);
		OptionsFormsTest.answer(form, form, true);
		assertEquals('0', AppSettings.keyCodes[8]);
		assertEquals(LanguageStrings.labels[28] + " [拨号键]", Menus.items[21].getText());
		Phone.press('0');
		Phone.shown(KeylockScreen.class);
	}
}
