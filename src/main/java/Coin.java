import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A coin drawn at a position on the board, showing its value
 * when that value is positive.
 */
public final class Coin
{
    // Variables for drawing.
    public String label;
    public int x;
    public int y;
    private String text;
    public int value;

    // Index into GameScreen.sportIcons.
    public short kind;

    public static int halfWidth;	//Half the nameplate image width: the width of one frame.

    public Contestant owner = null;
    public boolean selected = false;   //Whether the coin is selected

    public Coin()
    {
        setValue(0);
        // The frame width is computed once and shared by every coin, so the nameplate image must
        // be loaded before the first coin is built.
        if (halfWidth == 0) {
            	halfWidth = GameScreen.nameplate.getWidth()/2; 
	}
    }

    private Coin(final String label, final int x, final int y)
    {
        this();
        this.label = label;
        this.x = x;
        this.y = y;
    }

    final public Coin copy()
    {
        final Coin copy = new Coin(label, x, y);
        copy.kind = this.kind ;
        copy.owner = this.owner ;
        copy.selected = this.selected;	
	// setValue is used instead of assigning the field so the cached text is rebuilt for the copy.
	copy.setValue(value);
        return copy;
    }

    /**
     * User-readability method intended to replace {@link java.lang.Object#toString()}.
     */
    final public String toString()
    {
        return label + " " + ((this.owner == null) ? "" :  this.owner.name) + " value=" + this.value +
		" selected=" + this.selected ;
    }


    public final void setValue(final int value)
    {

        this.value = value;
        // Caches the string so drawing does not allocate a new one each frame.
        text = Integer.toString(this.value);
    }

    /**
     * Draws centred on x, y: half a frame width left and half the image height up from the coin
     * position.
     */
    private void drawFrame(final Graphics g, final int ox, final int oy)
    {
		//The nameplate holds the unselected frame on the left and the selected one on the right
	g.drawRegion(GameScreen.nameplate,  selected ? halfWidth : 0, 0,  halfWidth, 
                GameScreen.nameplate.getHeight(), Sprite.TRANS_NONE, ox + x - (halfWidth >> 1), 
                oy + y - (GameScreen.nameplate.getHeight() >> 1), 
                Graphics.LEFT | Graphics.TOP  );
        
    }

    public final void drawIcon(final Graphics g, final int ox, final int oy)
    {
        final Image img = GameScreen.sportIcons[kind];
        // Centres the icon by its own size, so icons of any size line up on the coin position.
        g.drawImage(img, ox + x - (img.getWidth() >> 1), 
                oy + y - (img.getHeight() >> 1),
                Graphics.LEFT | Graphics.TOP);
    }

    public final void drawShadow(final Graphics g, final int ox, final int oy) 
    {
        // Uses the nameplate frame offsets, so the shadow lines up with the frame's top-left
        // corner.
        g.drawImage(GameScreen.spareImage, ox + x - (halfWidth >> 1),
                oy + y - (GameScreen.nameplate.getHeight() >> 1),
                Graphics.LEFT | Graphics.TOP);   
    }






    /**
     * Frame goes first, then icon, then value text, so each later layer is drawn over the earlier
     * ones.
     */
    public final void draw(final Graphics g, final int ox, final int oy)
    {
	drawFrame(g, ox, oy);
	drawIcon (g, ox, oy);

        // Zero or negative values show no number.
        if (value > 0)
        {
            GameCanvas2.smallFont.drawString(g, text, ox + x, 
                    oy + y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
