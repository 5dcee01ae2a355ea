/*
 * Draws text from an image strip of glyphs laid side by side, described by a data entry read from
 * the same resource. load reads the image and the data, parse maps each character code to a glyph
 * index and stores that glyph's width and x offset in the strip, and measure and drawString walk a
 * string through those tables, adding spacing after every glyph. Glyphs are cut from the top of
 * the image, and the image height divided by rowCount gives their height. Character codes must be
 * below 1000, and a code that is never listed maps to glyph 0.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
    private byte[] widths;
    private short[] offsets;
    private char[] charIndex = new char[1000];
    private Image image = null;
    private byte rowCount = 1;
    public int spacing = 0;
    public int lineHeight = 10;

    public int color = 0;
    public boolean fillBackground = true;

    public static BitmapFont load(String path, String suffix) throws IOException {
        // The image and its data come through two separate streams over the same resource; the
        // value seekEntry returns is used as the data's length.
        Image atlas = new ResourceStream(path.getClass().getResourceAsStream(path)).readImage(suffix);

        try {
            ResourceStream stream = new ResourceStream(path.getClass().getResourceAsStream(path));
            byte[] dataBytes = new byte[stream.seekEntry("dat" + suffix)];
            stream.read(dataBytes);
            ByteArrayInputStream data = new ByteArrayInputStream(dataBytes);
            return new BitmapFont(data, atlas);
        } catch (Exception e) {
            throw new IOException("Unable to load font from " + path + " " + suffix);
        }
    }

    private BitmapFont(InputStream data, Image image) throws IOException {
        this.image = image;
        parse(data);
    }

    private void parse(InputStream data) throws IOException {
        DataInputStream in = new DataInputStream(data);
        byte revision = in.readByte();
        byte count = in.readByte();
        rowCount = in.readByte();

        // Revision 1 data has no line height field, so the glyph height is used instead.
        if (revision > 1) {
            lineHeight = in.readShort();
        } else {
            lineHeight = getGlyphHeight();
        }

        // count is a signed byte, so a font holds at most 127 glyphs.
        widths = new byte[count];
        offsets = new short[count];

        for (int i = 0; i < count; i++) {
            char glyph = in.readChar();
            charIndex[glyph] = (char)i;
            widths[i] = in.readByte();
            int startX = 0;
            // Each offset is the sum of all earlier widths: widths 5, 3, 4 give offsets 0, 5, 8.
            for (int j = 0; j < i; j++) {
                startX = startX + widths[j];
            }
            offsets[i] = (short) startX; 
        }
    }

    public final int measure(String text) {
        int length = 0;
        int size = text.length();
        int i = 0;
        try {
            for (i = 0; i < size; i++) {
                // Every glyph adds spacing, including the last, so spacing 1 with widths 5 and 3
                // measures 10.
                length = length + (widths[charIndex[text.charAt(i)]] + spacing);
            }
        } catch (Exception e) {
            System.err.println("Invalid charcter: " + text.charAt(i) + " in: " + text);
        }
        return length;
    }

    public final int getGlyphHeight() {
        return image.getHeight() / rowCount;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        int size = text.length();
        int glyphHeight = getGlyphHeight();
        
        // Right anchors shift left by the full width and HCENTER by half: width 40 at x 100 starts
        // at 80.
        int renX = (anchor & Graphics.RIGHT) == Graphics.RIGHT ? x - measure(text) : ((anchor & Graphics.HCENTER) == Graphics.HCENTER ? x - (measure(text) >> 1) : x);
        int renY = (anchor & Graphics.BOTTOM) == Graphics.BOTTOM ? y - glyphHeight : ((anchor & Graphics.VCENTER) == Graphics.VCENTER ? y - (glyphHeight >> 1) : y);
        // A box one pixel larger on each side than the text is filled in color only when
        // fillBackground is false.
        if (!fillBackground) {
            g.setColor(color);
            g.fillRect(renX - 1, renY - 1, measure(text) + 2, glyphHeight + 2);
        }

        for (int i = 0; i < size; i++) {
            char current = charIndex[text.charAt(i)];
            int glyphWidth = widths[current];
            // Unlike measure, a code of 1000 or more throws here rather than being caught.
            g.drawRegion(image, offsets[current], 0, glyphWidth, glyphHeight, Sprite.TRANS_NONE, renX, renY, Graphics.LEFT | Graphics.TOP);
            renX = renX + (glyphWidth + spacing);
        }
    }

}
