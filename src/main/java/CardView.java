/*
 * Menu item that shows a label and up to three contestant flags. A label wider than the icon
 * scrolls back and forth while the item is selected. One static selection, shared by all cards,
 * shows a place marker on the chosen contestant's flag.
 */
import javax.microedition.lcdui.Graphics;

public final class CardView extends MenuItem {
	/**
	 * Holds at most three contestants per label; addItem past that throws.
	 */
	private Contestant[] items = new Contestant[3];
	private int itemCount = 0;
	private int over = 0;
	private int scroll = 0;
	private int min = 0;
	private int pause = 0;
	private byte dir = 1;
	/**
	 * Shared by every card: setSelectedItem sets it and any setText clears it. While it is set,
	 * the label stops scrolling and is reset to its start.
	 */
	private static boolean blinkActive = false;
	private static Contestant selectedItem = null;
	
	public CardView(Menu m) {
		super(m, null, GameScreen.cursorImage, 2);
		showLabel = false;
	}

	public static void setSelectedItem(Contestant c) {
		selectedItem = c;
		blinkActive = true;
	}	
	
	public final void setText(String s) {
		super.label = s;
		itemCount = 0;
		// The visible label width is the icon width less a sixteenth, e.g. 160 - 10 = 150; over is
		// how far the text exceeds it, so 200 px of text gives 50.
		min = super.icon.getWidth() - (super.icon.getWidth() >> 4);
		over = owner.font.measure(s) - min;
		blinkActive = false;
	}
	
	public final void addItem(Contestant item) {
		items[itemCount++] = item;
	}
	
	public final void paint(Graphics g, int x, int y, boolean sel) {
		int n = 0;
		super.paint(g, x, y, sel);
		
		if (over > 0) {
			int w2 = g.getClipWidth(), h2 = g.getClipHeight();
			int lw = (itemWidth >> 1) - (min >> 1);
			g.setClip(lw, textY, min, super.icon.getHeight());
			owner.font.drawString(g, super.label, lw - scroll, textY, Graphics.TOP | Graphics.LEFT);	
			g.setClip(0, 0, w2, h2);
			
			// scroll the label back and forth, pausing at both ends
			if (sel && !blinkActive) {
				if (pause == 0) {
					// Each step is itemWidth/64, e.g. 3 px at 240. After a step pause is 1, so the
					// label moves every second paint; at either end it waits 10 paints.
					scroll += dir * (itemWidth >> 6);
					
					if (scroll >= over) {
						dir = -1;
						pause = 10;
					} else if (scroll <= 0) {
						dir = 1;
						pause = 10;
					} else {
						pause = 1;
					}
				} else {
					pause--;
				}				
			} else {
				scroll = 0;
				dir = 1;
				pause = 0;
			}
		} else {
			owner.font.drawString(g, super.label, textX, textY, Graphics.TOP | Graphics.HCENTER);
		}
		
		if (itemCount > 0) {
			// Flags run right to left from just inside the icon's right half, each one flagWidth +
			// 1 pixels left of the one before.
			int p = ((textX + (super.icon.getWidth() >> 1)) - GameScreen.flagWidth - (super.icon.getWidth() >> 5));

			for (int i = 0; i < itemCount; i++) {
				Contestant c = items[i];
				GameScreen.drawFlag(g, c.country, p, y + (itemHeight >> 1) - (GameScreen.flagsImage.getHeight() >> 1));
				
				if (blinkActive && c == selectedItem && sel) {
					GameScreen.drawPlaceIcon(g, 0, p, y + (itemHeight >> 1) - (GameScreen.placeImage.getHeight() >> 1));
				}
				
				p -= (GameScreen.flagWidth + 1);
			}
		}		
	}
}
