import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Opens resources (resource:// from the jar, file:/// from the card) and loads skins. A skin is an
 * XML file (see skin/default/skin.xml): a &lt;skin&gt; element with the info attributes, &lt;style&gt;
 * elements (id, mode, params "1,2,3", colors "rrggbb,aarrggbb;row2", &lt;image&gt; and &lt;layer&gt;
 * children with src, region "x,y,w,h" and alpha) and &lt;page&gt; elements (name, orientation 0/5,
 * style, cycle) holding one element per widget: text, icon, bar, analyzer, panel, lyric, button, net,
 * list, with name, x, y, w, h, style, color, back, border, shadow, arc, font, text, focus, visible.
 * A skin in a .tsk archive is read through {@link #archive}.
 */
public final class ResourceLoader {
	public static SkinPackage archive;
	public static String skinName, skinAuthor, skinVersion, skinEmail, skinUrl;
	/** The skin file loaded. */
	private static String skinPath;
	private static Hashtable styles = new Hashtable();
	private static final String[] TAGS = {"text", "icon", "bar", "analyzer", "panel", "lyric", "button", "net", "list"};

	/** An input stream of the resource or file, or null when it cannot be opened. */
	public static InputStream open(String path) {
		try {
			if (path.startsWith("file:")) {
				FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
				if (fc.exists())
					return fc.openInputStream();
				fc.close();
				return null;
			}
			return ResourceLoader.class.getResourceAsStream(path.startsWith("resource:/") ? path.substring(10) : path);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean exists(String path) {
		InputStream is = open(path);
		try {
			is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Reads the skin's info and styles; its pages are read by loadPages. False if it cannot be read. */
	public static boolean loadSkin(String path) {
		SkinPackage old = archive;
		archive = path.endsWith(".tsk") ? new SkinPackage(path) : null;
		String dir = archive != null ? path + '|' : path.substring(0, path.lastIndexOf('/') + 1);
		Hashtable found = new Hashtable();
		try {
			KXmlParser p = parser(path);
			p.nextTag();
			p.require(XmlPullParser.START_TAG, null, "skin");
			String[] info = {p.getAttributeValue(null, "name"), p.getAttributeValue(null, "author"), p.getAttributeValue(null, "version"),
					p.getAttributeValue(null, "email"), p.getAttributeValue(null, "url")};
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if ("style".equals(p.getName())) {
					SkinStyle s = readStyle(p, dir);
					found.put(new Integer(s.id), s);
				} else
					skip(p);
			}
			skinName = info[0];
			skinAuthor = info[1];
			skinVersion = info[2];
			skinEmail = info[3];
			skinUrl = info[4];
		} catch (Exception e) {
			archive = old;
			return false;
		}
		skinPath = path;
		styles = found;
		return true;
	}

	/** The current skin file (null before one is loaded). */
	static String getSkinPath() {
		return skinPath;
	}

	/** The style with this id in the current skin, or null. */
	public static SkinStyle getStyle(int id) {
		return (SkinStyle) styles.get(new Integer(id));
	}

	/** Gives the widget the look of its style: the first layer as its image. */
	public static void applyStyle(SkinStyle style, Widget widget) {
		if (style != null && style.layers != null && style.layers[0] != null) {
			widget.setImage(style.layers[0].getImage());
			widget.setImageRegion(style.layers[0].getRegion());
		}
	}

	/**
	 * Builds the pages of the current skin (the default skin if none was loaded) for the
	 * orientation; an empty array if it has none.
	 */
	public final Page[] loadPages(int orientation) throws Exception {
		if (skinPath == null)
			loadDefault();
		Vector pages = new Vector();
		KXmlParser p = parser(skinPath);
		p.nextTag();
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if ("page".equals(p.getName()) && number(p, "orientation", 0) == orientation)
				pages.addElement(readPage(p));
			else
				skip(p);
		}
		Page[] result = new Page[pages.size()];
		pages.copyInto(result);
		return result;
	}

	/** Loads the default skin: the one for this screen size, for its size class, or the plain one. */
	static void loadDefault() {
		String base = "resource://skin/default/skin";
		if (!loadSkin(base + TTPod.screenSize + ".xml") && !loadSkin(base + TTPod.sizeClass + ".xml"))
			loadSkin(base + ".xml");
	}

	private static KXmlParser parser(String path) throws Exception {
		InputStream is = archive != null ? new ByteArrayInputStream(archive.readEntry("skin.xml")) : open(path);
		if (is == null)
			throw new Exception(path);
		KXmlParser p = new KXmlParser();
		p.setInput(is, "UTF-8");
		return p;
	}

	private static void skip(KXmlParser p) throws Exception {
		while (p.nextTag() == XmlPullParser.START_TAG)
			skip(p);
	}

	private static int number(KXmlParser p, String name, int fallback) {
		String v = p.getAttributeValue(null, name);
		return v == null ? fallback : Integer.parseInt(v.trim());
	}

	/** A colour written as hex rrggbb (opaque) or aarrggbb (ff.. = none). */
	private static int color(String v) {
		return (int) Long.parseLong(v.trim(), 16);
	}

	/** Splits "a,b,c" (sep ',') or "row;row" (sep ';'). */
	private static String[] split(String v, char sep) {
		Vector parts = new Vector();
		int i;
		while ((i = v.indexOf(sep)) >= 0) {
			parts.addElement(v.substring(0, i));
			v = v.substring(i + 1);
		}
		parts.addElement(v);
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	private static int[] numbers(String v, boolean hex) {
		String[] parts = split(v, ',');
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = hex ? color(parts[i]) : Integer.parseInt(parts[i].trim());
		return result;
	}

	private static SkinStyle readStyle(KXmlParser p, String dir) throws Exception {
		SkinStyle s = new SkinStyle();
		s.id = number(p, "id", 0);
		s.mode = number(p, "mode", 0);
		String v = p.getAttributeValue(null, "params");
		if (v != null)
			s.params = numbers(v, false);
		if ((v = p.getAttributeValue(null, "colors")) != null) {
			String[] rows = split(v, ';');
			s.colors = new int[rows.length][];
			for (int i = 0; i < rows.length; i++)
				s.colors[i] = numbers(rows[i], true);
		}
		Vector images = new Vector(), layers = new Vector();
		while (p.nextTag() == XmlPullParser.START_TAG) {
			String r = p.getAttributeValue(null, "region");
			int[] b = r == null ? null : numbers(r, false);
			SkinImage image = new SkinImage(ImageCache.getCachedImage(dir + p.getAttributeValue(null, "src")),
					b == null ? null : new ImageRegion(b[0], b[1], b[2], b[3]), number(p, "alpha", -1));
			("layer".equals(p.getName()) ? layers : images).addElement(image);
			skip(p);
		}
		if (!images.isEmpty()) {
			s.images = new SkinImage[images.size()];
			images.copyInto(s.images);
		}
		if (!layers.isEmpty()) {
			s.layers = new SkinImage[layers.size()];
			layers.copyInto(s.layers);
		}
		return s;
	}

	/** The style named by the element's style attribute, or an empty one. */
	private static SkinStyle styleOf(KXmlParser p) {
		SkinStyle s = getStyle(number(p, "style", -1));
		return s != null ? s : new SkinStyle();
	}

	private static Page readPage(KXmlParser p) throws Exception {
		Page page = new Page();
		page.setName(p.getAttributeValue(null, "name"));
		javax.microedition.lcdui.Image b = Screen.getInstance().getBuffer();
		page.setBounds(0, 0, b.getWidth(), b.getHeight());
		look(p, page);
		SkinStyle s = styleOf(p);
		if (s.layers == null)
			s.layers = new SkinImage[1];
		page.setStyle(s);
		applyStyle(s, page);
		page.setInCycle(number(p, "cycle", 1) != 0);
		page.setMenu(Menus.get("MENU"));
		page.setBackMenu(Menus.get("Main".equals(page.getName()) ? "EXIT" : "RETN"));
		while (p.nextTag() == XmlPullParser.START_TAG) {
			Widget w = readWidget(p);
			if (w != null)
				page.add(w);
			skip(p);
		}
		return page;
	}

	/** Colours, border arc and font of an element. */
	private static void look(KXmlParser p, Widget w) {
		String v;
		if ((v = p.getAttributeValue(null, "color")) != null)
			w.setTextColor(color(v));
		if ((v = p.getAttributeValue(null, "back")) != null)
			w.setBackColor(color(v));
		if ((v = p.getAttributeValue(null, "border")) != null)
			w.setBorderColor(color(v));
		if ((v = p.getAttributeValue(null, "shadow")) != null)
			w.setShadowColor(color(v));
		int arc = number(p, "arc", 0);
		w.setArc(arc, arc);
		if ((v = p.getAttributeValue(null, "font")) != null)
			w.setFont(Font.create(v.indexOf("small") >= 0 ? 8 : v.indexOf("large") >= 0 ? 16 : 0, Font.FACE, v.indexOf("bold") >= 0 ? 1 : 0));
	}

	/** Makes the widget of one page element (null for an unknown element). */
	private static Widget readWidget(KXmlParser p) {
		String tag = p.getName(), name = p.getAttributeValue(null, "name"), text = p.getAttributeValue(null, "text");
		int type = 0;
		while (type < TAGS.length && !TAGS[type].equals(tag))
			type++;
		Widget w;
		switch (type) {
		case 0: w = new AnimatedTextItem(name, null); break;
		case 1: w = new IndexedTextItem(name); break;
		case 2: w = new SeekBar(name); break;
		case 3: w = new Analyzer(name); break;
		case 4: w = new ScreenPanel(); w.setName(name); break;
		case 5: w = new LyricCanvas(name); break;
		case 6: w = new ButtonItem(name); break;
		case 7: w = new NetAnimation(name); break;
		case 8: w = new ListView(name); break;
		default: return null;
		}
		w.setBounds(number(p, "x", 0), number(p, "y", 0), number(p, "w", 0), number(p, "h", 0));
		look(p, w);
		w.setFocusable(number(p, "focus", 0) != 0);
		w.setVisible(number(p, "visible", 1) != 0);
		SkinStyle s = styleOf(p);
		w.setStyle(s);
		if (text != null)
			w.setText(text);
		if (w instanceof AnimatedTextItem) {
			((AnimatedTextItem) w).setConfig(s);
			((AnimatedTextItem) w).applyConfig();
		} else if (w instanceof IndexedTextItem) {
			((IndexedTextItem) w).setConfig(s);
			((IndexedTextItem) w).applyConfig();
		} else if (w instanceof SeekBar)
			((SeekBar) w).updateFromStyle();
		else if (w instanceof Analyzer) {
			((Analyzer) w).setModel(s);
			((Analyzer) w).applyConfig();
		} else if (w instanceof LyricCanvas)
			((LyricCanvas) w).setLyricInfo(s);
		applyStyle(s, w);
		return w;
	}
}
