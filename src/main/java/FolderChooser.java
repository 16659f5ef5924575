import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The custom update screen: lists every JSR-75 root and the folders in it to tick, then scans the
 * ticked ones into the library, adding the songs it does not hold yet.
 */
public final class FolderChooser extends List implements CommandListener {

	private final Vector urls = new Vector();

	public FolderChooser() {
		super(LanguageStrings.labels[16], Choice.MULTIPLE);
		String[] roots = FileUtils.list("file:///");
		for (int r = 0; r < roots.length; r++) {
			add(roots[r]);
			String[] names = FileUtils.list("file:///" + roots[r]);
			for (int i = 0; i < names.length; i++) {
				if (names[i].endsWith("/")) {
					add(roots[r] + names[i]);
				}
			}
		}
		OptionsForm.okCancel(this, this);
	}

	private void add(String folder) {
		append(folder, null);
		urls.addElement("file:///" + folder);
	}

	public void commandAction(Command c, Displayable d) {
		Screen.getInstance().back();
		if (c.getCommandType() == Command.OK) {
			Vector chosen = new Vector();
			for (int i = 0; i < size(); i++) {
				if (isSelected(i)) {
					chosen.addElement(urls.elementAt(i));
				}
			}
			String[] paths = new String[chosen.size()];
			chosen.copyInto(paths);
			MusicPlayerMidlet.getInstance().scanPaths(paths, true);
		}
	}
}
