/*
 * Sets the difficulty and name, quits through the main menu and reads the saved record straight
 * from the emulator's record store. It then restarts the MIDlet with the same records and checks
 * that the name and difficulty come back and that play no longer asks for a name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitSavesAndTheNextStartLoads() throws Throwable {
        Midlet.inside(this, "quit");
        Midlet.awaitEnd();
        // false opens the store without creating it, so this fails unless quitting saved it.
        RecordStore store = RecordStore.openRecordStore("bchallenge", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals("Ann", saved.readUTF());
        // The difficulty entry was fired twice, taking it from Easy to 2.
        assertEquals(2, saved.readShort());
        store.closeRecordStore();
        // New classes, same record store files, as on the phone's next start.
        Midlet.restart();
        Midlet.inside(this, "nextStart");
    }

    public void quit() {
        MenusTest.toMainMenu();
        Midlet.choose(GameCanvas2.mainMenu, 1);
        Midlet.choose(GameCanvas2.setupMenu, 0);
        Midlet.choose(GameCanvas2.setupMenu, 0);
        Midlet.choose(GameCanvas2.setupMenu, 1);
        GameCanvas2.nameBox.setString("Ann");
        Midlet.command(GameCanvas2.nameCommand, GameCanvas2.nameBox);
        Midlet.ready(GameCanvas2.setupMenu);
        Midlet.key(-7);

        // Entry 3 is quit, which ends the MIDlet that awaitEnd waits for.
        Midlet.choose(GameCanvas2.mainMenu, 3);
    }

    public void nextStart() {
        MenusTest.toMainMenu();
        assertEquals("Ann", GameCanvas2.playerName);
        assertEquals("Ann", GameCanvas2.nameBox.getString());
        assertEquals(2, GameStateMachine.difficulty);

        Midlet.choose(GameCanvas2.mainMenu, 0);
        // With a name already saved, play goes straight to the game screen.
        assertSame("Play asks for no name", GameCanvas2.canvas, BChallenge.instance.display.getCurrent());
        assertSame(GameCanvas2.challengeView, GameCanvas2.canvas.currentScreen);
    }
}
