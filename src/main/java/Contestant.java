/**
 * Holds one contestant's score, level, wins, country, the route of coins it moves along, its
 * target coin, and its answer with the time it was given. attach claims a coin by becoming its
 * owner and marking it selected, and a choice of -1 means no answer yet, which hasChoice tests.
 */
public class Contestant {
    static {
        int[] defaultColors = {
             0xCF1510,
             0xDED500,
             0x10CF12
        };
    }
    public int score;
    public int level;
    public Coin location;
    public int wins = 0;
    
    public int country;
    public CoinList route;
    public String name;

    public Coin target = null;
    public int choice = -1;
    public long time = -1;
    public Contestant opponent = null;
    public boolean dirty;

    public Contestant(String name) {
        this.name = name;

        route = new CoinList();
    }
    
    public final void attach(Coin location) {
        this.location = location;
        location.owner = this;
        location.selected = true;
    }

    public final void selectTarget(int index) {
        target = route.get(index);
    }

    public final void setChoice(int choice, long time) {
        this.choice = choice;
        this.time = time;
    }

    public final boolean hasChoice() {
        if (choice != -1) {
            return true;
        }
        return false;
    }

    public final void addScore(int points) {
        score += points;
        dirty = true;
        // Scores are clamped at zero: 5 plus -8 leaves 0.
        if (score < 0) {
            score = 0;
        }
    }

    public String toString() {
        return "" + name + " " + score + " " + level + " " + choice;
    }

}
