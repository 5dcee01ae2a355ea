/*
 * Drives whole games through the running MIDlet and checks the question files. play starts a game
 * from the main menu with a chosen round count and a timeLimit of 3000, then waits until the
 * game's data has loaded. playUntil and answer act for the human where a coin pick or a number
 * answer is due, and otherwise only wait. wholeGame checks round-one and final scoring, the
 * ranking and a new game afterwards, and questionFiles loads every record block of both files and
 * checks their categories and ranges.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

public class GameTest {
    @Test
    public void aWholeGame() throws Throwable {
        Midlet.inside(this, "wholeGame");
    }

    @Test
    public void theQuestionFilesHoldFiveRecordsOfEachCategory() throws Throwable {
        Midlet.inside(this, "questionFiles");
    }

    /** A field that the game screen keeps to itself: its state machine, or the phase it shows. */
    public static Object screen(String name) {
        try {
            // getDeclaredField finds private fields too, and setAccessible lets get read them.
            Field field = GameScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            // The value is read from the GameScreen instance that the canvas shows for a game.
            return field.get(GameCanvas2.challengeView);
        } catch (Exception e) {
            // Wrapped so that callers, including Condition.met, need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** From the main menu, a first game: the name box, then play until the data has loaded. */
    public static GameStateMachine play(int rounds) {
        // Both are static, so within one JVM they stay set for every later test in the same class
        // loader.
        GameStateMachine.maxRounds = rounds;
        GameStateMachine.timeLimit = 3000;
        MenusTest.toMainMenu();
        Midlet.choose(GameCanvas2.mainMenu, 0);
        // A first game with no name saved shows the name box before the game screen.
        assertSame("a first game asks for the name", GameCanvas2.nameBox, BChallenge.instance.display.getCurrent());
        Midlet.command(GameCanvas2.nameCommand, GameCanvas2.nameBox);
        assertSame(GameCanvas2.challengeView, GameCanvas2.canvas.currentScreen);
        final GameStateMachine game = (GameStateMachine) screen("controller");
        Midlet.await("the game's data", 20000, new Midlet.Condition() {
            public boolean met() {
                // The game names its current player only once its data has loaded.
                return game.currentPlayer != null;
            }
        });
        return game;
    }

    /**
     * Acts for the human until the state machine waits for the given next state: picks coins
     * with fire and answers each number question with the given answer, or the right one if null.
     */
    public static void playUntil(final GameStateMachine game, final int next, String answer) {
        // Five minutes in all before the loop fails.
        long end = System.currentTimeMillis() + 300000;
        Contestant human = GameStateMachine.humanPlayer;
        // Waits for both the target state and a current player, so a state reached before one is
        // set does not end the loop.
        while (game.nextState != next || game.currentPlayer == null) {
            assertTrue("timed out before state " + next, System.currentTimeMillis() < end);
            boolean humanTurn = game.currentPlayer == human;
            // At these two states fire is pressed only on the human's turn, taking whatever coin
            // the cursor is on.
            if ((game.nextState == 12 || game.nextState == 16) && humanTurn) {
                Midlet.key(-5);
            } else if (game.nextState == 19 || game.nextState == 35) {
                answer(game, answer);
            } else {
                Midlet.pause(50);
            }
        }
    }

    /** Types the answer, or the right one if null, and sends it, while a number question waits. */
    public static void answer(GameStateMachine game, String answer) {
        // A choice of -1 means the human has not answered yet, so the digits are typed once per
        // question, and only while the question is a Stop.
        if (GameStateMachine.humanPlayer.choice == -1 && game.question instanceof Stop) {
            // A Stop's rank is its right answer; for example a rank of 1930 is typed as the keys
            // 1, 9, 3 and 0.
            String digits = answer != null ? answer : Integer.toString(game.question.rank);
            for (int i = 0; i < digits.length(); i++) {
                // Each digit is passed as its character code, as the phone's number keys send.
                Midlet.key(digits.charAt(i));
            }
            Midlet.key(-5);
        } else {
            Midlet.pause(50);
        }
    }

    public void wholeGame() {
        final GameStateMachine game = play(1);
        Contestant human = GameStateMachine.humanPlayer;
        playUntil(game, 35, null);
        // Right answers win every turn: three turns at 100 times round 1 make 300.
        assertEquals("first place in each of the three turns of round 1", 300, human.score);
        int all = 0;
        for (int i = 0; i < 3; i++) {
            all += GameStateMachine.players[i].score;
        }
        // The other two split second places, 50 in each of three turns, so the scores total 450.
        assertEquals("and second place 50 in each", 300 + 3 * 50, all);

        Midlet.await("the final ranking", 60000, new Midlet.Condition() {
            public boolean met() {
                // Answers the final question as soon as it appears, while polling for the ranking
                // phase.
                answer(game, null);
                return ((Integer) screen("phase")).intValue() == 100;
            }
        });
        // The human also wins the final question, so 300 doubles to 600.
        assertEquals("the final question's winner doubles the score", 600, human.score);
        assertSame(human, game.rankedPlayers.get(0));
        assertTrue(game.rankedPlayers.get(1).score >= game.rankedPlayers.get(2).score);

        Midlet.await("the main menu", 30000, new Midlet.Condition() {
            public boolean met() {
                // Fire is pressed on every poll until the results give way to the main menu.
                Midlet.key(-5);
                return GameCanvas2.canvas.currentScreen == GameCanvas2.mainMenu;
            }
        });
        Midlet.choose(GameCanvas2.mainMenu, 0);
        assertSame(GameCanvas2.challengeView, GameCanvas2.canvas.currentScreen);
        Midlet.await("a new game", 20000, new Midlet.Condition() {
            public boolean met() {
                // A new game shows as a human with no score and no home coin yet.
                return game.currentPlayer != null && GameStateMachine.humanPlayer != null
                    && GameStateMachine.humanPlayer.score == 0 && GameStateMachine.humanPlayer.location == null;
            }
        });
    }

    public void questionFiles() throws Exception {
        GameData data = new GameData();
        Vector records = new Vector();
        // The first file holds number questions, read in 22 blocks; the second holds four-reply
        // questions, read in 21 blocks, all into the same vector.
        data.open("/tipq.dat", 0, records);
        for (int block = 0; block < 22; block++) {
            data.loadRecords();
        }
        data.open("/possq.dat", 1, records);
        for (int block = 0; block < 21; block++) {
            data.loadRecords();
        }
        // Five records a block: 22 times 5 is 110 Stops, then 21 times 5 is 105 ChoiceLists, 215
        // in all.
        assertEquals(5 * 43, records.size());
        for (int i = 0; i < records.size(); i++) {
            Record record = (Record) records.elementAt(i);
            // A record's count is its category, five records each: i = 109 is category 21, the
            // last Stop, and i = 112 is category 0 of the four-reply questions.
            assertEquals(i < 110 ? i / 5 : (i - 110) / 5, record.count);
            if (i < 110) {
                Stop stop = (Stop) record;
                assertTrue(record.label, stop.lowerBound >= 0 && stop.upperBound >= 0);
            } else {
                ChoiceList choices = (ChoiceList) record;
                // rank indexes the right one of four replies, so it must be 0 to 3 and the fourth
                // reply must exist.
                assertTrue(record.label, choices.rank >= 0 && choices.rank < 4 && choices.items[3] != null);
                assertTrue(record.label, choices.itemCount >= 1 && choices.itemCount <= 3);
            }
        }
    }
}
