import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Loads the cover of a song that has none embedded: an image beside it in its folder, the one
 * named like the song first, else the first image the folder lists.
 */
public final class CoverLoader extends Thread {

	public final SongInfo song;
	/** the cover found, or null */
	public Image image;
	/** 0 waiting, 1 loading, 3 done */
	public volatile int state;

	public CoverLoader(SongInfo song) {
		this.song = song;
	}

	public void run() {
		state = 1;
		String path = song.tags[0];
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		int dot = path.lastIndexOf('.');
		String base = dot > folder.length() ? path.substring(0, dot) : path;
		image = load(base + ".jpg");
		if (image == null) {
			image = load(base + ".png");
		}
		String[] names = FileUtils.list(folder);
		for (int i = 0; image == null && i < names.length; i++) {
			String lower = names[i].toLowerCase();
			if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
				image = load(folder + names[i]);
			}
		}
		state = 3;
	}

	private static Image load(String url) {
		try {
			FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
			try {
				InputStream in = fc.openInputStream();
				try {
					return Image.createImage(in);
				} finally {
					in.close();
				}
			} finally {
				fc.close();
			}
		} catch (Throwable e) {
			return null;
		}
	}
}
