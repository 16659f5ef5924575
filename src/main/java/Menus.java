import java.util.Hashtable;

/**
 * The menu registry: the items used by index (see Initializer) and the named menus: "MENU" the
 * pages' options menu, "LYRC" the lyric page menu, "VIEW" the image viewer menu, "EXIT" and
 * "RETN" the (empty) back-key menus of the main and the other pages.
 */
public final class Menus {
	public static ContainerItem[] items;
	static final Hashtable menus = new Hashtable();

	public static Menu get(String name) {
		return (Menu) menus.get(name);
	}

	/** Sets every text again from LanguageStrings and the key settings (after a language, key, skin or orientation change). */
	public static void reset() {
		String[] labels = LanguageStrings.labels;
		int[][] rows = Initializer.ROWS;
		for (int i = 0; i < rows.length; i++) {
			int index = rows[i][0], label = rows[i][2];
			if (index == 15 && AppSettings.wasPlaying == 1)
				label = 22;
			else if (index == 39 && Screen.getInstance().getOrientation() > 0)
				label = 48;
			items[index].setText(rows[i][3] < 0 ? labels[label]
					: labels[label] + ' ' + KeyChooserItem.keyName(AppSettings.keyCodes[rows[i][3]], false));
		}
		items[6].getMenu().get(0).setText(labels[0]);
		items[7].getMenu().get(0).setText(labels[0]);
	}

	/** Lists the skins and languages on the card again, then resets the texts. */
	public static void rebuild() {
		Initializer.list(6, "lang/", false);
		Initializer.list(7, "skin/", true);
		reset();
	}
}
