import java.io.File;

/**
 * Test helper: starts the MIDlet TTPod once per test JVM in MicroEmulator (headless, 240x320, memory record
 * stores), with the phone's card in a fresh temporary folder, and lets a test press keys and wait.
 */
public final class Phone {
	public static File card;

	/** Starts the MIDlet with the given files already on the card (pairs of path below the card, content). */
	public static void start(Object[] files) throws Exception {
		File home = File.createTempFile("phone", "");
		home.delete();
		card = new File(home, ".microemulator/filesystem/c:");
		new File(card, "ttpod").mkdirs();
		for (int i = 0; files != null && i < files.length; i += 2) {
			File f = new File(card, (String) files[i]);
			f.getParentFile().mkdirs();
			java.nio.file.Files.write(f.toPath(), files[i + 1] instanceof byte[] ? (byte[]) files[i + 1] : ((String) files[i + 1]).getBytes("UTF-8"));
		}
		System.setProperty("user.home", home.getPath());
		// the system class loader gets none of the MIDlet properties that MicroEmulator injects
		System.setProperty("microedition.configuration", "CLDC-1.1");
		System.setProperty("microedition.profiles", "MIDP-2.0");
		System.setProperty("microedition.platform", "MicroEmulator-2.0");
		final String[] args = {"--impl", "org.microemu.cldc.file.FileSystem", "--classpath",
				new File("device").getAbsoluteFile().toURI().toString(), "--device", "240x320/device.xml",
				"--rms", "memory", "--appclassloader", "system", "--logCallLocation", "false", "TTPod"};
		Thread t = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(args);
			}
		};
		t.setDaemon(true);
		t.start();
		waitFor(new Check() {
			public boolean ok() {
				return TTPod.getInstance() != null && MusicPlayerMidlet.getInstance().getCurrentScreen() != null;
			}
		}, 20000);
	}

	/** An MP3 file: an ID3v2.3 tag with title, artist and album, then silent 128 kbit/s 44.1 kHz frames. */
	public static byte[] mp3(String title, String artist, String album, int seconds) throws Exception {
		java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
		String[] ids = {"TIT2", "TPE1", "TALB"};
		String[] values = {title, artist, album};
		for (int i = 0; i < 3; i++) {
			byte[] v = values[i].getBytes("ISO-8859-1");
			frames.write(ids[i].getBytes("ISO-8859-1"));
			frames.write(new byte[] {0, 0, 0, (byte) (v.length + 1), 0, 0, 0});
			frames.write(v);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int n = frames.size();
		out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (n >> 7), (byte) (n & 127)});
		frames.writeTo(out);
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		for (int i = seconds * 44100 / 1152; i > 0; i--)
			out.write(frame);
		return out.toByteArray();
	}

	public interface Check {
		boolean ok();
	}

	/** Waits until the check holds, failing after the given milliseconds. */
	public static void waitFor(Check check, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** Presses and releases a host key (-1..-7 arrows, fire, soft keys; '0'..'9', '*', '#'). */
	public static void press(int key) throws InterruptedException {
		Screen.getInstance().keyPressed(key);
		Screen.getInstance().keyReleased(key);
		Thread.sleep(200);
	}
}
