/*
 * A JUnit test that hands its scenario method, by name, to Midlet.inside. The scenario waits until
 * the splash screen shows its hint, then checks the loaded assets. A key press should bring up the
 * main menu, whose four entries and wrap-around navigation are then checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsLoadsAndShowsTheMainMenu() throws Throwable {
        Midlet.inside(this, "startAndMenu");
    }

    public void startAndMenu() {
        // A null hint means loading has not finished, so the wait polls until it is set, with a
        // limit of 10000.
        Midlet.await("the splash screen's hint after the six loading steps", 10000, new Midlet.Condition() {
            public boolean met() {
                return SplashScreen.hint != null;
            }
        });
        assertEquals("Press any key", SplashScreen.hint);
        assertTrue(GameCanvas2.canvas.currentScreen instanceof SplashScreen);
        assertEquals(21, GameScreen.sportIcons.length);
        assertEquals(8, GameCanvas2.countryNames.length);
        assertTrue(GameCanvas2.buttonImage != null && GameScreen.placeImage != null);

        // Any key should leave the splash screen; '5' is used here.
        Midlet.key('5');
        final Menu menu = GameCanvas2.mainMenu;
        assertSame(menu, GameCanvas2.canvas.currentScreen);
        String[] entries = {"Play", "Setup", "About", "Quit"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getItem(i).label);
        }
        assertNull(menu.getItem(4));

        // Navigation is tested only once the menu's content exists.
        Midlet.await("the menu's scroll-in", 3000, new Midlet.Condition() {
            public boolean met() {
                return menu.content != null;
            }
        });
        assertEquals(0, menu.selected);
        // Codes -1 and -2 act as up and down. Trace: 0 up→3, up→2, down→3, down→0.
        Midlet.key(-1);
        assertEquals("up from the first entry wraps to the last", 3, menu.selected);
        Midlet.key(-1);
        assertEquals(2, menu.selected);
        Midlet.key(-2);
        Midlet.key(-2);
        assertEquals("down from the last entry wraps to the first", 0, menu.selected);
    }
}
