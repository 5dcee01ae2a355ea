/*
 * Runs the game's loading in steps, calling loadStep with 0 to 5 on successive update ticks after
 * one idle tick, then shows the press-any-key hint and makes it blink. A key press is taken only
 * after loading and hands over to game.onLoad. An IOException from a load step stops the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen {
    public static BitmapFont font;
    public static String hint = null;

    private GameCanvas2 game;
    private int frame = -1;
    private int pauseTicks = 1; 

    public SplashScreen(GameCanvas2 game) {
        this.game = game;
    }

    public final void setBackground(Image image) {
        GameCanvas.backgroundImage = image;
    }

    public final void update() {
        try{
            if (frame <= 5) {
                if (frame >= 0) {
                    game.loadStep(frame);
                }
                frame++;
                if (frame > 5) {
                    hint = Strings.text[Strings.PRESS_ANY_KEY];
                }
            } else {
                // pauseTicks cycles 3, 2, 1, 0, -1, -2 and back to 3, and draw shows the hint
                // while it is 0 or more, four ticks out of six.
                if (pauseTicks-- != -2) {
                    return;
                }
                pauseTicks = 3;
            }
        } catch (IOException e) {
            super.canvas.stop();
        }
    }

    public final void onKey(int keyCode, boolean pressed) {
        if (pressed && frame > 5) {
            hint = null;
            game.onLoad();
        }
    }

    public final void draw(Graphics g) {
        if (hint != null && pauseTicks >= 0) {
            font.drawString(g, hint, super.canvas.contentWidth >> 1, super.canvas.contentHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (frame < 5 && frame >= 1) {
            GameCanvas2.drawProgress(g, frame - 1, 5);
        }
    }

    public final void onShow() {
    }

}
