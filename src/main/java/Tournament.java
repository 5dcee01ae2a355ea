/*
 * Holds two queues of records read through GameData and hands out one per request by level. It
 * also ranks contestants for a question, first by distance from its rank and then by time.
 * compareMatch decides a two-player round by who matched the card's rank.
 */
import java.io.IOException;
import java.util.Vector;

public final class Tournament extends Sorter {
	/**
	 * Player 0 draws from tipQueue; any other player draws from possQueue.
	 */
	private Vector tipQueue = new Vector();
	private Vector possQueue = new Vector();
	private Stop question;
	
	public final void loadTipQueue(GameData source) throws IOException {
		tipQueue.removeAllElements();
		System.gc();
		source.open("/tipq.dat", 0, tipQueue);
	}
	
	public final void loadPossQueue(GameData source) throws IOException {		
		possQueue.removeAllElements();
		System.gc();
		source.open("/possq.dat", 1, possQueue);
	}
	
	// removes and returns the first entry of the given level, or the last one if none matches
	private static Record takeEntry(Vector answerSheets, int userLevel) {
		Record entry = null;
		
		for (int i = 0; i < answerSheets.size(); i++)	{
			entry = (Record)answerSheets.elementAt(i);
			
			if (entry.count == userLevel)	{
				break;
			}
		}
		
		// An empty queue leaves entry null, so null is returned.
		if (entry != null) {
			answerSheets.removeElement(entry);
		}
		
		return entry;
	}
	
	public final Record takeFromQueue(byte player, int targetLevel) {
		if (player == 0) {
			return takeEntry(tipQueue, targetLevel);
		} else {
			return takeEntry(possQueue, targetLevel);
		}
	}

	public final boolean compare(Object o1, Object o2) {
		Contestant c1 = (Contestant)o1, c2 = (Contestant)o2;

		// if first answer is further away than 2nd then put it right after
		if (Math.abs(c1.choice - question.rank) > Math.abs(c2.choice - question.rank)) {
			return true;
		} else if (Math.abs(c1.choice - question.rank) == Math.abs(c2.choice - question.rank)) {
			if (c2.time < c1.time) {
				return true;
			}
		}

		return false;
	}

	public final void rankAnswers(Stop question, ItemList players) {
		// Kept for compare, which the sort calls over players.items from 0 to size.
		this.question = question;
		Sorter.sort(players.items, 0, players.size, this);
	}

	public static int compareMatch(ChoiceList card, ItemList match) {
		if (match.size != 2) {
			throw new RuntimeException("only 2 players can be compared!");
		}
		
		// Bit 1 means player 0 matched the rank and bit 2 means player 1 did. A single match
		// returns that bit, and no match returns 0.
		int mask = ((match.items[0].choice == card.rank ? 1 : 0) | (match.items[1].choice == card.rank ? 2 : 0));
		
		if (mask == 3) {
			// same choice
			if (match.items[0].time < match.items[1].time) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return mask;
		}
	}
}
