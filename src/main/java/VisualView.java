import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The custom update screen: lists every JSR-75 root and the folders in it to tick, then scans the
 * ticked ones into the library, adding the songs it does not hold yet.
 */
public final class VisualView extends List implements CommandListener {

	private final Vector urls = new Vector();

	public VisualView() {
		super(LanguageStrings.labels[16], Choice.MULTIPLE);
		for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
			String root = (String) roots.nextElement();
			add(root);
			try {
				FileConnection fc = (FileConnection) Connector.open("file:///" + root, Connector.READ);
				Enumeration names = fc.list();
				fc.close();
				while (names.hasMoreElements()) {
					String name = (String) names.nextElement();
					if (name.endsWith("/")) {
						add(root + name);
					}
				}
			} catch (Exception e) {
			}
		}
		addCommand(new Command(LanguageStrings.labels[1], Command.OK, 0));
		addCommand(new Command(LanguageStrings.labels[3], Command.CANCEL, 1));
		setCommandListener(this);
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
