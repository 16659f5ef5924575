/*
 * Moves the player's settings between the static fields below and the record store, one group of
 * fields per record, each written with DataOutputStream and read back by load in the same field
 * order. Both load and save open the shared store handle, call the per-record helpers, and close
 * the handle in a finally block. When a step throws, both delete the store, rebuild it with
 * placeholder records, and recompute the audio formats and storage root from the device. The
 * private helpers and saveLanguage assume the handle is already open, so any new caller must call
 * openStore before them and closeStore after.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Holds the player settings as static fields, kept in record store "TTPOD" with one group of
 * fields per record id (1, 2, 3, 5 to 11), plus the flags and a user id in record 1 of store "TTPOD_1".
 */
public final class AppSettings {
	public static int viewerMode = 1;
	/**
	 * Replaced by load with the int read from the second store, or with 0 when that store can't be
	 * read, so this 65535 lasts only until the first load.
	 */
	public static int flags = 65535;
	public static int idleTimeout = 30000;
	public static int playMode = 0;
	public static int defaultVolume = 50;
	public static int volumeStep = 10;
	public static int seekInterval = 0;
	public static int sleepAction = 1;
	public static int sleepSeconds = 1200;
	public static int orientation = 0;
	public static int startScreen = 0;
	public static int lightLevel = 50;
	public static int netMode = 0;
	public static boolean autoPlay = false;
	public static boolean repeatAll = true;
	public static boolean showRemaining = false;
	public static boolean pageAnimation = true;
	public static boolean lightAlwaysOn = false;
	public static boolean fadeSound = false;
	/**
	 * Must be non-null before saveSettings runs, because writeUTF throws on null. load and
	 * recreateStore fill it through findRootPath.
	 */
	public static String rootPath;
	public static String uuid = "";
	public static boolean showAnalyzer = true;
	public static int lyricStyle = 0;
	public static int lastIndex = 0;
	public static int listStyle = 0;
	public static boolean alarmEnabled = false;
	public static boolean timerEnabled = false;
	public static int alarmTime = 0;
	public static int timerTime = 50400000;
	public static boolean autoDownload = false;
	public static boolean autoSaveLyric = true;
	public static boolean firstLyricOnly = false;
	public static boolean lyricFade = true;
	public static boolean slowScroll = true;
	public static boolean karaoke = false;
	public static int lyricAlign = 1;
	/**
	 * Saved as an empty string when null, so after a reload it is "" rather than null.
	 */
	public static String lyricDir = null;
	public static boolean showCover = false;
	public static boolean readEmbeddedCover = false;
	public static boolean searchOption = false;
	public static boolean searchWhole = false;
	public static int coverMode = 1;
	public static String searchQuery = null;
	// key codes of the mapped actions, persisted in record 6
	public static int[] keyCodes = {53, 50, 54, 52, 49, 51, 65587, 65578, 65571, 48, 55, 56, 57, 65593, 65591, 65585,
			65592, 65584, 65586};
	/**
	 * Filter patterns built by detectFormats, each followed by '|'; an empty or null value at load
	 * time starts detection again.
	 */
	public static String supportedFormats = null;
	public static String formatFilter = null;
	public static boolean preferId3v1 = false;
	public static boolean readTags = true;
	public static boolean compatMode = false;
	public static boolean confirmExit = false;
	public static String lastFolder = "";
	public static String language = null;
	public static String lastPlaylist = null;
	public static int lastSongIndex = 0;
	public static int playPosition = 0;
	public static int wasPlaying = 0;
	public static String defaultUserId = null;
	/**
	 * Handle to "TTPOD", null whenever the store is closed; the private save helpers and
	 * loadKeyCodes use it without checking.
	 */
	private static RecordStore recordStore = null;

	/**
	 * Opens without creating, so a missing store raises RecordStoreNotFoundException, rethrown
	 * unchecked, which load and save catch in order to rebuild the store. While the store is open,
	 * a second call does nothing.
	 */
	public static void openStore() {
		try {
			if (recordStore == null) {
				recordStore = RecordStore.openRecordStore("TTPOD", false);
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * The field is cleared only after the close succeeds, so a failed close leaves the handle set
	 * and rethrows.
	 */
	public static void closeStore() {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Replaces the store with a fresh one holding 15 one-byte records with ids 1 to 15, so every
	 * id passed to setRecord exists. The delete may fail because the store may not exist yet.
	 * recordStore is left open for the caller, whose finally block closes it.
	 */
	private void recreateStore() {
		try {
			closeStore();
			try {
				RecordStore.deleteRecordStore("TTPOD");
			} catch (Exception ex) {
			}
			recordStore = RecordStore.openRecordStore("TTPOD", true);
			for (int idx = 0; idx < 15; idx++) {
				recordStore.addRecord(new byte[1], 0, 1);
			}
			// A fresh store has no stored formats or root, so both are computed from the device.
			detectFormats();
			findRootPath();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	private static void findRootPath() {
		int count = 0;
		Enumeration enumeration = FileSystemRegistry.listRoots();
		String root = "";
		while (enumeration.hasMoreElements()) {
			count++;
			root = (String) enumeration.nextElement();
		}
		String toneDir;
		// With one root or none, the device's tones directory property is used instead of a root.
		if (count < 2) {
			toneDir = System.getProperty("fileconn.dir.tones");
		} else {
			toneDir = new StringBuffer("file:///").append(root).toString();
		}
		if (!FileUtils.exists(new StringBuffer(String.valueOf(toneDir)).append("ttpod/").toString())) {
			String[] subDirs = {"other/", "sounds/", "others/", "sound/"};
			for (int idx = 0; idx < subDirs.length; idx++) {
				String candidate;
				if (FileUtils.exists(candidate = new StringBuffer("file:///").append(root).append(subDirs[idx]).append("ttpod/").toString())) {
					rootPath = candidate;
					return;
				}
			}
			toneDir = System.getProperty("fileconn.dir.tones");
			if (!FileUtils.exists(new StringBuffer(String.valueOf(toneDir)).append("ttpod/").toString())) {
				toneDir = new StringBuffer("file:///").append(root).toString();
			}
		}
		rootPath = new StringBuffer(String.valueOf(toneDir)).append("ttpod/").toString();
	}

	/**
	 * Maps each content type the player reports for any protocol to a file-name pattern, keyed by
	 * pattern, so types that share a pattern collapse: audio/mpeg and audio/mp3 both give "*.mp3"
	 * and the later one is kept. The tests run in order, so audio/basic becomes "*.wav" before the
	 * "au" test is reached, and audio/amr-wb matches "wb" as "*.awb" rather than "amr".
	 */
	private static void detectFormats() {
		String[] supportedContentTypes = Manager.getSupportedContentTypes(null);
		Hashtable hashtable = new Hashtable();
		if (supportedContentTypes != null) {
			for (int idx = 0; idx < supportedContentTypes.length; idx++) {
				if (supportedContentTypes[idx].startsWith("audio")) {
					if (supportedContentTypes[idx].endsWith("mp3") || supportedContentTypes[idx].endsWith("mpeg") || supportedContentTypes[idx].endsWith("mpg3") || supportedContentTypes[idx].endsWith("mpeg3")) {
						hashtable.put("*.mp3", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("wav") || supportedContentTypes[idx].endsWith("basic")) {
						hashtable.put("*.wav", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("wma")) {
						hashtable.put("*.wma", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("aac")) {
						hashtable.put("*.aac|*.m4a", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("au")) {
						hashtable.put("*.au", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("wb")) {
						hashtable.put("*.awb", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("mid") || supportedContentTypes[idx].endsWith("midi")) {
						hashtable.put("*.mid|*.midi", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("xmf")) {
						hashtable.put("*.xmf", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("seq")) {
						hashtable.put("*.jts", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("amr")) {
						hashtable.put("*.amr", supportedContentTypes[idx]);
					}
				} else if (supportedContentTypes[idx].startsWith("video")) {
					if (supportedContentTypes[idx].endsWith("3gp") || supportedContentTypes[idx].endsWith("3gpp")) {
						hashtable.put("*.3gp", supportedContentTypes[idx]);
					} else if (supportedContentTypes[idx].endsWith("mpeg")) {
						hashtable.put("*.mp4", supportedContentTypes[idx]);
					}
				} else if (supportedContentTypes[idx].endsWith("realmedia")) {
					hashtable.put("*.ra|*.rm|*.rv", supportedContentTypes[idx]);
				}
			}
		}
		// Hashtable order is unspecified, so the joined list can come out as "*.wav|*.mp3|" or in
		// any other order.
		StringBuffer buffer = new StringBuffer();
		Enumeration enumeration = hashtable.keys();
		while (enumeration.hasMoreElements()) {
			buffer.append(enumeration.nextElement());
			buffer.append('|');
		}
		supportedFormats = buffer.toString();
		// Set to this fixed list on every detection, replacing any value that was loaded.
		formatFilter = "*.mp4|*.3gp|*.rm|*.ra|*.rv|*.xmf|*.jts|*.amr|*.mid|*.midi|*.au|*.awb|*.wav|";
		ErrorDialog.show(new StringBuffer("SUPPORT AUDIO FORMATION:").append(supportedFormats).toString(), true);
	}

	/**
	 * Writes record 1. The field order must match load exactly, because the record has no tags and
	 * one mismatch shifts every later value. volumeStep is still written so that the int load
	 * skips keeps its slot.
	 */
	private static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeInt(playMode);
			dataOut.writeInt(defaultVolume);
			dataOut.writeInt(volumeStep);
			dataOut.writeInt(seekInterval);
			dataOut.writeInt(sleepAction);
			dataOut.writeInt(sleepSeconds);
			dataOut.writeInt(orientation);
			dataOut.writeInt(startScreen);
			dataOut.writeInt(lightLevel);
			dataOut.writeInt(netMode);
			dataOut.writeBoolean(showRemaining);
			dataOut.writeBoolean(autoPlay);
			dataOut.writeBoolean(repeatAll);
			dataOut.writeBoolean(pageAnimation);
			dataOut.writeBoolean(lightAlwaysOn);
			dataOut.writeBoolean(fadeSound);
			dataOut.writeUTF(rootPath);
			dataOut.writeUTF(uuid);
			dataOut.writeBoolean(showAnalyzer);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(1, data, 0, data.length);
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	private static void saveLyricSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeBoolean(autoDownload);
			dataOut.writeBoolean(autoSaveLyric);
			dataOut.writeBoolean(firstLyricOnly);
			dataOut.writeBoolean(lyricFade);
			dataOut.writeBoolean(slowScroll);
			dataOut.writeBoolean(karaoke);
			dataOut.writeInt(lyricAlign);
			if (lyricDir == null) {
				// Two zero bytes are exactly what writeUTF writes for an empty string, so load
				// reads "" back for a null directory.
				dataOut.writeShort(0);
			} else {
				dataOut.writeUTF(lyricDir);
			}
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(2, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Writes record 3 as two booleans and then two ints, 10 bytes, in the order load reads them.
	 */
	private static void saveTimerSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeBoolean(alarmEnabled);
			dataOut.writeBoolean(timerEnabled);
			dataOut.writeInt(alarmTime);
			dataOut.writeInt(timerTime);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(3, data, 0, data.length);
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Record 5 holds lastIndex, lyricStyle and listStyle as 12 bytes, in load's reading order.
	 */
	private static void saveStyles() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeInt(lastIndex);
			dataOut.writeInt(lyricStyle);
			dataOut.writeInt(listStyle);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(5, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Reads into the existing array and never resizes it. A record shorter than 19 ints stops at
	 * the first missing int, so every entry from there on keeps its default; the one-byte
	 * placeholder of a fresh store fails the first read and keeps all of them.
	 */
	private static void loadKeyCodes() {
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(6)));
			try {
				for (int idx = 0; idx < keyCodes.length; idx++) {
					keyCodes[idx] = input.readInt();
				}
			} catch (Exception ex) {
			}
			input.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Writes each code as a 4-byte int, 76 bytes for the 19 entries, which loadKeyCodes reads back
	 * in order.
	 */
	private static void saveKeyCodes() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytes);
			for (int idx = 0; idx < keyCodes.length; idx++) {
				dataOut.writeInt(keyCodes[idx]);
			}
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(6, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Record 7 holds only lastFolder; a null value makes writeUTF throw, and that exception
	 * reaches save's catch.
	 */
	private static void saveLastFolder() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeUTF(lastFolder);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(7, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Unlike the other writers it is public, save never calls it, and it doesn't open the store
	 * itself, so a caller must call openStore first and closeStore after. A null language makes
	 * writeUTF throw.
	 */
	public static void saveLanguage() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeUTF(language);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(8, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	private static void savePlaylistState() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytes);
			// A null playlist is stored as "", and the field keeps that "", because writeUTF
			// rejects null.
			if (lastPlaylist == null) {
				lastPlaylist = "";
			}
			dataOut.writeUTF(lastPlaylist);
			dataOut.writeInt(lastSongIndex);
			dataOut.writeInt(playPosition);
			dataOut.writeInt(wasPlaying);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(10, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	private static void saveCoverSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeBoolean(showCover);
			dataOut.writeBoolean(readEmbeddedCover);
			dataOut.writeBoolean(searchOption);
			dataOut.writeBoolean(searchWhole);
			dataOut.writeInt(coverMode);
			// Same empty-string encoding as lyricDir: a null query reads back as "".
			if (searchQuery == null) {
				dataOut.writeShort(0);
			} else {
				dataOut.writeUTF(searchQuery);
			}
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(11, data, 0, data.length);
			bytes.close();
			dataOut.close();
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Reads each record in its own try, so a short or corrupt record stops only its own group and
	 * leaves the group's remaining fields at their current values. With a fresh store's one-byte
	 * zero record, a group that starts with a boolean gets false from that byte and then fails;
	 * record 2, for example, sets autoDownload to false and keeps the rest.
	 */
	public final void load() {
		try {
			AppSettings.openStore();
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
			try {
				playMode = input.readInt();
				defaultVolume = input.readInt();
				// the stored volume step is read but not restored
				input.readInt();
				seekInterval = input.readInt();
				sleepAction = input.readInt();
				sleepSeconds = input.readInt();
				orientation = input.readInt();
				startScreen = input.readInt();
				lightLevel = input.readInt();
				netMode = input.readInt();
				showRemaining = input.readBoolean();
				autoPlay = input.readBoolean();
				repeatAll = input.readBoolean();
				pageAnimation = input.readBoolean();
				lightAlwaysOn = input.readBoolean();
				fadeSound = input.readBoolean();
				rootPath = input.readUTF();
				uuid = input.readUTF();
				showAnalyzer = input.readBoolean();
			} catch (Exception ex) {
			}
			input.close();
			if (rootPath == null || rootPath.trim().length() == 0 || rootPath.indexOf(':') <= 0) {
				findRootPath();
			}
			DataInputStream input1 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(2)));
			try {
				autoDownload = input1.readBoolean();
				autoSaveLyric = input1.readBoolean();
				firstLyricOnly = input1.readBoolean();
				lyricFade = input1.readBoolean();
				slowScroll = input1.readBoolean();
				karaoke = input1.readBoolean();
				lyricAlign = input1.readInt();
				lyricDir = input1.readUTF();
			} catch (Exception ex) {
			}
			input1.close();
			DataInputStream input2 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
			try {
				alarmEnabled = input2.readBoolean();
				timerEnabled = input2.readBoolean();
				alarmTime = input2.readInt();
				timerTime = input2.readInt();
			} catch (Exception ex) {
			}
			input2.close();
			DataInputStream input3 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(5)));
			try {
				lastIndex = input3.readInt();
				lyricStyle = input3.readInt();
				listStyle = input3.readInt();
			} catch (Exception ex) {
			}
			input3.close();
			// Record 6 is read by loadKeyCodes, which relies on the store opened above.
			AppSettings.loadKeyCodes();
			DataInputStream input4 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(7)));
			try {
				lastFolder = input4.readUTF();
			} catch (Exception ex) {
			}
			input4.close();
			DataInputStream input5 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(8)));
			try {
				language = input5.readUTF();
			} catch (Exception ex) {
			}
			input5.close();
			DataInputStream input6 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(9)));
			try {
				supportedFormats = input6.readUTF();
				formatFilter = input6.readUTF();
				readTags = input6.readBoolean();
				preferId3v1 = input6.readBoolean();
				confirmExit = input6.readBoolean();
				compatMode = input6.readBoolean();
			} catch (Exception ex) {
			}
			input6.close();
			// Keeps formatFilter non-null so that save's writeUTF of it can't throw.
			if (formatFilter == null) {
				formatFilter = "";
			}
			// Detection also resets formatFilter to its fixed list, replacing the value just read.
			if (supportedFormats == null || supportedFormats.length() == 0) {
				detectFormats();
			}
			DataInputStream input7 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(10)));
			try {
				lastPlaylist = input7.readUTF();
				lastSongIndex = input7.readInt();
				playPosition = input7.readInt();
				wasPlaying = input7.readInt();
			} catch (Exception ex) {
			}
			input7.close();
			DataInputStream input8 = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(11)));
			try {
				showCover = input8.readBoolean();
				readEmbeddedCover = input8.readBoolean();
				searchOption = input8.readBoolean();
				searchWhole = input8.readBoolean();
				coverMode = input8.readInt();
				searchQuery = input8.readUTF();
			} catch (Exception ex) {
			}
			input8.close();
		} catch (Exception ex) {
			recreateStore();
		} finally {
			AppSettings.closeStore();
		}
		// Stays 0 when "TTPOD_1" is missing or unreadable, and defaultUserId then keeps its value.
		flags = 0;
		RecordStore store = null;
		try {
			// Opened without creating; if the store is missing, store stays null and the catch
			// below handles it.
			store = RecordStore.openRecordStore("TTPOD_1", false);
			DataInputStream input;
			flags = (input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)))).readInt();
			defaultUserId = input.readUTF();
			input.close();
			store.closeRecordStore();
		} catch (Exception ex) {
			// a record of the flags alone (no user id) ends in readUTF: the store is closed all the same
			try {
				// When opening failed, store is null, so this throws a NullPointerException that
				// is swallowed here.
				store.closeRecordStore();
			} catch (Exception ex2) {
			}
		}
	}

	/**
	 * Writes records 1 to 3 and 5 to 11 in one open session, then the flags record in the second
	 * store. On any failure it rebuilds the store and replays every group writer except record 9,
	 * which keeps its placeholder until a later save succeeds; load then fails to read that record
	 * and, if supportedFormats is still empty, runs detectFormats.
	 */
	public final void save() {
		try {
			AppSettings.openStore();
			saveSettings();
			saveLyricSettings();
			saveTimerSettings();
			saveStyles();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataOut;
			(dataOut = new DataOutputStream(bytes)).writeUTF(supportedFormats);
			dataOut.writeUTF(formatFilter);
			dataOut.writeBoolean(readTags);
			dataOut.writeBoolean(preferId3v1);
			dataOut.writeBoolean(confirmExit);
			dataOut.writeBoolean(compatMode);
			byte[] data = bytes.toByteArray();
			recordStore.setRecord(9, data, 0, data.length);
			bytes.close();
			dataOut.close();
			saveKeyCodes();
			saveLastFolder();
			savePlaylistState();
			saveCoverSettings();
		} catch (Exception ex) {
			// A failure in these replayed writers isn't caught and leaves save, although the
			// finally block still closes the store.
			recreateStore();
			saveSettings();
			saveLyricSettings();
			saveTimerSettings();
			saveStyles();
			saveKeyCodes();
			saveLastFolder();
			savePlaylistState();
			saveCoverSettings();
		} finally {
			AppSettings.closeStore();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bytes);
		try {
			dataOut.writeInt(flags);
			// If defaultUserId is null, writeUTF throws and the empty catch keeps just the 4-byte
			// code.
			dataOut.writeUTF(defaultUserId);
		} catch (Exception ex) {
		}
		byte[] data = bytes.toByteArray();
		RecordStore store = null;
		// A missing second store is created with one placeholder record, so setRecord(1) below has
		// a record to replace.
		try {
			store = RecordStore.openRecordStore("TTPOD_1", false);
		} catch (Exception ex) {
			try {
				(store = RecordStore.openRecordStore("TTPOD_1", true)).addRecord(new byte[1], 0, 1);
			} catch (Exception ex2) {
			}
		}
		try {
			// If creation also failed, store is null and the resulting exception is only printed.
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			dataOut.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Never returns; the RuntimeException return type only lets callers put throw in front of
		// the call. The same object is rethrown, so the catch (Exception) blocks in load and save
		// still receive a RecordStoreException unchanged.
		throw (T) thrown;
	}
}
