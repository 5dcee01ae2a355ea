/*
 * Shows a list of MenuItem rows inside a screen area, with a movable highlight. addEntry works out
 * how many rows fit a page, layout can centre the rows vertically and turn on wrapping, and draw
 * repaints only when dirty, first sliding the visible window so the selection stays in it. onKey
 * moves the selection. update advances the blink of a flashed row and a reveal in which rows
 * appear one per tick. onShow starts the reveal by clearing the screen's content, and update
 * restores that content when the reveal ends.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends Screen {
    private Vector items;
    public int selected;

    private boolean selectionVisible = true;
    private int scrollOffset = 0;
    private int pageSize = 0;
    /**
     * Vertical offset added to every row's y position, set by layout.
     */
    private int scrollX = 0;
    public BitmapFont font;

    public int backColor = 0xAA5500;
    public int borderColor = 0xAA0000;
    public boolean wrap = false;
    public boolean spaced = false;
    public int gap = 0;
    public int align = Graphics.LEFT;
    public int highlightColor = 0xFFAA00;
    public boolean autoScroll = false;
    public boolean locked = false;


    /**
     * Row that blinks, or -1 for none; its highlight follows flashTimer rather than the selection.
     */
    private int flashIndex = -1;
    private int flashTimer = 0;

    private boolean scrolling = false;
    /**
     * -1 arms the reveal for onShow; during the reveal, rows with an index below it are drawn.
     */
    private int scrollStep = 0;

    private GameCanvas2 savedFocus = null;

    public Menu() {
        items = new Vector();
    }

    public final void addItem(String label, Image thumbnail, int id) {
        addEntry(new MenuItem(this, label, thumbnail, id));
    }

    public final void addEntry(MenuItem item) {
        items.addElement(item);
        // Adding any entry resets the selection to the first row.
        selected = 0;
        item.itemWidth = super.width - 2;
        // Needs font to be set, and height must be set before items are added.
        final int pitch = item.itemHeight + gap + (spaced ? font.getGlyphHeight() + 3 : 0);
        // Counts whole pitches, plus one row when the leftover still fits a glyph: height 100,
        // item 20 and gap 4 give pitch 24, four rows and 4 left over, so a 10-pixel font adds
        // none.
        pageSize = height / pitch;
        if (height % pitch >= font.getGlyphHeight()) {
            pageSize++;
        }
    }

    public final MenuItem getItem(int index) {
        try {
            return (MenuItem) items.elementAt(index);
        } catch (Exception e) {
            return null;
        }
    }

    public final void setSelected(int item) {
        // An out-of-range index leaves the selection unchanged, and a negative one also hides the
        // highlight.
        if (item >= 0 && item < items.size()) {
            selected = item;
        }
        selectionVisible = item > -1;
    }

    public final void layout(boolean vertical, int max) {
        if (max > 0 && max < pageSize) {
            pageSize = max;
        }

        // One row past the page is counted, matching the partly shown extra row that draw paints.
        int visibleItems = items.size() > pageSize ? pageSize + 1 : items.size();
        
        if (visibleItems > 0) {
            // Centres the rows using the first item's height: height 200 and three rows of 30 with
            // gap 10 give a 110-pixel block and an offset of 45.
            scrollX = vertical ?
                (height >> 1) - (((visibleItems * ((MenuItem) items.firstElement()).itemHeight) + (visibleItems - 1) * (gap + (spaced ? font.getGlyphHeight() + 3 : 0))) >> 1)
                : 0;
        } else {
            scrollX = 0;
        }
        
        wrap = vertical;
        // Vertical menus arm the reveal; horizontal ones never start it.
        scrollStep = vertical ? -1 : 0;
    }

    public final void draw(Graphics g) {
        int size = items.size();
        if (dirty) {
            // Slides the window to show the selection: with page 4 and offset 0, row 3 keeps
            // offset 0 and row 4 moves it to 1.
            if (selected >= (pageSize - 1 + scrollOffset)) {
                scrollOffset = selected - pageSize + 1;
            } else if (selected < scrollOffset) {
                scrollOffset = selected;
            }

            super.canvas.needsRepaint = true;

            // hintFlags is 2 on the first row, 1 on the last and 3 in between.
            if (selected == 0) {
                GameCanvas.hintFlags = 2;
            } else if (selected < (size - 1)) {
                GameCanvas.hintFlags = 3;
            } else {
                GameCanvas.hintFlags = 1;
            }

            // Paints pageSize + 1 rows from the window start; the last may be partly below the
            // page.
            for (int i = scrollOffset; i < size && i < (pageSize + scrollOffset) + 1; i++) {
                MenuItem item = (MenuItem) items.elementAt(i);

                boolean itemSelected = i == selected && selectionVisible;
                if (i == flashIndex) {
                    itemSelected = flashTimer <= 0;
                }

                // While revealing, only rows whose index is below scrollStep are painted, one more
                // per update.
                if (!scrolling || (scrolling && scrollStep > i)) {
                    item.paint(g, 1,
                        ((i - scrollOffset)) * (item.itemHeight + (spaced ? font.getGlyphHeight() + 3 : 0)
                            + (i == scrollOffset ? 0 : gap)) + scrollX, itemSelected);
                }
            }

            dirty = false;
        }
    }

    public final void onKey(int keyCode, boolean pressed) {
        int action = super.canvas.gameAction(keyCode);

        // Keys are ignored during the reveal, but dirty is still set, so every key event repaints.
        if(pressed && !scrolling){
            switch (action) {
                case Canvas.DOWN:
                    selected++;
                    if (selected == items.size()) {
                        // At either end the selection wraps when wrap is set and otherwise stays:
                        // DOWN on row 2 of three goes to 0 or stays at 2.
                        selected = wrap ? 0 : items.size() - 1;
                    }
                    break;
                case Canvas.UP:
                    selected--;
                    if (selected < 0) {
                        selected = wrap ? items.size() - 1 : 0;
                    }
                    break;
            }
        }

        dirty = true;
    }

    public final int totalHeight() {
        int size = items.size();
        int result = 0;
        for (int i = 0; i < size; i++) {
            // Each row adds its gap, the last included, and spaced labels are not counted: three
            // rows of 20 with gap 4 give 72.
            result = result + ((MenuItem) items.elementAt(i)).itemHeight + gap;
        }
        return result;
    }

    public final void update() {
        if (flashIndex > -1) {
            // The timer steps 2, 1, 0, -1 and then back to 2, so the flashed row is lit two ticks
            // out of four.
            if (flashTimer-- == -1) {
                flashTimer = 2;
            }
            dirty = true;
        }

        if (scrolling) {
            scrollStep++;
            // After pageSize ticks the reveal ends, content comes back, and scrollStep returns to
            // -1 so the next onShow reveals again.
            if (scrollStep == pageSize) {
                super.content = savedFocus;
                scrolling = false;
                scrollStep = -1;
            }
            dirty = true;
        }
    }

    public final void onShow() {
        if (super.content != null) {
            // A second call during a reveal, while content is null, keeps the first saved value.
            savedFocus = super.content;
        }

        if (scrollStep == -1) {
            scrolling = true;
            super.content = null;
        }
    }

}
