import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A playlist of SongInfo kept in a file: a ".db" list (library data/TTPod.db, history
 * data/History.db, data/Default.db) or an ".m3u" playlist. It is loaded on construction and
 * written by save() when modified.
 * <p>
 * .db format (DataOutputStream): int count, then per song 10 tags (boolean present, UTF text when
 * present), int duration, int bitRate, int sampleRate, int channelMode, boolean tagsLoaded.
 * .m3u: one path or file URL a line, '#' lines skipped; paths are taken relative to the list's
 * folder unless they start with "file:" or a drive ("c:\...").
 */
public final class FileUtils {

	private String path;
	private Vector songs = new Vector();
	private int index = -1;
	private int next = -1;
	private boolean modified;

	public FileUtils() {
	}

	public FileUtils(String path) {
		this.path = path;
		try {
			FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
			InputStream in = null;
			try {
				in = fc.openInputStream();
				if (isM3u()) {
					loadM3u(in);
				} else {
					DataInputStream data = new DataInputStream(in);
					for (int n = data.readInt(); n > 0; n--) {
						SongInfo song = new SongInfo();
						for (int i = 0; i < song.tags.length; i++) {
							song.tags[i] = data.readBoolean() ? data.readUTF() : null;
						}
						song.duration = data.readInt();
						song.bitRate = data.readInt();
						song.sampleRate = data.readInt();
						song.channelMode = data.readInt();
						song.tagsLoaded = data.readBoolean();
						songs.addElement(song);
					}
				}
			} finally {
				if (in != null) {
					in.close();
				}
				fc.close();
			}
		} catch (Exception e) {
			// a missing or broken file gives an empty list
		}
	}

	private boolean isM3u() {
		return path.toLowerCase().endsWith(".m3u");
	}

	private void loadM3u(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		String text = new String(bytes.toByteArray(), "UTF-8");
		String folder = path.substring(0, path.lastIndexOf('/') + 1);
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).replace('\\', '/').trim();
			start = end + 1;
			if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
				line = line.substring(1);
			}
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			SongInfo song = new SongInfo();
			song.tags[0] = line.startsWith("file:") ? line : line.indexOf(':') == 1 ? "file:///" + line : folder + line;
			song.tags[1] = line.substring(line.lastIndexOf('/') + 1);
			songs.addElement(song);
		}
	}

	/** Writes the list to its file if it was modified. */
	public static void save(FileUtils list) {
		if (list == null || !list.modified || list.path == null) {
			return;
		}
		FileConnection fc = null;
		try {
			createDirectory(list.path.substring(0, list.path.lastIndexOf('/') + 1));
			fc = (FileConnection) Connector.open(list.path, Connector.READ_WRITE);
			if (fc.exists()) {
				fc.truncate(0);
			} else {
				fc.create();
			}
			OutputStream out = fc.openOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			if (!list.isM3u()) {
				data.writeInt(list.songs.size());
			}
			for (int n = 0; n < list.songs.size(); n++) {
				SongInfo song = list.get(n);
				if (list.isM3u()) {
					data.write((song.tags[0] + "\r\n").getBytes("UTF-8"));
					continue;
				}
				for (int i = 0; i < song.tags.length; i++) {
					data.writeBoolean(song.tags[i] != null);
					if (song.tags[i] != null) {
						data.writeUTF(song.tags[i]);
					}
				}
				data.writeInt(song.duration);
				data.writeInt(song.bitRate);
				data.writeInt(song.sampleRate);
				data.writeInt(song.channelMode);
				data.writeBoolean(song.tagsLoaded);
			}
			data.close();
			list.modified = false;
		} catch (Exception e) {
			ErrorDialog.show("SAVE " + list.path + ": " + e.getMessage(), false);
		} finally {
			try {
				fc.close();
			} catch (Exception e) {
			}
		}
	}

	/** Whether a file or folder exists; false when it cannot be opened. */
	public static boolean exists(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
			boolean exists = fc.exists();
			fc.close();
			return exists;
		} catch (Exception e) {
			return false;
		}
	}

	/** Makes a folder (path ending in '/') and any missing folders above it. */
	public static void createDirectory(String path) {
		if (path == null || exists(path)) {
			return;
		}
		int parent = path.lastIndexOf('/', path.length() - 2) + 1;
		if (parent > "file:///".length()) {
			createDirectory(path.substring(0, parent));
		}
		try {
			FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			fc.mkdir();
			fc.close();
		} catch (Exception e) {
		}
	}

	/** The entries of a folder, folders ending in '/'; "file:///" gives the roots; none if it cannot be read. */
	public static String[] list(String url) {
		Vector v = new Vector();
		try {
			Enumeration en;
			FileConnection fc = null;
			if (url.equals("file:///")) {
				en = FileSystemRegistry.listRoots();
			} else {
				fc = (FileConnection) Connector.open(url, Connector.READ);
				en = fc.list();
			}
			while (en.hasMoreElements()) {
				v.addElement(en.nextElement());
			}
			if (fc != null) {
				fc.close();
			}
		} catch (Exception e) {
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	public String getPath() {
		return path;
	}

	/** Sets the file the list is saved to, without loading it. */
	public void setSource(String path) {
		this.path = path;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public int size() {
		return songs.size();
	}

	/** The song at i, or null when i is outside the list. */
	public SongInfo get(int i) {
		return i >= 0 && i < songs.size() ? (SongInfo) songs.elementAt(i) : null;
	}

	public SongInfo getCurrent() {
		return get(index);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** The index to play once the current player has closed, -1 for none. */
	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	/** The first song whose path (tags[0]) is path, or null. */
	public SongInfo find(String path) {
		for (int i = 0; i < songs.size(); i++) {
			if (path.equals(get(i).tags[0])) {
				return get(i);
			}
		}
		return null;
	}

	public void add(SongInfo song) {
		insert(song, songs.size());
	}

	/** Inserts at position i; the current index keeps pointing at the same song. */
	public void insert(SongInfo song, int i) {
		songs.insertElementAt(song, i);
		if (i <= index) {
			index++;
		}
		modified = true;
	}

	/** Removes the songs with this file name (tags[1]). */
	public void remove(String fileName) {
		for (int i = songs.size() - 1; i >= 0; i--) {
			if (fileName.equals(get(i).tags[1])) {
				removeAt(i);
			}
		}
	}

	public void removeAt(int i) {
		songs.removeElementAt(i);
		if (i < index) {
			index--;
		}
		modified = true;
	}
}
