import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * The settings forms behind options items 0 to 6: general, font, timed play, hot keys, cover,
 * network mode and scan options. Each field shows an AppSettings field; OK copies the fields back
 * and saves them to the record store, cancel drops them.
 */
public final class OptionsForm extends Form implements CommandListener, ItemStateListener {
	private static final int[] TITLES = {51, 52, 53, 54, 55, 157, 167};
	// label of each hot key action, in AppSettings.keyCodes order (-1: mute, which has no label)
	private static final int[] ACTIONS = {21, 23, 24, 25, 8, 40, 42, 47, 45, 17, 18, 19, 20, 28, 29, 43, 46, 48, -1};
	private final int index;
	// the hot key just set and the one that already had its key, while the conflict question shows
	private KeyChooserItem changed;
	private KeyChooserItem other;

	public OptionsForm(int index) {
		super(LanguageStrings.labels[TITLES[index]]);
		this.index = index;
		switch (index) {
		case 0:
			checks(new int[] {135, 145, 174, 173}, new boolean[] {AppSettings.confirmExit, AppSettings.autoPlay,
					AppSettings.fadeSound, AppSettings.pageAnimation});
			number(128, AppSettings.seekInterval);
			append(new Gauge(LanguageStrings.labels[208], true, 100, AppSettings.lightLevel));
			number(140, AppSettings.idleTimeout / 1000);
			break;
		case 1:
			// no settings field holds a font choice
			break;
		case 2:
			checks(new int[] {193, 194}, new boolean[] {AppSettings.alarmEnabled, AppSettings.timerEnabled});
			time(193, AppSettings.alarmTime);
			time(194, AppSettings.timerTime);
			options(129, new int[] {130, 131}, AppSettings.sleepAction);
			break;
		case 3:
			for (int i = 0; i < AppSettings.keyCodes.length; i++) {
				KeyChooserItem item = new KeyChooserItem(ACTIONS[i] < 0 ? "静音" : LanguageStrings.labels[ACTIONS[i]]);
				item.setKeyValue(AppSettings.keyCodes[i]);
				append(item);
			}
			setItemStateListener(this);
			break;
		case 4:
			checks(new int[] {170, 176}, new boolean[] {AppSettings.showCover, AppSettings.readEmbeddedCover});
			// coverMode -1 (disabled) shows the cover in its widget, 0 to 3 as page background
			options(177, new int[] {127, 178, 179, 180, 181}, AppSettings.coverMode + 1);
			break;
		case 5:
			// netMode 0 (or the negative mode found automatically) is automatic, 1 CMWAP, 2 CMNET
			options(157, new int[] {0, 158, 159}, Math.max(AppSettings.netMode, 0));
			break;
		default:
			checks(new int[] {184, 185}, new boolean[] {AppSettings.compatMode, AppSettings.readTags});
			// one entry per pattern of supportedFormats, checked unless formatFilter leaves it out
			ChoiceGroup formats = new ChoiceGroup(LanguageStrings.labels[187], Choice.MULTIPLE);
			String all = AppSettings.supportedFormats;
			for (int start = 0, end; (end = all.indexOf('|', start)) > start; start = end + 1) {
				String pattern = all.substring(start, end);
				formats.setSelectedIndex(formats.append(pattern, null), AppSettings.formatFilter.indexOf(pattern + '|') < 0);
			}
			append(formats);
			break;
		}
		okCancel(this, this);
	}

	/** Gives d the OK and cancel commands, reported to l. */
	static void okCancel(Displayable d, CommandListener l) {
		d.addCommand(new Command(LanguageStrings.labels[1], Command.OK, 0));
		d.addCommand(new Command(LanguageStrings.labels[3], Command.CANCEL, 1));
		d.setCommandListener(l);
	}

	private void checks(int[] names, boolean[] values) {
		ChoiceGroup group = new ChoiceGroup(null, Choice.MULTIPLE);
		for (int i = 0; i < names.length; i++) {
			group.setSelectedIndex(group.append(LanguageStrings.labels[names[i]], null), values[i]);
		}
		append(group);
	}

	private void options(int label, int[] names, int selected) {
		ChoiceGroup group = new ChoiceGroup(LanguageStrings.labels[label], Choice.EXCLUSIVE);
		for (int i = 0; i < names.length; i++) {
			group.append(LanguageStrings.labels[names[i]], null);
		}
		group.setSelectedIndex(selected, true);
		append(group);
	}

	private void number(int label, int value) {
		append(new TextField(LanguageStrings.labels[label], String.valueOf(value), 5, TextField.NUMERIC));
	}

	private void time(int label, int value) {
		DateField field = new DateField(LanguageStrings.labels[label], DateField.TIME);
		field.setDate(new Date(value));
		append(field);
	}

	private boolean[] flags(int item) {
		ChoiceGroup group = (ChoiceGroup) get(item);
		boolean[] flags = new boolean[group.size()];
		group.getSelectedFlags(flags);
		return flags;
	}

	private int selected(int item) {
		return ((ChoiceGroup) get(item)).getSelectedIndex();
	}

	// An empty or non-numeric entry keeps the old value.
	private int numberAt(int item, int old) {
		try {
			return Integer.parseInt(((TextField) get(item)).getString());
		} catch (Exception e) {
			return old;
		}
	}

	// the time of day in ms; a time field's date is 1 January 1970 local, before 0 east of UTC
	private int timeAt(int item, int old) {
		Date date = ((DateField) get(item)).getDate();
		return date == null ? old : (int) ((date.getTime() % 86400000L + 86400000L) % 86400000L);
	}

	private void save() {
		boolean[] flags;
		switch (index) {
		case 0:
			flags = flags(0);
			AppSettings.confirmExit = flags[0];
			AppSettings.autoPlay = flags[1];
			AppSettings.fadeSound = flags[2];
			AppSettings.pageAnimation = flags[3];
			AppSettings.seekInterval = numberAt(1, AppSettings.seekInterval);
			AppSettings.lightLevel = ((Gauge) get(2)).getValue();
			AppSettings.idleTimeout = numberAt(3, AppSettings.idleTimeout / 1000) * 1000;
			break;
		case 1:
			break;
		case 2:
			flags = flags(0);
			AppSettings.alarmEnabled = flags[0];
			AppSettings.timerEnabled = flags[1];
			AppSettings.alarmTime = timeAt(1, AppSettings.alarmTime);
			AppSettings.timerTime = timeAt(2, AppSettings.timerTime);
			AppSettings.sleepAction = selected(3);
			MusicPlayerMidlet.getInstance().setAlarmTimes(AppSettings.alarmEnabled ? AppSettings.alarmTime : -1,
					AppSettings.timerEnabled ? AppSettings.timerTime : -1);
			break;
		case 3:
			for (int i = 0; i < AppSettings.keyCodes.length; i++) {
				AppSettings.keyCodes[i] = ((KeyChooserItem) get(i)).getKeyValue();
			}
			// the menu texts carry the key names
			Menus.reset();
			break;
		case 4:
			flags = flags(0);
			AppSettings.showCover = flags[0];
			AppSettings.readEmbeddedCover = flags[1];
			AppSettings.coverMode = selected(1) - 1;
			break;
		case 5:
			AppSettings.netMode = selected(0) == 0 ? Math.min(AppSettings.netMode, 0) : selected(0);
			break;
		default:
			flags = flags(0);
			AppSettings.compatMode = flags[0];
			AppSettings.readTags = flags[1];
			ChoiceGroup formats = (ChoiceGroup) get(1);
			StringBuffer filter = new StringBuffer();
			for (int i = 0; i < formats.size(); i++) {
				if (!formats.isSelected(i)) {
					filter.append(formats.getString(i)).append('|');
				}
			}
			AppSettings.formatFilter = filter.toString();
			break;
		}
		new AppSettings().save();
	}

	/**
	 * A hot key that another action already has asks whether to take it over: yes clears the
	 * other action's key, no puts the old key back.
	 */
	public final void itemStateChanged(Item item) {
		int key = ((KeyChooserItem) item).getKeyValue();
		// unset keys (0, also after the clear command) never clash
		for (int i = 0; key != 0 && i < size(); i++) {
			if (get(i) != item && ((KeyChooserItem) get(i)).getKeyValue() == key) {
				changed = (KeyChooserItem) item;
				other = (KeyChooserItem) get(i);
				Alert alert = new Alert(LanguageStrings.labels[188], LanguageStrings.labels[189], null, AlertType.CONFIRMATION);
				alert.setTimeout(Alert.FOREVER);
				okCancel(alert, this);
				Screen.getInstance().show(alert);
				return;
			}
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		boolean ok = command.getCommandType() == Command.OK;
		if (displayable != this) {
			if (ok) {
				KeyChooserItem.clearKey(other, 0);
				KeyChooserItem.repaintItem(other);
			} else {
				changed.revertKey();
			}
			Screen.getInstance().show(this);
			return;
		}
		if (ok) {
			save();
		}
		Screen.getInstance().back();
	}
}
