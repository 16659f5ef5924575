import javax.microedition.lcdui.Image;

/**
 * <p>Seek bar with a movable thumb.</p>
 * <p>Flag bit 1 makes the bar vertical, flag bit 16 reverses its direction.</p>
 */
final public class SeekBar extends Widget implements Scrollable {
  
  /**
   * Width or height of the thumb.
   */
  private int thickness = 10;
  private int position = 0;
  private int range = 100;
  private int colour = 0x0;
  
  private SkinStyle style;
  private Image backgroundImage;
  private Image thumbImage;
  private ImageRegion backgroundRegion;
  private ImageRegion thumbRegion;
  
  // bit flag=1 if vertical
  private int flags;

  /**
   * Default instance.
   */
  public SeekBar() {
    super();
  }

  /**
   * Prepare an uninitialized bar with maximum range 100.
   * @param name media name to display
   */
  public SeekBar(String name) {
    super();
    setName(name);
    position = 0;
    range = 100;
  }

  /**
   * @return the style
   */
  public final SkinStyle getStyle() {
    return style;
  }

  /**
   * Apply mutable style.
   * @param style the style to set
   */
  public final void setStyle(SkinStyle style) {
    this.style = style;
  }
  
  /**
   * @return integer 0..range
   */
  public final int getPosition() {
    return position;
  }

  /**
   * Show seek bar progress to
   * @param value position from 0 to {@link #range}
   */
  public final void setPosition(int value) {
    this.position = value;
  }

  /**
   * Indicate in which range the <var>value</var>s is expressed.
   * @param ranges maximum value, at least 1
   */
  public final void setRange(int ranges) {
    // Keeping range at least 1 means paint and updatePosition never divide by zero.
    this.range = (ranges > 1) ? ranges : 1;
  }
  
  /**
   * Paint according to the coded rules.
   * @param g the graphics context to paint at
   */
  protected final void paint(Painter g) {
    super.paint(g);
    
    int px = g.getClipX();
    int py 	= g.getClipY();
    int clipSbw = g.getClipWidth();
    int clipSbh = g.getClipHeight();
    int inset = thickness;
    // no thumb when its colour is fully set
    if(((colour>>>24)&0xff) == 0xff) {
      inset = 0;
    }
    int offset2 = getBorderColor() >>> 24;
    // A 1-pixel margin is kept for the border unless the top byte of the border colour is 0xff.
    int offset1 = offset2 != 0xff ? 1 : 0;
    if((flags&1)==0) { // horizontal
      // The thumb travels over the width minus its own thickness and both margins. For example,
      // width 110, inset 10, margin 1: span 98, and position 50 of 100 gives 49.
      int span = getWidth()-inset-(offset1<<1);
      // thumb offset for the current position
      int asum = span*position/range;
      // bck filled
      if(((getBackColor()>>>24)&0xff) != 0xff) {
        // The background clip reaches the middle of the thumb. With bit 16 set, asum is mirrored
        // whether or not a background is drawn. For example, position 0 gives 110 - 2 - 0 - 10 =
        // 98, the right end.
        if((flags&16)==0) {
          // from the left up to the position
          g.setClip(offset1, offset1, asum+(inset>>1), getHeight() - (offset1 << 1));
        } else {
          // reversed: position counted from the right
          asum = getWidth() - (offset1 << 1) - asum - inset;
          g.setClip(asum, offset1,  getWidth()-(offset1<<1)-asum
            +(inset>>1), getHeight()-(offset1<<1));
        }
        drawBackground(g);
        g.setClip(px, py, clipSbw, clipSbh);
      }
      else if((flags&16)!=0) asum = getWidth() - (offset1 << 1) - asum-inset;
      
      // thumb
      if(inset > 0 && ((colour>>>24)&0xff) != 0xff) {
        // The thumb is skipped when its thickness is 0 or the top (alpha) byte of colour is 0xff.
        if(thumbImage != null) {
          int pictureOfs = 0, picturePos = 0, thumbH=0;
          if(thumbRegion != null) {
            picturePos = thumbRegion.getX();
            pictureOfs = thumbRegion.getY();
            thumbH = thumbRegion.getHeight();
          } else thumbH = thumbImage.getHeight();
          g.drawRegion(thumbImage, 
            picturePos, pictureOfs, inset, thumbH, 0, 
            (asum),
            0, 0);
        } else {
          g.setColor(colour);
          g.fillRoundRect(asum+offset1, offset1,  
            inset, getHeight()-(offset1<<1), getArcWidth(), getArcHeight());
        }
      }

    } else { // vertical
      
      int span = getHeight() - inset - (offset1 << 1);
      // Same computation as the horizontal case, using the height.
      int asum = span * position / range;

      // bck filled
      if(((getBackColor()>>>24)&0xff) != 0xff) {
        if((flags&16)==0) {
          // from the top down to the position
          g.setClip(offset1, offset1, getWidth() - (offset1 << 1), asum+(inset>>1));
        } else {
          // reversed: position counted from the bottom
          asum = getHeight() - (offset1 << 1) - asum - inset;
          g.setClip(offset1, asum,  getWidth() - (offset1 << 1), 
            getHeight() - (offset1 << 1) - asum+(inset >> 1));
        }
        drawBackground(g);
        g.setClip(px, py, clipSbw, clipSbh);
      }
      else if((flags&16)!=0) asum = getHeight() - (offset1 << 1) - asum - inset;
      
      // thumb
      if(inset > 0 && ((colour>>>24)&0xff) != 0xff) {
        if(thumbImage != null) {
          int pictureOfs = 0, pictureXofs = 0, thumbW=0;
          if(thumbRegion != null) {
            pictureXofs = thumbRegion.getX();
            pictureOfs = thumbRegion.getY();
            thumbW = thumbRegion.getWidth();
          } else thumbW = thumbImage.getWidth();
          g.drawRegion(thumbImage, 
            pictureXofs, pictureOfs, thumbW, inset, 0, 
            0, asum,
            0);
        } else {
          g.setColor(colour);
          g.fillRoundRect(offset1, asum+offset1, 
            getWidth() - (offset1 << 1), inset, getArcWidth(), getArcHeight());
        }
      }
    }
  }

  private void drawBackground(Painter g) {
    if(backgroundImage != null) {
      if(backgroundRegion == null) g.drawImage(backgroundImage, 
        0, 0, 0);
      else g.drawRegion(backgroundImage, backgroundRegion.getX(), 
        backgroundRegion.getY(),
        backgroundRegion.getWidth(), backgroundRegion.getHeight(), 
        0, 0, 0, 0);
    } else {
      g.setColor(getBackColor());
      g.fillRoundRect(0, 0, getWidth(), getHeight(), getArcWidth(), getArcHeight());
    }
  }

  /**
   * Initialize image and all flags from style.
   * <p>Style parameters are stored in SkinStyle struct:</p>
   * <ul>
   * <li><var>params[0]</var>flags as bit combination</li>
   * <li><var>params[1]</var>thumb thickness</li>
   * </ul>
   * Colours:
   * <ul>
   * <li><var>colors[0]</var>[0] border colour</li>
   * <li><var>colors[1]</var>[0] thumb colour</li>
   * </ul>
   * Images:
   * <ul>
   * <li><var>images[0]</var>background picture + clipping rectangle</li>
   * <li><var>images[1]</var>indicator picture + clipping rectangle</li>
   * </ul>
   */
  public final void updateFromStyle() {
    // Thickness is reset so that the fallback below applies whenever the style gives none.
    this.thickness = 0;
    if(style != null) {
      if(style.params != null) {
        this.flags = style.params[0];
        this.thickness = style.params[1];
      }
      if(style.colors != null) {
        if(style.colors[0] != null)
          this.setBorderColor(style.colors[0][0]);
        if(style.colors.length > 1 && style.colors[1] != null)
          this.colour = style.colors[1][0];
      }
      if(style.images != null) {
        if(style.images[0] != null) {
          backgroundImage = style.images[0].getImage();
          backgroundRegion = style.images[0].getRegion();
        }
        if(style.images.length > 1 && style.images[1] != null) {
          thumbImage = style.images[1].getImage();
          thumbRegion = style.images[1].getRegion();
        }
      }
    }
    // Without a thickness, the thumb image's width (horizontal) or height (vertical) is used.
    // Without an image, the bar's full cross size is used.
    if(thickness <= 0) {
      if(thumbImage != null) {
        if((flags&1)==0) {
          if(thumbRegion != null) {
            thickness = thumbRegion.getWidth();
          } else thickness = thumbImage.getWidth();
        }
        else {
          if(thumbRegion != null) {
            thickness = thumbRegion.getHeight();
          } else thickness = thumbImage.getHeight();
        }
      } else {
        if((flags&1)==0) thickness = getHeight();
        else thickness = getWidth();
      }
    }
  }

  /**
   * Remove references to media elements
   */
  public final void clearImages() {
    setImage(null);
    thumbImage = null;
    backgroundImage = null;
  }

  /**
   * Bind to a menu item.
   * @param item the item to set
   */
  public final void setMenuItem(Widget item) {
    super.setMenuItem(item);
  }

  /**
   * Retrieve the bound menu item.
   * @return the menu.item or <code>null</code> if none was given
   */
  public final Widget getMenuItem() {
    return super.getMenuItem();
  }

  /**
   * Respond to drag event to update slider position.
   * @param x the x coordinate of the pointer location
   * @param y the y coordinate of the pointer location
   */
  public final void onPointerDragged(int x, int y) {
    updatePosition(x, y);
    // inherit actions
    super.onPointerDragged(x, y);
  }

  public final void onPointerPressed(int x, int y) {
    updatePosition(x, y);
    // inherited actions
    super.onPointerPressed(x, y);
  }

  /**
   * Set the position from a pointer location.
   * @param x
   * @param y
   */
  private void updatePosition(int x, int y) {
    int newPos;
    if((flags&1)==0) { // horizontal
      int offset = getWidth();
      if((flags&16)==0) {
        // The pointer coordinate is clamped to 0..size. Reversed bars measure from the far edge.
        if(x <= offset) newPos = x;
        else newPos = offset;
        if(newPos < 0) newPos = 0;
      } else {
        if(x < 0) newPos = 0;
        else if(x>offset) newPos = offset;
        else newPos = x;
        newPos = offset - newPos; // minus upper bound
      }
      // For example, width 200, range 100 and x 50 give 25; a reversed bar gives (200 - 50) * 100
      // / 200 = 75.
      position = newPos*range/offset;
    } else { // vertical
      int offset = getHeight();
      if((flags&16)==0) {
        if(y <= offset) newPos = y;
        else newPos = offset;
        if(newPos < 0) newPos = 0;
      } else {
        if(y < 0) newPos = 0;
        else if(y>offset) newPos = offset;
        else newPos = y;
        newPos = offset - newPos; // minus upper bound
      }
      position = newPos*range/offset;
    }
    // The position is kept within 0..range, and the bar is then repainted.
    if(position < 0) position = 0;
    if(position > range) position = range;
    repaint();
  }

}
