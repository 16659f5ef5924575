import javax.microedition.media.Player;

/**
 * Helper of the playback tests: starts the MIDlet with songs music/a.mp3, b.mp3 ... ("Song a", "Artist a",
 * "Album a"), answers the first-run scan prompt with OK (the scan's box closes when the library is loaded); waits for the player.
 */
final class Songs {
	/** the controller, set once the MIDlet runs */
	static MusicPlayerMidlet midlet;

	/** Starts with n songs of the given length plus extra files, and scans them through the first-run prompt. */
	static void start(int n, int seconds, Object[] extra) throws Exception {
		int e = extra == null ? 0 : extra.length;
		Object[] files = new Object[2 * n + e];
		for (int i = 0; i < n; i++) {
			String c = String.valueOf((char) ('a' + i));
			files[2 * i] = "music/" + c + ".mp3";
			files[2 * i + 1] = Phone.mp3("Song " + c, "Artist " + c, "Album " + c, seconds);
		}
		if (e > 0)
			System.arraycopy(extra, 0, files, 2 * n, e);
		Phone.start(files);
		midlet = MusicPlayerMidlet.getInstance();
		Phone.answer(-6);
	}

	/** The file letter of the current song ("a" for music/a.mp3), null when none. */
	static String song() {
		SongInfo s = midlet.getCurrentSong();
		return s == null ? null : s.tags[1].substring(0, 1);
	}

	/** Waits until the player is in the state (-1: none). */
	static void waitState(final int state) throws InterruptedException {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return MusicPlayerMidlet.getInstance().getPlayerState() == state;
			}
		}, 5000);
	}

	/** Waits until song c plays. */
	static void waitPlaying(final String c) throws InterruptedException {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return c.equals(song()) && midlet.getPlayerState() == Player.STARTED;
			}
		}, 5000);
	}
}
