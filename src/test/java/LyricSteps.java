import java.io.File;
import java.net.ServerSocket;

/** Helper of the lyric tests: song a (Songs) on the Lyric page, the lyric search stand-in, what the lyric widget shows. */
final class LyricSteps {
	/** Routes the MIDlet's HTTP to the stand-in serving these .lrc files (pairs name, text); null: nothing listens. */
	static void server(final String[] lrcs) throws Exception {
		ServerSocket free = new ServerSocket(0);
		final String port = String.valueOf(free.getLocalPort());
		free.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		if (lrcs == null)
			return;
		final File folder = File.createTempFile("lyrics", "");
		folder.delete();
		folder.mkdirs();
		for (int i = 0; i < lrcs.length; i += 2)
			java.nio.file.Files.write(new File(folder, lrcs[i]).toPath(), lrcs[i + 1].getBytes("UTF-8"));
		Thread t = new Thread() {
			public void run() {
				try {
					LyricServer.main(new String[] {port, folder.getPath()});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		Thread.sleep(300);
	}

	/** Starts with song a ("Song a" by "Artist a") and its lyric a.lrc beside it (none if null), goes to the Lyric page and plays. */
	static LyricCanvas play(String lrc, int seconds) throws Exception {
		Songs.start(1, seconds, lrc == null ? null : new Object[] {"music/a.lrc", lrc});
		Phone.press(-4);
		Phone.press(-4);
		org.junit.Assert.assertEquals("Lyric", Songs.midlet.getCurrentScreen().getName());
		Phone.press(-5);
		Songs.waitPlaying("a");
		return (LyricCanvas) Phone.widget("LyricShow");
	}

	/** The first row of the line the widget shows as current, null when none. */
	static String line(LyricCanvas c) {
		String[][] rows = c.lyricLines;
		int i = c.currentLine;
		return c.getState() != 5 || rows == null || i < 0 ? null : rows[i][0];
	}

	/** Waits until the widget shows this line as current. */
	static void waitLine(final LyricCanvas c, final String text) throws InterruptedException {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return text.equals(line(c));
			}
		}, 15000);
	}

	/** Waits until the widget is in this state (5 shown, -1 no lyric). */
	static void waitState(final LyricCanvas c, final int state) throws InterruptedException {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return c.getState() == state;
			}
		}, 10000);
	}

	/** Chooses Lyric menu item n as the Menu does (a check item flips first). */
	static void menu(int n) {
		ContainerItem item = Menus.items[n];
		if (item.isCheckable())
			item.setSelected(!item.isSelected());
		item.fire(new Event(item));
	}
}
