/*
 * Checks the setup and about screens of the running MIDlet through key presses. toMainMenu passes
 * the splash screen; setup cycles the difficulty, renames the player, picks a country and backs
 * out; about wraps the about text and scrolls it. about starts from the main menu that setup
 * leaves, so the two run in that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenusTest {
    @Test
    public void setupAndAbout() throws Throwable {
        Midlet.inside(this, "setup");
        // Needs no toMainMenu call, because setup ends on the main menu.
        Midlet.inside(this, "about");
    }

    public static void toMainMenu() {
        Midlet.await("the splash screen's hint", 10000, new Midlet.Condition() {
            public boolean met() {
                return SplashScreen.hint != null;
            }
        });
        // Any key leaves the splash screen once its hint shows; the digit 5 is used here.
        Midlet.key('5');
    }

    public void setup() {
        toMainMenu();
        Menu setup = GameCanvas2.setupMenu;
        Midlet.choose(GameCanvas2.mainMenu, 1);
        assertSame(setup, GameCanvas2.canvas.currentScreen);
        // These are the labels of a fresh record store: Easy, the default name and the first
        // country.
        assertEquals("Easy", setup.getItem(0).label);
        assertEquals("Player", setup.getItem(1).label);
        assertEquals("Argentina", setup.getItem(2).label);

        String[] modes = {"Normal", "Hard", "Easy"};
        for (int i = 0; i < modes.length; i++) {
            Midlet.choose(setup, 0);
            // Each fire on the first entry steps the difficulty on and wraps after 2: at i = 2, (2
            // + 1) % 3 gives 0, shown as "Easy".
            assertEquals((i + 1) % 3, GameStateMachine.difficulty);
            assertEquals(modes[i], setup.getItem(0).label);
        }

        Midlet.choose(setup, 1);
        assertSame(GameCanvas2.nameBox, BChallenge.instance.display.getCurrent());
        GameCanvas2.nameBox.setString("Ann");
        Midlet.command(GameCanvas2.nameCommand, GameCanvas2.nameBox);
        assertSame(GameCanvas2.canvas, BChallenge.instance.display.getCurrent());
        assertSame(setup, GameCanvas2.canvas.currentScreen);
        assertEquals("Ann", GameCanvas2.playerName);
        assertEquals("Ann", setup.getItem(1).label);
        Midlet.choose(setup, 1);
        GameCanvas2.nameBox.setString("");
        Midlet.command(GameCanvas2.nameCommand, GameCanvas2.nameBox);
        // The empty string is refused, so the label stays "Ann".
        assertEquals("an empty name keeps the one there was", "Ann", setup.getItem(1).label);

        Midlet.choose(setup, 2);
        Midlet.choose(GameCanvas2.countryPicker, 2);
        assertEquals(2, GameCanvas2.selectedCountry);
        assertSame(setup, GameCanvas2.canvas.currentScreen);
        assertEquals("Brazil", setup.getItem(2).label);
        Midlet.choose(setup, 2);
        Midlet.ready(GameCanvas2.countryPicker);
        Midlet.key(-2);
        // Moving down in the picker and then going back leaves the chosen country as it was.
        Midlet.key(-7);
        assertEquals("back keeps the country there was", 2, GameCanvas2.selectedCountry);
        assertEquals("Brazil", setup.getItem(2).label);

        Midlet.ready(setup);
        Midlet.key(-7);
        assertSame(GameCanvas2.mainMenu, GameCanvas2.canvas.currentScreen);
    }

    private static void hints(String what, final int flags) {
        Midlet.await(what, 5000, new Midlet.Condition() {
            public boolean met() {
                // Polls the canvas's hint flags until they equal the expected value.
                return GameCanvas.hintFlags == flags;
            }
        });
    }

    public void about() {
        Midlet.choose(GameCanvas2.mainMenu, 2);
        TextWrapper about = GameCanvas2.textScreen;
        assertSame(about, GameCanvas2.canvas.currentScreen);
        assertEquals("ABOUT", about.title);
        // Wraps the text as the screen does, to its width less padding on both sides.
        String[] lines = TextWrapper.wrapText(Strings.text[Strings.ABOUT_TEXT], about.width - 2 * about.padding, about.font);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], about.font.measure(lines[i]) < about.width - 2 * about.padding);
        }
        // Each line takes the glyph height plus one pixel, and the total must exceed the screen
        // height so that scrolling has an effect.
        assertTrue("the text is longer than the screen", lines.length * (about.font.getGlyphHeight() + 1) > about.height);
        hints("the hint at the top", 2);
        Midlet.key(-2);
        // The flags after one scroll down differ from those at the top, and the up key brings them
        // back.
        hints("the hints scrolled down", 3);
        Midlet.key(-1);
        hints("the hint back at the top", 2);
        Midlet.key(-7);
        assertSame(GameCanvas2.mainMenu, GameCanvas2.canvas.currentScreen);
    }
}
