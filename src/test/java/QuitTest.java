import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitSavesAndTheNextStartLoads() throws Throwable {
        Midlet.inside(this, "quit");
        Midlet.restart();
        Midlet.inside(this, "nextStart");
    }

    public void quit() {
        MenusTest.toMainMenu();
        Midlet.choose(GameCanvas2.mainMenu, 1);
        Midlet.choose(GameCanvas2.countryMenu, 0);
        Midlet.choose(GameCanvas2.countryMenu, 0);
        Midlet.choose(GameCanvas2.countryMenu, 1);
        GameCanvas2.nameBox.setString("Ann");
        Midlet.command(GameCanvas2.nameCommand, GameCanvas2.nameBox);
        Midlet.ready(GameCanvas2.countryMenu);
        Midlet.key(-7);

        Midlet.choose(GameCanvas2.mainMenu, 3);
        Midlet.await("the game loop's end", 3000, new Midlet.Condition() {
            public boolean met() {
                return GameCanvas.getInstance() == null;
            }
        });
    }

    public void nextStart() {
        MenusTest.toMainMenu();
        assertEquals("Ann", GameCanvas2.playerName);
        assertEquals("Ann", GameCanvas2.nameBox.getString());
        assertEquals(2, GameStateMachine.counter);

        Midlet.choose(GameCanvas2.mainMenu, 0);
        assertSame("Play asks for no name", GameCanvas2.canvas, BChallenge.instance.display.getCurrent());
        assertSame(GameCanvas2.challengeView, GameCanvas2.canvas.currentScreen);
    }
}
