/**
 * Builds the menu tree into Menus.
 */
public final class Initializer {
	/**
	 * One row per item, parents first: index in Menus.items; parent (an item index, or -1 "MENU",
	 * -2 "LYRC", -3 "VIEW", -4 none); LanguageStrings label; AppSettings.keyCodes index of its
	 * shortcut shown after the text, or -1.
	 */
	static final int[][] ROWS = {
		// options menu: quick start (pages), play control, play mode, music service, special
		// functions, update library, custom update, options, language, skin, exit
		{0, -1, 6, -1}, {1, -1, 7, -1}, {2, -1, 8, 4}, {3, -1, 9, -1}, {4, -1, 10, -1}, {9, -1, 15, -1},
		{10, -1, 16, -1}, {5, -1, 11, -1}, {6, -1, 12, -1}, {7, -1, 13, -1}, {8, -1, 14, -1},
		{11, 0, 17, 9}, {12, 0, 18, 10}, {13, 0, 19, 11}, {14, 0, 20, -1},
		// play/pause, stop, rewind, forward, previous, next, volume up, volume down
		{15, 1, 21, 0}, {16, 1, 23, 1}, {17, 1, 27, -1}, {18, 1, 26, -1}, {19, 1, 25, 3}, {20, 1, 24, 2},
		{21, 1, 28, 13}, {22, 1, 29, 14},
		// play modes 0 in order, 1 repeat list, 2 repeat song, 3 shuffle
		{23, 2, 32, -1}, {24, 2, 30, -1}, {25, 2, 31, -1}, {26, 2, 33, -1},
		// music service, in the order MusicPlayerMidlet handles them
		{27, 3, 34, -1}, {28, 3, 35, -1}, {29, 3, 36, -1}, {30, 3, 39, -1}, {31, 3, 38, -1},
		// A-B repeat, cancel it, remaining time, key lock, backlight, sleep, orientation, recommend, analyzer
		{33, 4, 40, 5}, {34, 4, 42, 6}, {35, 4, 44, 15}, {36, 4, 45, 8}, {37, 4, 46, 16}, {38, 4, 47, 7},
		{39, 4, 49, 17}, {40, 4, 50, -1}, {98, 4, 169, -1},
		// options: OptionsForm pages 0-6, skin info, about
		{41, 5, 51, -1}, {42, 5, 52, -1}, {43, 5, 53, -1}, {44, 5, 54, -1}, {45, 5, 55, -1}, {46, 5, 157, -1},
		{47, 5, 167, -1}, {48, 5, 168, -1}, {49, 5, 56, -1},
		// lyric menu: adjust (earlier, later, cancel), search as, delete, auto download, settings
		// (slow scroll, karaoke, fade, alignment: centre, left, right)
		{71, -2, 90, -1}, {68, 71, 91, -1}, {69, 71, 92, -1}, {70, 71, 93, -1}, {72, -2, 72, -1}, {73, -2, 78, -1},
		{74, -2, 89, -1}, {86, -2, 88, -1}, {75, 86, 154, -1}, {76, 86, 153, -1}, {85, 86, 166, -1},
		{84, 86, 101, -1}, {77, 84, 103, -1}, {78, 84, 102, -1}, {79, 84, 104, -1},
		// image viewer: previous, next, display mode (normal, centre, tile, stretch)
		{87, -3, 25, -1}, {88, -3, 24, -1}, {89, -3, 101, -1}, {90, 89, 178, -1}, {91, 89, 179, -1},
		{92, 89, 180, -1}, {93, 89, 181, -1},
		// equalizer edit, sent by MusicPlayerMidlet to the equalizer panel
		{80, -4, 94, -1}
	};
	private static final String[] NAMES = {"MENU", "LYRC", "VIEW", "EXIT", "RETN"};

	public static void init() {
		ContainerItem[] items = Menus.items = new ContainerItem[99];
		for (int i = 0; i < NAMES.length; i++)
			Menus.menus.put(NAMES[i], new Menu(NAMES[i]));
		for (int i = 0; i < ROWS.length; i++) {
			int parent = ROWS[i][1];
			ContainerItem item = items[ROWS[i][0]] = new ContainerItem(null);
			if (parent >= 0) {
				if (items[parent].getMenu() == null)
					items[parent].setMenu(new Menu(null));
				items[parent].getMenu().add(item);
			} else if (parent > -4)
				Menus.get(NAMES[-parent - 1]).add(item);
		}
		for (int i = 0; i < 4; i++) {
			items[11 + i].setName(MusicPlayerMidlet.screenNames[i]);
			items[23 + i].setSelected(AppSettings.playMode == i);
			items[90 + i].setSelected(AppSettings.viewerMode == i);
		}
		items[35].setSelected(AppSettings.showRemaining);
		items[37].setSelected(AppSettings.lightAlwaysOn);
		items[38].setSelected(false);
		items[98].setSelected(AppSettings.showAnalyzer);
		items[74].setSelected(AppSettings.autoDownload);
		items[75].setSelected(AppSettings.slowScroll);
		items[76].setSelected(AppSettings.karaoke);
		items[85].setSelected(AppSettings.lyricFade);
		items[77].setSelected(AppSettings.lyricAlign == Painter.HCENTER);
		items[78].setSelected(AppSettings.lyricAlign == Painter.LEFT);
		items[79].setSelected(AppSettings.lyricAlign == Painter.RIGHT);
		Menus.rebuild();
	}

	/**
	 * Makes the radio list of item index: the default entry, then the skin folders holding a
	 * skin.xml (skins) or the files (languages) in the folder of the music folder. An item's name
	 * is its path (the default language: the built-in labels, shipped as a label file); the one in
	 * use is ticked.
	 */
	static void list(int index, String folder, boolean skins) {
		Menu menu = new Menu(null);
		ContainerItem def = new ContainerItem(null);
		def.setName(skins ? "resource://skin/default/" : "resource://lang/default.txt");
		menu.add(def);
		String dir = AppSettings.rootPath + folder, current = skins ? ResourceLoader.getSkinPath() : AppSettings.language;
		boolean found = false;
		String[] names = FileUtils.list(dir);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (skins ? name.endsWith("/") && ResourceLoader.exists(dir + name + "skin.xml") : !name.endsWith("/")) {
				int end = skins ? name.length() - 1 : name.lastIndexOf('.');
				ContainerItem item = new ContainerItem(name.substring(0, end > 0 ? end : name.length()));
				item.setName(dir + name);
				item.setSelected(current != null && current.startsWith(dir + name));
				found |= item.isSelected();
				menu.add(item);
			}
		}
		def.setSelected(!found);
		Menus.items[index].setMenu(menu);
	}
}
