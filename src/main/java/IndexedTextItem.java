import javax.microedition.lcdui.Image;

/***
 * Indexed text displays only a portion of an image, or one of several
 * comma-delimited texts, selected by an index.
 *
 */
public final class IndexedTextItem extends Widget implements Scrollable {
	private SkinStyle config;
	private int cellWidth = 0, cellHeight = 0;
	/**
	 * count is the number of image cells or strings.
	 */
	private int index = 0, count = 1;
	private Image image = null;
	private ImageRegion imageMetrics = null;
	private String[] strings = null;

	public IndexedTextItem() {
		super();
	}

	public IndexedTextItem(String name) {
		super();
		this.setName(name);
	}

	public final SkinStyle getConfig() {
		return this.config;
	}

	public final void setConfig(SkinStyle value) {
		this.config = value;
	}

	protected final void paint(Painter painter) {
		super.paint(painter);

		if (this.image != null) {
			int imageX, imageY;
			if (this.imageMetrics != null) {
				imageX = this.imageMetrics.getX();
				imageY = this.imageMetrics.getY();
			}
			else
				imageX = imageY = 0;

			// normalize image index
			if (this.index > this.count - 1)
				this.index = this.count - 1;
			// The image path clamps index into 0..count-1; the text path reads the nearest string.
			if (this.index < 0)
				this.index = 0;

			painter.drawRegion(
					this.image,
					imageX + this.cellWidth * this.index,
					imageY,
					this.cellWidth,
					this.cellHeight,
					0,
					0, 0,
					0);
		}
		else {
			// paint text
			painter.setFont(this.getFont());
			String text = null;

			if (this.strings == null)
				text = this.getText();
			else
				text = this.strings[Math.max(0, Math.min(this.index, this.count - 1))];

			// if nothing to draw, used an empty string
			if (text == null)
				text = "";

			// When unfocused, the back color is used as the text color.
			if (this.isFocused()) {
				painter.setColor(this.getTextColor());
				painter.drawString(
						text,
						0, 0,
						0);
			}
			else {
				painter.setColor(this.getBackColor());
				painter.drawString(
						text,
						0, 0,
						0);
			}
		}
	}

	public final void applyConfig() {
		if (this.config != null) {
			// apply parameters
			if (this.config.params != null) {
				this.index = this.config.params[0];
				this.count = this.config.params[1];
			}

			// apply image
			if (this.config.images != null) {
				if (this.config.images[0] != null) {
					this.image = this.config.images[0].getImage();
					this.imageMetrics = this.config.images[0].getRegion();
				}
			}

			if (this.image != null) {
				if (this.imageMetrics != null) {
					this.cellWidth = this.imageMetrics.getWidth();
					this.cellHeight = this.imageMetrics.getHeight();
				}
				else {
					this.cellWidth = this.image.getWidth();
					this.cellHeight = this.image.getHeight();
				}

				// For example, a 120 px strip with count 4 gives 30 px cells.
				this.cellWidth /= this.count;
			}
			else {
				// Pieces are trimmed, so "a, b ,c" with count 3 gives "a", "b", "c", and with count 2
				// "a", "b ,c": the last slot takes the rest. Text without a comma, or with count 1,
				// goes whole and untrimmed into slot 0.
				this.strings = new String[this.count];

				// split comma-delimited text
				String text = this.getText();
				int comma, i;
				if (text != null) {
					comma = text.indexOf(',');
					i = 0;
					if (comma >= 0 && this.count > 1) {
						// manually split each text
						for (; ; ) {
							this.strings[i++] = text.substring(0, comma).trim();
							if (comma < text.length()) {
								text = text.substring(comma + 1);
								comma = text.indexOf(',');
								if (comma < 0 || i >= this.count - 1) {
									this.strings[i] = text.trim();
									break;
								}
							}
							else {
								this.strings[i] = text.trim();
								break;
							}
						}
					}
					else
						// use full text on single item
						this.strings[0] = text;
				}
			}
		}
	}

	public final void release() {
		this.setImage(null);
		this.image = null;
	}

	/***
	 * Sets the current index into the strings or images for this
	 * item.
	 *  
	 * @param value an integer which specifies the index.
	 */
	public final void setIndex(int value) {
		this.index = value;
	}

	public final int getCount() {
		return this.count;
	}
}
