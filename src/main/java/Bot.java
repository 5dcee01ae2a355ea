/**
 * Drives a computer contestant from update(state), which is called with the game's current state
 * number. In states 11, 15 and 27 it waits until its scheduled time passes, then picks a target
 * coin from its route and resumes the game. In states 18, 30 and 34 it first waits waitTime, then
 * draws a random answer delay, and once that passes it records a guessed answer and ends its turn.
 * start begins the answer phase and restart a target phase; both reset the clock, so waitTime and
 * nextTime are measured from that call.
 */
public final class Bot extends Contestant {
    private GameStateMachine game;
    private Stopwatch clock = new Stopwatch();
    private long nextTime = 0;
    public int waitTime = -1;
    private Contestant chaseTarget = null;

    public Bot(String name, GameStateMachine game) {
        super(name);

        this.game = game;
    }

    /**
     * Zero draws a random time from 2500 to timeLimit - 1, e.g. 2500..9999 for a limit of 10000,
     * so timeLimit must exceed 2500; any other value is used as given.
     */
    private void scheduleDelay(int time) {
        if (time == 0) {
            nextTime = 2500L +  Math.abs(GameStateMachine.random.nextInt()) % (GameStateMachine.timeLimit - 2500L);
        } else {
            nextTime = time;
        }
    }

    public final void decideChallenge() {
        // Accepts when the draw is 41 to 99, which is 59 of the 100 possible values.
        boolean accept = Math.abs(GameStateMachine.random.nextInt()) % 100 > 40;
        game.answerChallenge(accept);
    }

    private void chooseTarget(int state) {
        int index = -1;
        if (state == 27 && GameStateMachine.humanPlayer != null) {
            // route.get(0).owner must not be null in this mode, or this line throws. Starting one
            // below its score lets the first coin win when its owner scores highest.
            int bestScore = route.get(0).owner.score - 1;
            Contestant c;
            for (int i = 0; i < route.size; i++) {
                c = route.get(i).owner;
                // Unless it already chases the current player, it heads for the first coin the
                // human owns; otherwise it takes the coin whose owner scores highest, the earliest
                // such coin on ties.
                if (chaseTarget != game.currentPlayer) {
                    if (c == GameStateMachine.humanPlayer) {
                        index = i;
                        break;
                    }
                } else {
                    if (c.score > bestScore) {
                        bestScore = c.score;
                        index = i;
                    }
                }
            }
        }
        
        if (index == -1) {
            index = Math.abs(GameStateMachine.random.nextInt()) % route.size;
        }

        // make sure theres an index
        if (index < 0 || index >= route.size) {
            index = 0;
        }

        target = route.coins[index];
        if (state == 27 && target.owner != null) {
            chaseTarget = target.owner;
            // Any owner other than the human is cast to Bot, so in this state all other coin
            // owners must be bots; the chased bot then stops chasing anyone.
            if (chaseTarget != GameStateMachine.humanPlayer) {
                // not chasing the player
                ((Bot)chaseTarget).chaseTarget = null;
            }
        }

        game.resume();
    }

    private int pickAnswer() {
        Record item = game.question;
        if (item instanceof Stop) {
            Stop curStop = (Stop) item;
            short currentLimit = GameStateMachine.pointsTable[GameStateMachine.difficulty];
            // The guess range covers lowerBound to upperBound scaled by the percentage at the
            // current difficulty; for bounds 10 and 20 at 50%, the range is 5+10=15.
            int choiceLimit = (curStop.lowerBound * currentLimit / 100) + (curStop.upperBound * currentLimit / 100);
            // A zero range would make the modulus below divide by zero.
            if (choiceLimit == 0) {
                choiceLimit = 2;
            }
            int choiceOffset = Math.abs(GameStateMachine.random.nextInt()) % choiceLimit;
            // The guess starts at rank minus the scaled lower bound; with rank 100 in the example
            // above, guesses fall in 95..109.
            this.choice = curStop.rank - (curStop.lowerBound * currentLimit / 100) + choiceOffset;
        } else {
            ChoiceList list = (ChoiceList) item;
            int choice = Math.abs(GameStateMachine.random.nextInt()) % 100;
            // Answers correctly when the 0..99 draw reaches the scaled threshold: threshold 60 at
            // 50% gives 30, so 70 of 100 draws are right.
            if (choice >= (GameStateMachine.thresholds[list.itemCount - 1] * GameStateMachine.pointsTable[GameStateMachine.difficulty] / 100)) {
                this.choice = list.rank;
            } else {
                // Adding 1 to 3 modulo 4 gives an option other than rank, given rank is 0..3.
                this.choice = (list.rank + (choice % 3 + 1)) % 4;
            }
        }
        return this.choice;
    }

    public final void start(int time) {
        waitTime = time;
        // -1 marks the phase before an answer delay has been drawn.
        nextTime = -1;
        clock.reset();
    }

    public final void restart(int time) {
        scheduleDelay(time);
        clock.reset();
    }

    public final void update(int state) {
        long elapsed = clock.update();

        switch (state) {
            case 11:
            case 15:
            case 27:
                if (elapsed > nextTime) {
                    chooseTarget(state);
                }
                break;
            case 18:
            case 30:
            case 34:
                if (nextTime <= -1) {
                    if (elapsed >= waitTime) {
                        scheduleDelay(0);
                    }
                } else if (!hasChoice() && elapsed >= nextTime) {
                    setChoice(pickAnswer(), nextTime);
                    game.endTurn(this);
                }
                break;
        }
    }

}
