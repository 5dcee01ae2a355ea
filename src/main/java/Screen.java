import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** Base class for updateable, paintable managers. */
public abstract class Screen
{
    public GameCanvas canvas;
    /** Current width of the manager */
    public int width, height;
    /** Label of the screen to draw at the top if not null. */
    public String title = null;
    /** Enable drawing only after the screen has updated and changed */
    public boolean dirty = true;
    /** GameCanvas2 whose callbacks are called when a command is issued */
    public GameCanvas2 content;
    /**
     * Commands of the screen. Their labels are drawn at the bottom and managed
     * by the canvas.
     */
    public Command rightCommand;
    public Command leftCommand, middleCommand;

    public Screen() {
        // Screens can only be built after GameCanvas.create, because otherwise the constructor
        // throws.
        canvas = GameCanvas.getInstance();
        if(canvas == null) {
            throw new RuntimeException("Error, screen is not initialized!");
        }
        // Initialize default dimensions of manager to the current top screen
        setSize(canvas.contentWidth, canvas.contentHeight);
    }

    /**
     * Called when the screen becomes the current one.
     */
    public abstract void onShow();

    public abstract void update();

    // Hide while in background
    public void onVisibility(boolean visible) {
        // Does nothing by default. Subclasses override it to react when the canvas is shown or
        // hidden.
        return;
    }

    public abstract void onKey(int keyCode, boolean active);

    public abstract void draw(Graphics canvas);

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the screen offset by x and y, then removes exactly that offset again.
     */
    public final void drawAt(Graphics canvas, int x, int y) {
        canvas.translate(x, y);
        draw(canvas);
        canvas.translate(-x, -y);
    }

    /** Refresh canvas with the current screen draw logic and state */
    public final void markDirty() {
            dirty = true;
    }

    /** Set the command to the correct location in the GUI */
    public final void setCommand(Command command) {
        // BACK commands go to the left slot and every other type to the right slot. The middle
        // slot is never set here.
        if(command.getCommandType() == Command.BACK) {
            // Overwrite current left command
            leftCommand = command;
        } else {
            // Overwrite current right command
            rightCommand = command;
        }
        // Refresh command bar if necessary
        canvas.needsRepaint = true;
    }

    public final void clearCommands() {
        // Does not set needsRepaint, so old labels may stay on screen until the next redraw of the
        // bars.
        rightCommand = leftCommand = middleCommand = null;
    }
}
