import javax.microedition.lcdui.Image;

/** Steps shared by the UI tests: a start past the first-start scan prompt, and what the screen shows of a widget. */
final class UiSteps {
	/** Starts the phone with these files and answers the scan prompt: scan (the files get listed) or cancel. */
	static void start(Object[] files) throws Exception {
		Phone.start(files);
		final MusicPlayerMidlet midlet = MusicPlayerMidlet.getInstance();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return midlet.getCurrentScreen().getDialog() != null;
			}
		}, 10000);
		Phone.press(files == null ? -7 : -6);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return midlet.getCurrentScreen().getDialog() == null;
			}
		}, 10000);
	}

	/** The named widget of the current page. */
	static Widget widget(String name) {
		return MusicPlayerMidlet.getInstance().getCurrentScreen().findWidget(name);
	}

	/** The pixels the screen draws now inside the widget's bounds, row by row. */
	static int[] shot(Widget w) {
		Image image = Image.createImage(240, 320);
		Screen.getInstance().paint(image.getGraphics());
		int[] pixels = new int[w.getWidth() * w.getHeight()];
		image.getRGB(pixels, 0, w.getWidth(), w.getX(), w.getY(), w.getWidth(), w.getHeight());
		return pixels;
	}
}
