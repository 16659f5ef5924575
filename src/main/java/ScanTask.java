import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Scans every JSR-75 root for songs into the library, then saves and reloads it. A full scan
 * (not fastScan) empties the library first; a fast one adds only songs not yet in it.
 */
public class ScanTask extends Thread {

	private final MusicPlayerMidlet owner;
	private final boolean fastScan;
	/** the folders to scan, null for every root */
	String[] paths;

	public ScanTask(MusicPlayerMidlet owner, boolean fastScan) {
		this.owner = owner;
		this.fastScan = fastScan;
	}

	public void run() {
		FileUtils library = MusicPlayerMidlet.libraryOf(owner);
		for (int i = library.size() - 1; !fastScan && i >= 0; i--) {
			library.removeAt(i);
		}
		if (paths == null) {
			for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
				MusicPlayerMidlet.scan(owner, "file:///" + roots.nextElement(), fastScan);
			}
		} else {
			for (int i = 0; i < paths.length; i++) {
				MusicPlayerMidlet.scan(owner, paths[i], fastScan);
			}
		}
		FileUtils.save(library);
		MusicPlayerMidlet.completeScan(owner);
		// a cancelled scan's box was closed by its cancel button
		MessageBox box = MusicPlayerMidlet.messageBoxOf(owner);
		Page page = box.getParentScreen();
		if (!MusicPlayerMidlet.isScanCancelled(owner) && page != null && page.getDialog() == box) {
			page.closeDialog(AppSettings.pageAnimation);
			owner.showHint(LanguageStrings.labels[110]);
		}
	}
}
