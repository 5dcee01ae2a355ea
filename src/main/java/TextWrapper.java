/*
 * Screen that wraps a string to the padded width and shows it. When the text is taller than the
 * screen, UP or DOWN sets a target one and a half lines away. Each draw then moves half that step
 * toward the target.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper extends Screen {
	public BitmapFont font;
	private String[] lines;
	/**
	 * Offset added to each line's y: 0 is the top, and it goes negative as the text moves up.
	 */
	private int scroll = 0;
	private int scrollTarget = 0;
	private int totalHeight = 0;
	private int lineHeight = 0;
	private byte scrollDir = 0;
	private boolean infinite = false;
	
	public int padding = 0;
	public int alignment = Graphics.LEFT;
	public int verticalAlign = Graphics.TOP;
	
	public final void setText(String text) {
		int fh = font.getGlyphHeight() + 1;
		
		lines = null;
		System.gc();
		lines = wrapText(text, width - (padding << 1), font);
		// With a glyph height of 11, fh is 12, so ten lines give a totalHeight of 122 and a scroll
		// step of 18.
		totalHeight = (lines.length * fh) + 2;
		lineHeight = fh + (fh >> 1);
		dirty = true;
	}

	public final void draw(Graphics g) {
		int n = lines.length, y = 1, fh = font.getGlyphHeight() + 1, px = 1;
		
		switch (alignment) {
			case Graphics.HCENTER:
				px = width >> 1;
				break;
			case Graphics.RIGHT:
				px = width - 2;
				break;
		}
		
		if (scrollDir != 0) {
			switch (scrollDir) {
				case -1:
					scroll -= (lineHeight >> 1);
					
					if (scroll <= scrollTarget) {
						scroll = scrollTarget;
						
						if (!infinite) {
							scrollDir = 0;
						} else {
							startScroll(Canvas.DOWN);
						}
					}
					
					break;
				case 1:
					scroll += (lineHeight >> 1);

					if (scroll >= scrollTarget) {
						scroll = scrollTarget;
						
						if (!infinite) {
							scrollDir = 0;
						} else {
							startScroll(Canvas.UP);
						}
					}
					
					break;
			}
		}
		
		// Scrolling advances above this check, so it still runs on frames that skip drawing.
		if (!dirty) {
			return;
		}
		
		if (height < totalHeight) {
			canvas.needsRepaint = true;
			
			// Set only when the text overflows: 1 at the bottom, 2 at the top and 3 in between.
			if (scroll + totalHeight <= height) {
				GameCanvas.hintFlags = 1;
			} else if (scroll == 0) {
				GameCanvas.hintFlags = 2;
			} else {
				GameCanvas.hintFlags = 3;
			}
		}
		
		// When the text is shorter than the screen and verticalAlign is VCENTER, the block is centred
		// vertically.
		if (totalHeight < height && verticalAlign == Graphics.VCENTER) {
			scroll = (height >> 1) - (totalHeight >> 1);
		}
		
		g.setClip(padding, padding, width - (padding << 1), height - (padding << 1));
		
		for (int i = 0; i < n; i++) {
			if (scroll + y >= -fh && scroll + y < height) {
				font.drawString(g, lines[i], px + padding, scroll + y + padding, Graphics.TOP | alignment);
			}
			
			y += fh;
		}
		
		// Stays dirty while scrolling, so each frame redraws until the target is reached.
		if (scrollDir == 0) {
			dirty = false;
		}
	}

	/**
	 * UP scrolls up, clamped to 0. DOWN scrolls down, clamped so the last line stays on screen.
	 */
	private void startScroll(int c) {
		switch (c) {
			case Canvas.UP:
				scrollTarget = scroll + lineHeight;

				if (scrollTarget > 0) {
					scrollTarget = 0;
				}

				scrollDir = 1;
				break;
			case Canvas.DOWN:
				scrollTarget = scroll - lineHeight;

				// Example: with totalHeight 122, height 100 and scroll -18, the target would be
				// -36. Since -36 + 122 < 100, the target becomes -22, keeping the last line at the
				// bottom.
				if (scrollTarget + totalHeight < height) {
					scrollTarget = (-totalHeight + height);
				}

				scrollDir = -1;
				break;
		}
	}
	
	public final void onKey(int key, boolean start) {
		if (scrollDir != 0) {
			return;
		}
		
		// Keys are ignored mid-scroll, and the text scrolls only on a press when it overflows;
		// game actions other than UP and DOWN do nothing.
		if (start && totalHeight > height) {
			startScroll(canvas.gameAction(key));
		}
		
		dirty = true;
	}

	public final void onShow() {
		scroll = 0;
	}

	public final void update() { }
	
	// GENERIC break text up to fit on screen
	public static String[] wrapText(String text, int width, BitmapFont font) {
		Vector list = new Vector();
		StringBuffer str = new StringBuffer();
		char ch;
		int ofs = 0;
		String item;
		int len = text.length();
		
		for (int i = 0; i < len; i++) {
			ch = text.charAt(i);
			item = null;
			
			// A word ends at a space, a newline or the last character, and it keeps its trailing
			// space.
			if (ch == ' ' || i == len - 1 || ch == '\n') {
				item = text.substring(ofs, i + 1);
				
				// A word that would reach the width starts a new line; words are never split.
				if (font.measure(str.toString()) + font.measure(item) >= width) {
					list.addElement(str.toString());
					str.setLength(0);
				}
				
				// Example: "AB CD\nEF" with room to spare gives "AB CD" and "EF", and the newline
				// itself is dropped.
				if (ch == '\n') {
					str.append(text.substring(ofs, i));
					list.addElement(str.toString());
					str.setLength(0);
					item = null;
				}
				
				if (item != null) {
					str.append(item);
				}
				
				ofs = i + 1;
			}
		}
		
		if (str.length() > 0) {
			list.addElement(str.toString());
		}
		
		String[] result = new String[list.size()];
		list.copyInto(result);
		System.gc();
		return result;	
	}
}
