import java.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the MIDlet TTPod once per test JVM in MicroEmulator (headless, 240x320, memory record
 * stores), with the phone's card in a fresh temporary folder, and lets a test press keys, answer message boxes,
 * choose menu rows, wait and look at what is shown.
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
		for (int i = 0; i < ids.length; i++) {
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

	/** A white PNG picture of size x size pixels. */
	public static byte[] png(int size) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(0, 0, size, size);
		javax.imageio.ImageIO.write(image, "png", out);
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

	/** Waits for a message box on the current page (the first-start scan question, a prompt), answers it with the key and waits till it closes. */
	public static void answer(int key) throws InterruptedException {
		final MusicPlayerMidlet midlet = MusicPlayerMidlet.getInstance();
		waitFor(new Check() {
			public boolean ok() {
				return midlet.getCurrentScreen().getDialog() != null;
			}
		}, 10000);
		press(key);
		waitFor(new Check() {
			public boolean ok() {
				return midlet.getCurrentScreen().getDialog() == null;
			}
		}, 20000);
	}

	/** Opens the page menu (left soft key) and chooses a row in each menu in turn: n rows down, or -n rows up. */
	public static void menu(int[] rows) throws InterruptedException {
		press(-6);
		for (int i = 0; i < rows.length; i++) {
			for (int k = 0; k < Math.abs(rows[i]); k++)
				press(rows[i] < 0 ? -1 : -2);
			press(-5);
		}
	}

	/** The displayable shown now (the Screen, or a form, list or other screen of the MIDlet). */
	public static Displayable current() {
		return Display.getDisplay(TTPod.getInstance()).getCurrent();
	}

	/** Waits until the display shows an instance of the class, and returns it. */
	public static Displayable shown(final Class type) throws InterruptedException {
		waitFor(new Check() {
			public boolean ok() {
				return type.isInstance(current());
			}
		}, 5000);
		return current();
	}

	/** The named widget of the current page. */
	public static Widget widget(String name) {
		return MusicPlayerMidlet.getInstance().getCurrentScreen().findWidget(name);
	}

	/** The text of the current page's widget. */
	public static String text(String widget) {
		return widget(widget).getText();
	}

	/** Asserts that the current page's widget shows the text within 2 s (too short for playback alone to reach a later time). */
	public static void waitText(String widget, String text) throws InterruptedException {
		String shown = text(widget);
		for (long end = System.currentTimeMillis() + 2000; !text.equals(shown) && System.currentTimeMillis() < end; shown = text(widget))
			Thread.sleep(50);
		org.junit.Assert.assertEquals(widget, text, shown);
	}

	/** The pixels the current page draws now inside the widget's bounds, row by row. */
	public static int[] shot(Widget w) {
		Image image = Image.createImage(240, 320);
		MusicPlayerMidlet.getInstance().getCurrentScreen().paint(new Painter(image.getGraphics()));
		int[] pixels = new int[w.getWidth() * w.getHeight()];
		image.getRGB(pixels, 0, w.getWidth(), w.getX(), w.getY(), w.getWidth(), w.getHeight());
		return pixels;
	}

	/** A private field's value. */
	public static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
