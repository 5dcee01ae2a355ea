/*
 * Starts, pauses and stops the game as the MIDlet lifecycle requires: the first startApp builds
 * the GameCanvas2 and runs loadStep(-1), later ones only clear the pause flag, and destroyApp
 * hands shutdown to game.quit when a game exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BChallenge extends MIDlet {
    public Display display;
    public GameCanvas2 game = null;
    public static BChallenge instance;


    public void startApp() {
        display = Display.getDisplay(this);
        instance = this;

        try {
            if (game == null) {
                game =  GameCanvas2.getInstance(this);
                game.loadStep(-1);
            } else {
                GameScreen.paused = false;
            }
            game.showCanvas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
        GameScreen.paused = true;
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.quit();
        } else {
            notifyDestroyed();
        }
    }

}
