/*
 * Checks the scoring rules on plain objects: how Tournament orders the answers to a number
 * question and decides a challenge, how ItemList sorts a ranking, and that addScore stops at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The rules that a game's scoring rests on; plain logic, no MIDlet needed. */
public class RulesTest {
    private static Contestant answer(String name, int choice, long time) {
        Contestant c = new Contestant(name);
        c.setChoice(choice, time);
        return c;
    }

    @Test
    public void answersRankByClosenessThenByTime() {
        Stop question = new Stop();
        question.rank = 100;
        // Against a right answer of 100, far is 30 off, while slow and fast are each 10 off, so
        // the faster time of 1000 puts fast first.
        Contestant far = answer("far", 130, 100), slow = answer("slow", 90, 2000), fast = answer("fast", 110, 1000);
        ItemList list = new ItemList(new Contestant[] {far, slow, fast});
        new Tournament().rankAnswers(question, list);
        assertSame(fast, list.get(0));
        assertSame(slow, list.get(1));
        assertSame(far, list.get(2));
    }

    @Test
    public void theChallengeGoesToTheRightReplyAndOnATieToTheFaster() {
        ChoiceList card = new ChoiceList();
        card.rank = 2;
        // The result is 1 when the first player wins, 2 when the second wins and 0 when neither
        // chose reply 2.
        int[][] cases = {
            // choices and times of the two players, then the result
            {2, 500, 2, 400, 2},
            {2, 400, 2, 500, 1},
            {2, 900, 1, 100, 1},
            {0, 100, 2, 900, 2},
            {0, 100, 1, 100, 0},
        };
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            ItemList match = new ItemList(new Contestant[] {answer("a", c[0], c[1]), answer("b", c[2], c[3])});
            assertEquals("case " + i, c[4], Tournament.compareMatch(card, match));
        }
    }

    @Test
    public void theFinalRankingPutsTheHighestScoreFirstAndOnATieMoreWins() {
        Contestant low = answer("low", 0, 0), tied = answer("tied", 0, 0), top = answer("top", 0, 0);
        low.score = 100;
        tied.score = top.score = 300;
        top.wins = 2;
        ItemList ranking = new ItemList(new Contestant[] {low, tied, top});
        // top and tied both have 300, and top's two wins put it first.
        ranking.sort(0);
        assertSame(top, ranking.get(0));
        assertSame(tied, ranking.get(1));
        assertSame(low, ranking.get(2));

        ItemList pair = new ItemList();
        pair.add(low);
        pair.add(top);
        pair.sort(0);
        // Built with add, this list holds only two contestants, and sorting orders just those two.
        assertSame("a list that is not full sorts only its contestants", top, pair.get(0));
        assertSame(low, pair.get(1));
    }

    @Test
    public void aScoreNeverGoesBelowZero() {
        Contestant c = new Contestant("c");
        c.addScore(50);
        c.addScore(-75);
        // 50 minus 75 would be -25; the score stops at 0.
        assertEquals(0, c.score);
    }
}
