import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Represent an item in a menu. Included in a menu there is an array of items.
 * The menu draws them according to different properties specified in the class'
 * fields.
 */
public class MenuItem {
  /** Default height of one item in pixels */
  public int itemHeight = 18;
  /** Width of the item (in pixels) */
  public int itemWidth = 100;

  public boolean showLabel = true;

  /** Secondary label drawn above the item when the menu is spaced */
  public String subLabel = null;
  /** Label of menu item */
  public String label;
  public Image icon;
  /**
   * Number of frames for a given item. If it's more than one, it will switch
   * from the current frame to frame one when focused.
   */
  public int frameCount = 0;
  public int frameIndex = 0;
  public int textX, textY;

  /** Menu the item belongs to. */
  public Menu owner;

  /**
   * Create a new item as wide as the menu. Its height is taken from the icon
   * frames, or from the font when there is no icon.
   */
  public MenuItem(Menu owner, String label, Image icon, int frameCount) {
    // Width comes from the owner. Height is one icon frame (icon height divided by frameCount, so
    // frameCount must be non-zero when an icon is given), or the font glyph height plus 2 pixels.
    this(owner, label, icon, frameCount,
        owner.width,
        icon != null ?
               icon.getHeight() / frameCount :
               owner.font.getGlyphHeight() + 2);
  }
  /**
   * Create a new item with an explicit width and height.
   */
  public MenuItem(Menu owner, String label, Image icon, int frameCount,
      int width, int height) {
    this.label = label;
    this.icon = icon;
    this.frameCount = frameCount;
    this.owner = owner;
    itemWidth = width;
    itemHeight = height;
  }

 /**
  * Layout here sets textX and textY as side effects, so other code reading them sees the values
  * from the last paint.
  */
 public void paint(Graphics g, int x, int y, boolean focused) {
   final Menu owner = this.owner;
   int frame = 0;
   textX = x + 2;
   // Center text vertically
   textY = y + (itemHeight >> 1) - (owner.font.lineHeight >> 1)
       + owner.font.lineHeight % 2 + itemHeight % 2;

    // Paint outline
   if (owner.locked) {
     g.setColor(owner.backColor);
     g.fillRoundRect(x, y, itemWidth, itemHeight, 3, 3);
   }
   // A single-frame icon can't show focus by itself, so the border colour fills the item instead.
   if (focused && frameCount == 1) {
     g.setColor(owner.borderColor);
     g.fillRoundRect(x, y, itemWidth, itemHeight, 3, 3);
   }
   if (owner.autoScroll) {
     g.setColor(owner.highlightColor);
     g.drawLine(x + 1, y + itemHeight - 1, x + itemWidth - 2, y + itemHeight - 1);
   }

   // Align text properly
   switch (owner.align) {
   case Graphics.LEFT:
     break;
   case Graphics.HCENTER:
     // Centred and right alignment use offsets from the item's own width and ignore x, so they
     // assume the item is drawn at x = 0.
     textX = itemWidth >> 1;
     break;
   case Graphics.RIGHT:
     textX = itemWidth;
     break;
   }

   // Draw icon of item
   if (icon != null) {
     if (frameCount > 1) {
       // A focused multi-frame item always shows frame 1; otherwise frameIndex is used. Frames are
       // stacked vertically, itemHeight apart.
       frame = focused ? 1 : frameIndex;
     }
     g.drawRegion(icon, 0, frame * itemHeight,
         icon.getWidth(), itemHeight, Sprite.TRANS_NONE, textX, y + 1,
         Graphics.TOP | owner.align);

     // Place the label beside the icon
     switch (owner.align) {
     // With an icon, the label moves beside it. A centred label stays where it is and overlaps the
     // icon.
     case Graphics.RIGHT:
       textX = itemWidth - icon.getWidth() - 2;
       break;
     case Graphics.LEFT:
       textX = icon.getWidth() + 2;
       break;
     }
   }

   // Draw text of item
   if (showLabel) {
     owner.font.drawString(g, label, textX, textY,
       Graphics.TOP | owner.align);
   }

   // Adds a sublabel for spaced menus no matter what the alignment is
   if (owner.spaced && subLabel != null) {
     // The sublabel is anchored at its bottom edge 2 pixels above the item, so it draws outside
     // the item's own area.
     owner.font.drawString(g, subLabel, textX, y - 2,
         Graphics.BOTTOM | owner.align);
   }
 }
}
