/*
 * Plays a two-round game in the running MIDlet in which the human answers every number question
 * far off, so as the lowest scorer they are offered the challenge between rounds. The test accepts
 * it with fire, takes the first of the two opponents offered, and waits for the four-reply
 * question drawn from that opponent's home sport. It then moves to the right reply, sends it, and
 * checks that a quarter of the opponent's score moves to the human.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {
    @Test
    public void theLowestScorerChallengesAndWinsAQuarter() throws Throwable {
        // Runs challenge on the copy of this class loaded by the MIDlet's class loader, so it sees
        // the game's own statics.
        Midlet.inside(this, "challenge");
    }

    public void challenge() {
        final GameStateMachine game = GameTest.play(2);
        final Contestant human = GameStateMachine.humanPlayer;
        // Answers far off all round, so the human ends it with the lowest score.
        GameTest.playUntil(game, 25, "999999999");
        // Third place in every turn earns nothing, and a score never drops below zero.
        assertEquals(0, human.score);
        assertSame("the lowest scorer decides", human, game.currentPlayer);
        Midlet.key(-5);
        Midlet.await("the choice of an opponent", 10000, new Midlet.Condition() {
            public boolean met() {
                return game.nextState == 28 && ((Integer) GameTest.screen("phase")).intValue() == 27;
            }
        });
        assertTrue("accepted", game.challengeAccepted);
        // The route holds one home coin for each of the two other players; fire then takes the
        // first one, whose owner the next assertions expect as the opponent.
        assertEquals("the others' home coins", 2, human.route.size);
        Midlet.pause(500);
        Midlet.key(-5);
        Contestant opponent = human.route.get(0).owner;
        Midlet.await("the question with four replies", 15000, new Midlet.Condition() {
            public boolean met() {
                return game.nextState == 31 && game.question instanceof ChoiceList;
            }
        });
        assertSame(opponent, human.opponent);
        // The challenge question's category equals the kind of the opponent's home coin.
        assertEquals(opponent.location.kind, game.question.count);
        int score = opponent.score;
        // Each down key moves the selection one reply on; the assertion on human.choice below
        // checks that rank presses land on the right reply.
        for (int i = 0; i < game.question.rank; i++) {
            Midlet.key(-2);
        }
        Midlet.key(-5);
        assertEquals(game.question.rank, human.choice);
        Midlet.await("the score moved", 20000, new Midlet.Condition() {
            public boolean met() {
                return human.score > 0;
            }
        });
        // Integer division: an opponent score of 450 would move 112 to the human and leave 338.
        assertEquals(score / 4, human.score);
        assertEquals(score - score / 4, opponent.score);
    }
}
