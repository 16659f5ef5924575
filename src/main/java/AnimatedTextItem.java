import javax.microedition.lcdui.Image;

/***
 * Text that scrolls when it is too long and can cycle through a set
 * of lines to create an animation effect.
 *
 */
public final class AnimatedTextItem extends Widget implements Scrollable {
	private int scrollMode;
	/**
	 * scrollLimit is the text width minus the item width and is positive only when the text
	 * overflows. scrollOffset moves between 0 and -scrollLimit. charOffset is the vertical shift
	 * while changing lines.
	 */
	private int scrollLimit, scrollOffset, scrollStep, charOffset;
	private SkinStyle config;
	private long startDelay;
	private long lastTick;
	private long stepInterval;
	private boolean reversing;
	private boolean waiting;
	private Image glyphs;
	private ImageRegion glyphMetrics;
	private int glyphWidth, glyphHeight;
	private int backColor;
	private int defaultAlign, currentAlign;
	private String[] lines;
	private int lineIndex;
	private boolean advancing;

	public AnimatedTextItem() {
		this.scrollStep = 1;
		this.startDelay = 5000L;
		this.reversing = false;
		this.waiting = true;
		// An alpha below 0xff in backColor makes paint use shadow text.
		this.backColor = 0xff000000;
		this.defaultAlign = Painter.ALIGN_LEFT;
		this.currentAlign = this.defaultAlign;
		// -1 means the item's own text is current, before any entry of lines.
		this.lineIndex = -1;
		this.advancing = false;
	}

	public AnimatedTextItem(String name, String text) {
		this();
		this.setName(name);
		super.setText(text);
	}

	public final SkinStyle getConfig() {
		return this.config;
	}

	public final void setConfig(SkinStyle value) {
		this.config = value;
	}

	protected final void paint(Painter painter) {
		super.paint(painter);

		// prepare font
		Font font = this.getFont();
		if (font == null)
			font = Font.getDefault();
		painter.setFont(font);
		painter.setColor(this.getTextColor());

		// make sure the text is present
		if (this.getText() == null)
			return;

		// racingX places the incoming line by currentAlign. slowX places the current line by
		// defaultAlign, or at 0 left-aligned when it overflows and scrolls.
		int racingX = 0, slowX = 0, slowAlign, span;
		String currentText = null;
		String nextText = null;
		int currentLine = this.lineIndex;
		int nextLine = this.lineIndex + 1;

		switch (this.currentAlign) {
		case Painter.ALIGN_HCENTER:
			racingX = this.getWidth() >> 1; break;
		case Painter.ALIGN_RIGHT:
			racingX = this.getWidth() - 1; break;
		// Unknown values are written back as left so later passes see a valid alignment.
		default:
			racingX = 0;
			this.currentAlign = Painter.ALIGN_LEFT; break;
		}
		if (this.scrollLimit > 0)
			slowAlign = Painter.ALIGN_LEFT;
		else {
			switch (this.defaultAlign) {
			case Painter.ALIGN_HCENTER:
				slowX = this.getWidth() >> 1; break;
			case Painter.ALIGN_RIGHT:
				slowX = this.getWidth() - 1; break;
			default:
				slowX = 0;
				this.defaultAlign = Painter.ALIGN_LEFT; break;
			}
			slowAlign = this.defaultAlign;
		}

		// Index -1 shows the own text with lines[0] next. After the last entry of lines, the own
		// text comes next again.
		if (currentLine < 0) {
			currentText = this.getText();
			if (this.lines != null
				&& nextLine < this.lines.length)
				nextText = this.lines[nextLine];
		}
		else {
			// scroll to next line
			if (this.lines != null) {
				currentText = null;
				if (currentLine < this.lines.length)
					currentText = this.lines[currentLine];
				if (nextLine < this.lines.length)
					nextText = this.lines[nextLine];
				else
					nextText = this.getText();
			}
			// back to the original text
			else
				currentText = this.getText();
		}

		// draw current line at top
		// draw next line at bottom
		span = font.getHeight() + 2;

		// The next line sits one span below. Both move up by charOffset, so the next line reaches
		// the top once charOffset equals span. The glyph path ignores scrollOffset.
		if (this.glyphs != null) {
			this.drawGlyphs(painter, currentText, slowX, -this.charOffset, this.defaultAlign | Painter.ALIGN_TOP);
			this.drawGlyphs(painter, nextText, slowX, span - this.charOffset, this.defaultAlign | Painter.ALIGN_TOP);
		}
		else if (((this.backColor >>> 24) < 0xff)) {
			// draw text with shadow
			if (currentText != null)
				ImageUtils.drawShadowText(painter,
						currentText,
						slowX + this.scrollOffset,
						-this.charOffset,
						this.getTextColor(),
						this.getShadowColor(),
						slowAlign | Painter.ALIGN_TOP);
			if (nextText != null)
				ImageUtils.drawShadowText(painter,
						nextText,
						racingX,
						span - this.charOffset,
						this.getTextColor(),
						this.getShadowColor(),
						this.currentAlign | Painter.ALIGN_TOP);
		}
		else {
			if (currentText != null)
				painter.drawString(
						currentText,
						slowX + this.scrollOffset,
						-this.charOffset,
						slowAlign | Painter.ALIGN_TOP);
			if (nextText != null)
				painter.drawString(
						nextText,
						racingX,
						span - this.charOffset,
						this.currentAlign | Painter.ALIGN_TOP);
		}
	}

	/***
	 * Draws a string of characters using an image with a sequence of glyphs in
	 * ASCII order ranging from '-'(45) to ':'(58).
	 *  
	 * @param painter a Painter instance.
	 * @param text the string of characters to draw.
	 * @param x the starting x coordinate.
	 * @param y the starting y coordinate.
	 * @param align the drawing alignment.
	 */
	private void drawGlyphs(Painter painter, String text, int x, int y, int align) {
		// Characters outside '-'..':' are skipped but still advance x. Width alignment assumes one
		// glyphWidth per character.
		if (text == null)
			return;

		int glyphX, glyphY;
		if (this.glyphMetrics != null) {
			glyphX = this.glyphMetrics.getX();
			glyphY = this.glyphMetrics.getY();
		}
		else
			glyphX = glyphY = 0;

		// set base marks
		if ((align & Painter.ALIGN_BOTTOM) == Painter.ALIGN_BOTTOM)
			y -= this.glyphHeight;
		else if ((align & Painter.ALIGN_VCENTER) == Painter.ALIGN_VCENTER)
			y -= (this.glyphHeight >> 1);
		if ((align & Painter.ALIGN_RIGHT) == Painter.ALIGN_RIGHT)
			x -= (text.length() * this.glyphWidth);
		else if ((align & Painter.ALIGN_HCENTER) == Painter.ALIGN_HCENTER)
			x -= (text.length() * this.glyphWidth >> 1);

		int i, ch;

		// draw each character
		for (i = 0; i < text.length(); ++i) {
			// For example, '0' - '-' = 3, so the source x is glyphX + 3 * glyphWidth.
			ch = text.charAt(i) - '-';
			if (ch >= 0 && ch < 14)
				painter.drawRegion(
						this.glyphs,
						glyphX + ch * this.glyphWidth,
						glyphY,
						this.glyphWidth,
						this.glyphHeight,
						0,
						x,
						y,
						0);
			x += this.glyphWidth;
		}
	}

	/***
	 * Sets the strings displayed by the animation.
	 *
	 * @param value an array of strings displayed as sequence.
	 */
	public final void setLines(String[] value) {
		// Null or the same array is ignored. A new array restarts at the own text.
		if (value != null && this.lines != value) {
			this.lines = value;
			this.lineIndex = -1;
			this.layout();
		}
	}

	public final void setText(String value) {
		super.setText(value);
	}

	/**
	 * Returns true when visible state changed. After each pause of startDelay, one step runs per
	 * stepInterval.
	 */
	public final boolean advance() {
		// set start delay
		boolean update = false;
		if (this.waiting) {
			if (this.lastTick + this.startDelay < System.currentTimeMillis()) {
				this.lastTick = System.currentTimeMillis();
				this.waiting = false;
			}
		}
		else if (this.lastTick + this.stepInterval < System.currentTimeMillis()) {
			this.lastTick = System.currentTimeMillis();
			update = true;
			// A line change runs after a full horizontal pass, or right away when the text fits.
			if (this.advancing) {
				if (this.lines != null) {
					// get font
					Font font = this.getFont();
					if (font == null)
						font = Font.getDefault();
					// Slides by scrollStep until one span (font height + 2) is covered. It then
					// moves to the next line, wraps to -1 after the last one, and layout resets
					// all offsets.
					if (this.charOffset < font.getHeight() + 2)
						this.charOffset += this.scrollStep;
					else {
						this.charOffset = 0;
						++this.lineIndex;
						if (this.lineIndex > this.lines.length - 1)
							this.lineIndex = -1;
						this.layout();
						this.advancing = false;
					}
				}
				else
					this.advancing = false;
			}
			else if (this.scrollLimit > 0) {
				// Mode 0 or unknown scrolls back and forth, 1 scrolls left once, 2 scrolls right
				// once and -1 leaves the track. Each finished pass pauses and then changes line.
				switch (this.scrollMode) {
				default:
					// scroll back and forth
					if (!this.reversing) {
						this.scrollOffset -= this.scrollStep;
						if (this.scrollOffset <= -this.scrollLimit) {
							this.reversing = true;
							this.waiting = true;
						}
					}
					else {
						this.scrollOffset += this.scrollStep;
						if (this.scrollOffset > 0) {
							this.reversing = false;
							this.waiting = true;
							this.advancing = true;
						}
					}
					break;
				case 1:
					// scroll once to the left
					this.scrollOffset -= this.scrollStep;
					if (this.scrollOffset <= -this.scrollLimit) {
						this.waiting = true;
						this.scrollOffset = 0;
						this.advancing = true;
					}
					break;
				// Starting from 0, the first step jumps to -scrollLimit, then the text moves right
				// back to 0.
				case 2:
					// scroll once to the right
					this.scrollOffset += this.scrollStep;
					if (this.scrollOffset > 0) {
						this.scrollOffset = -this.scrollLimit;
						this.waiting = true;
						this.advancing = true;
					}
					break;
				case -1:
					// free this item from the track
					Track track = this.getTrack();
					if (track != null)
						track.remove(this);
					update = false; break;
				}
			}
			else if (this.lines != null)
				this.advancing = true;
			else
				update = false;
		}

		return update;
	}

	/**
	 * Picks the current and next text the same way paint does, measures them, resets all animation
	 * state and registers with the track.
	 */
	protected final void layout() {
		// get font
		Font font = this.getFont();
		if (font == null)
			font = Font.getDefault();

		// set text to associated members
		String currentText = null;
		String nextText = null;

		// preference is for cycling text lines
		if (this.lines != null
				&& this.lineIndex >= 0
				&& this.lineIndex < this.lines.length) {
			currentText = this.lines[this.lineIndex];
			if (this.lineIndex + 1 < this.lines.length)
				nextText = this.lines[this.lineIndex + 1];
			else
				nextText = this.getText();
		}
		else {
			currentText = this.getText();
			// An empty lines array gives no next line.
			if (this.lines != null && this.lines.length > 0)
				nextText = this.lines[0];
		}

		// compute scroll limit
		this.scrollLimit = 0;
		if (currentText != null)
			this.scrollLimit = font.stringWidth(currentText);
		// For example, 300 px of text in a 176 px item gives 124 px of scrolling. Text that fits
		// gives zero or less, so it does not scroll.
		this.scrollLimit -= this.getWidth();

		if (nextText != null) {
			// A next line that does not fit is left-aligned so its start stays visible.
			if (font.stringWidth(nextText) >= this.getWidth())
				this.currentAlign = Painter.ALIGN_LEFT;
			else
				this.currentAlign = this.defaultAlign;
		}
		else
			this.currentAlign = this.defaultAlign;

		this.scrollOffset = 0;
		this.charOffset = 0;
		this.reversing = false;
		this.waiting = true;
		this.advancing = false;

		// add to the tracking routine if active
		if (this.scrollLimit > 0 || this.lines != null) {
			Track track = this.getTrack();
			if (track != null) {
				// The start delay counts from this moment.
				this.lastTick = System.currentTimeMillis();
				track.add(this);
			}
			else
				throw new IllegalArgumentException(
						"This method cannot be called before the Text is fully initialized");
		}

		super.layout();
	}

	/**
	 * params order is mode, step interval in ms, step in px, alignment (1 center, 2 right, else
	 * left) and start delay. There must be at least five entries.
	 */
	public final void applyConfig() {
		if (this.config != null) {
			// apply animation parameters
			if (this.config.params != null) {
				this.scrollMode = this.config.params[0];
				this.stepInterval = this.config.params[1];
				this.scrollStep = this.config.params[2];
				switch (this.config.params[3]) {
				case 1:
					this.defaultAlign = Painter.ALIGN_HCENTER; break;
				case 2:
					this.defaultAlign = Painter.ALIGN_RIGHT; break;
				default:
					this.defaultAlign = Painter.ALIGN_LEFT; break;
				}
				this.startDelay = this.config.params[4];
			}

			// apply glyph images
			if (this.config.images != null) {
				if (this.config.images[0] != null) {
					this.glyphs = this.config.images[0].getImage();
					this.glyphMetrics = this.config.images[0].getRegion();
				}
			}

			// apply background color
			if (this.config.colors != null) {
				if (this.config.colors[0] != null)
					this.backColor = this.config.colors[0][0];
			}
		}

		if (this.glyphs != null) {
			if (this.glyphMetrics != null) {
				this.glyphWidth = this.glyphMetrics.getWidth();
				this.glyphHeight = this.glyphMetrics.getHeight();
			}
			else {
				this.glyphWidth = this.glyphs.getWidth();
				this.glyphHeight = this.glyphs.getHeight();
			}

			// number of glyphs is 14
			this.glyphWidth /= 14;
		}
	}

	public final void release() {
		this.setImage(null);
		this.glyphs = null;
	}
}
