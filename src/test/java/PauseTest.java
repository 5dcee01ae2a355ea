/*
 * Starts a one-round game and, on the first home coin's turn, pauses and resumes it by key and
 * through the MIDlet's own pauseApp and startApp. It then leaves for the main menu, where play
 * asks whether to go on. Going back and then continuing must return to the same game with the same
 * human contestant, and choosing a new game must create a new one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseResumeLeaveAndGoOnOrStartAnew() throws Throwable {
        Midlet.inside(this, "pauseAndLeave");
    }

    private static int phase() {
        // Reads the private phase field of the game screen.
        return ((Integer) GameTest.screen("phase")).intValue();
    }

    public void pauseAndLeave() {
        GameTest.play(1);
        Midlet.await("the first home coin's turn", 10000, new Midlet.Condition() {
            public boolean met() {
                return phase() == 10;
            }
        });
        Midlet.key('#');
        assertTrue(GameScreen.paused);
        Midlet.pause(4000);
        // After four seconds paused, the phase has not moved on.
        assertEquals("nothing moves while paused", 10, phase());
        // Another key resumes the game.
        Midlet.key('3');
        assertFalse(GameScreen.paused);
        BChallenge.instance.pauseApp();
        assertTrue(GameScreen.paused);
        BChallenge.instance.startApp();
        assertFalse(GameScreen.paused);

        final Contestant human = GameStateMachine.humanPlayer;
        Midlet.key('*');
        Midlet.ready(GameCanvas2.mainMenu);
        Midlet.choose(GameCanvas2.mainMenu, 0);
        assertSame("play asks whether to go on", GameCanvas2.confirmMenu, GameCanvas2.canvas.currentScreen);
        Midlet.ready(GameCanvas2.confirmMenu);
        // Going back leaves the confirm menu for the main menu without a choice.
        Midlet.key(-7);
        Midlet.choose(GameCanvas2.mainMenu, 0);
        Midlet.choose(GameCanvas2.confirmMenu, 0);
        assertSame(GameCanvas2.challengeView, GameCanvas2.canvas.currentScreen);
        Midlet.await("play where it was", 5000, new Midlet.Condition() {
            public boolean met() {
                return GameCanvas2.challengeView.screenState == 1;
            }
        });
        // The same Contestant object shows that the old game was resumed and not restarted.
        assertSame(human, GameStateMachine.humanPlayer);

        Midlet.key('*');
        Midlet.choose(GameCanvas2.mainMenu, 0);
        Midlet.choose(GameCanvas2.confirmMenu, 1);
        Midlet.await("a new game", 20000, new Midlet.Condition() {
            public boolean met() {
                // A new game brings a new human Contestant object, not the one kept from before.
                return GameStateMachine.humanPlayer != null && GameStateMachine.humanPlayer != human;
            }
        });
    }
}
