/*
 * Form item that captures a key binding. A press of any non-navigation key becomes the stored
 * value, and a held key, unless the item is fixed, becomes the same code with bit 16 set. The
 * value is drawn as a centred name built by keyName. keyPressed records the previous value in
 * lastKey, keyReleased notifies the form's state listener only when the value changed since that
 * press, and revertKey restores lastKey. While a bindable key is held, traverse keeps focus so the
 * press is not taken as navigation. The static helpers at the end give outside code access to
 * private state and actions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

public final class KeyChooserItem
  extends CustomItem
{
  /**
   * The low 16 bits hold the key code and bit 16 marks a long press; 0 means no key is set.
   */
  private int keyValue = 0;
  /**
   * Value before the latest press, compared by keyReleased to detect a change and restored by
   * revertKey.
   */
  private int lastKey = 0;
  /**
   * Key currently held down, reset to 0 on release; traverse reads it.
   */
  private int heldKey = 0;
  /**
   * When true, keyRepeated does nothing, so long-press bindings cannot be made.
   */
  private boolean fixed = false;
  private boolean enabled = true;
  private Font font;
  private Command defaultCommand = new Command(LanguageStrings.labels[172], Command.OK, 0);
  
  public KeyChooserItem(String label)
  {
    super(label);
    init();
  }
  
  public KeyChooserItem(String label, boolean fixedKey)
  {
    super(label);
    this.fixed = fixedKey;
    init();
  }
  
  /**
   * Shared by both constructors after super; the font is set only when it is still null.
   */
  private void init()
  {
    setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_VCENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_EXPAND);
    if (this.font == null) {
      this.font = Font.getDefaultFont();
    }
    setDefaultCommand(this.defaultCommand);
    setItemCommandListener(new ItemCommandHandler(this));
  }
  
  protected final int getMinContentHeight()
  {
    // One text line plus two pixels; the width is a fixed 150 in both the minimum and the
    // preferred query.
    return this.font.getHeight() + 2;
  }
  
  protected final int getMinContentWidth()
  {
    return 150;
  }
  
  protected final int getPrefContentHeight(int width)
  {
    return this.font.getHeight() + 2;
  }
  
  protected final int getPrefContentWidth(int height)
  {
    return 150;
  }
  
  protected final void paint(Graphics graphics, int width, int height)
  {
    // The background is filled first so the previous name is erased; only the text color depends
    // on enabled.
    graphics.setColor(13684944);
    graphics.fillRect(0, 0, width, height);
    if (this.enabled) {
      graphics.setColor(0);
    } else {
      graphics.setColor(13947080);
    }
    graphics.setFont(this.font);
    graphics.drawString(keyName(this.keyValue, true), width >> 1, 0, Graphics.TOP | Graphics.HCENTER);
  }
  
  public final int getKeyValue()
  {
    return this.keyValue;
  }
  
  public final void setKeyValue(int keyValue)
  {
    this.keyValue = keyValue;
  }
  
  /**
   * Returns whether the value changed, so callers repaint only when it did.
   */
  private boolean updateKey(int keyValue)
  {
    if (keyValue != this.keyValue)
    {
      this.keyValue = keyValue;
      return true;
    }
    return false;
  }
  
  protected final boolean traverse(int direction, int viewportWidth, int viewportHeight, int[] visibleRect)
  {
    // keep focus while a non-navigation key is held down
    if ((this.heldKey != 0) && (!isNavigationKey(this.heldKey))) {
      return true;
    }
    return super.traverse(direction, viewportWidth, viewportHeight, visibleRect);
  }
  
  protected final void keyPressed(int keyCode)
  {
    // lastKey is taken before any update, even for navigation keys or a disabled item, so release
    // compares against the value at the start of this press.
    this.heldKey = keyCode;
    this.lastKey = this.keyValue;
    if ((this.enabled) && (!isNavigationKey(keyCode))) {
      if (updateKey(keyCode)) {
        repaint();
      }
    }
  }
  
  protected final void keyRepeated(int keyCode)
  {
    // Only a repeat of a bindable key on an enabled, non-fixed item is stored. The code is masked
    // to 16 bits first: a held KEY_NUM5 (53) becomes 0x10035, and a held left soft key -6 becomes
    // 0x1FFFA, which keyName reads back as -6 with the long-press suffix.
    if ((this.enabled) && (!this.fixed))
    {
      if (isNavigationKey(keyCode)) {
        return;
      }
      // bit 16 marks a long press
      if (updateKey((keyCode &= 0xFFFF) | 0x10000)) {
        repaint();
      }
    }
  }
  
  private boolean isNavigationKey(int keyCode)
  {
    int gameAction = getGameAction(keyCode);
    // A key counts as navigation when it maps to a direction or fire game action, unless it is the
    // matching digit key (2 for UP, 8 for DOWN, 4, 6, 5), so digit keys stay bindable.
    if (((gameAction == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)) || ((gameAction == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)) || ((gameAction == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) || ((gameAction == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) || ((gameAction == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5))) {
      return true;
    }
    return false;
  }
  
  protected final void keyReleased(int keyCode)
  {
    this.heldKey = 0;
    // The listener is notified only on a real change, so a repeat of the same key stays silent.
    if ((this.enabled) && (!isNavigationKey(keyCode)) && (this.keyValue != this.lastKey)) {
      notifyStateChanged();
    }
  }
  
  public final void revertKey()
  {
    this.keyValue = this.lastKey;
    repaint();
  }
  
  protected final void showNotify()
  {
    super.showNotify();
    repaint();
  }
  
  /**
   * With forDisplay the result is the bare name plus a bracketed long-press label; otherwise the
   * name and a "." suffix are wrapped in brackets, so 0x10035 gives "[5.]".
   */
  public static String keyName(int key, boolean forDisplay)
  {
    String name = null;
    String suffix = "";
    if (key != 0)
    {
      int modifier;
      if ((modifier = key >> 16) == 1) {
        if (forDisplay) {
          suffix = new StringBuffer(String.valueOf('[')).append(LanguageStrings.labels[148]).append(']').toString();
        } else {
          suffix = ".";
        }
      }
      int code;
      // the low 16 bits as a signed value, so negative codes such as the soft keys keep their sign
      switch ((code = (short)key))
      {
      case -205: 
        name = "确定键";
        break;
      case -201: 
        name = "上";
        break;
      case -202: 
        name = "下";
        break;
      case -203: 
        name = "左";
        break;
      case -204: 
        name = "右";
        break;
      case -6: 
        name = "左软键";
        break;
      case -7: 
        name = "右软键";
        break;
      case -10: 
        name = "拨号键";
        break;
      case -11: 
        name = "挂机键";
        break;
      default: 
        // Digit, pound and star key codes equal their character codes, so they are shown as that
        // character. Other codes are shown in hex, and a negative code gives its full 32-bit form,
        // e.g. -3 becomes 0xfffffffd.
        if (((code >= Canvas.KEY_NUM0) && (code <= Canvas.KEY_NUM9)) || (code == Canvas.KEY_POUND) || (code == Canvas.KEY_STAR)) {
          name = String.valueOf((char)code);
        } else {
          name = new StringBuffer("0x").append(Integer.toHexString(code)).toString();
        }
        break;
      }
    }
    String result;
    if (name != null)
    {
      if (forDisplay) {
        result = new StringBuffer(String.valueOf(name)).append(suffix).toString();
      } else {
        result = new StringBuffer(String.valueOf('[')).append(name).append(suffix).append(']').toString();
      }
    }
    else if (forDisplay) {
      // Key 0 leaves name null, which gives label 149 for display and empty text otherwise.
      result = LanguageStrings.labels[149];
    } else {
      result = "";
    }
    return result;
  }
  
  static boolean isEnabled(KeyChooserItem item)
  {
    return item.enabled;
  }
  
  static Command getDefaultCommand(KeyChooserItem item)
  {
    return item.defaultCommand;
  }
  
  /**
   * Always resets the value to 0, since the key argument is not read, and returns whether a key
   * had been set.
   */
  static boolean clearKey(KeyChooserItem item, int key)
  {
    return item.updateKey(0);
  }
  
  static void repaintItem(KeyChooserItem item)
  {
    item.repaint();
  }
}
