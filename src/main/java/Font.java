/**
 * A font for Painter: wraps the lcdui font.
 */
public final class Font {
	public static final int FACE = javax.microedition.lcdui.Font.FACE_PROPORTIONAL;
	public static final int STYLE = javax.microedition.lcdui.Font.STYLE_PLAIN;
	private static Font defaultFont;
	final javax.microedition.lcdui.Font font;

	private Font(javax.microedition.lcdui.Font font) {
		this.font = font;
	}

	public static Font getDefault() {
		if (defaultFont == null)
			defaultFont = new Font(javax.microedition.lcdui.Font.getDefaultFont());
		return defaultFont;
	}

	/** size, face and style take the lcdui values (size 0 = medium). */
	public static Font create(int size, int face, int style) {
		return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String s) {
		return font.stringWidth(s);
	}
}
