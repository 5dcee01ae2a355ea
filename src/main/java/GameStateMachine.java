import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Keeps the values used during a game and runs its state machine: creating
 * the players, asking the questions of each round and updating the scores.
 */
public final class GameStateMachine
{
    /** Application-unique random number generator. */
    public static final Random random = new Random();
    /** GameScreen used to draw the elements of the game and handle repaints */
    public GameScreen engine;
    /**
     * State codes: 0 is idle while a pendingState waits, 1 starts a new game and -1 means no
     * state.
     */
    private int state = 1;
    public int pendingState = -1;
    // Next state from current set used for transition and pause screens
    public int nextState = -1;

    // Time limit for a turn (15 seconds)
    public static long timeLimit = 15000;
    
    /** Sports loaded from the data file. */
    public static Coin[] sportsData;
    /** The three players of the game */
    public static Contestant[] players = new Contestant[3];
    /** Reference to the current human player */
    public static Contestant humanPlayer;

    public boolean humanAnswers = false;
    // Player instances for bots
    public Bot[] computerPlayers = new Bot[2];
    
    // Number of total rounds to play
    public static int maxRounds = 6;
    // Current round of the game
    public static int roundNumber = 1;

    /** Current player */
    public Contestant currentPlayer;
    private int roundIndex;
    
    public boolean challengeAccepted = false;

    public int lastResult;
    public Contestant matchWinner = null;
    public Tournament rules;

    /** Current question or choice list being answered */
    public Record question = null;
    /**
     * List of the players answering the current question.
     */
    public ItemList activePlayers = new ItemList();
    // List of players for ranking display
    public ItemList rankedPlayers;
    /**
     * Per difficulty, the percentage that scales the bots' guess range and reply threshold.
     */
    public static final short[] pointsTable = new short[]{100, 75, 45};
    public static int difficulty = 0;
    public static final short[] thresholds = new short[]{70, 80, 95};

    public GameStateMachine(GameScreen engine) {
        this.engine = engine;
        this.rules = new Tournament();
    }

    /** Retrieve and parse the sports collection */
    public static void loadData() throws IOException {
            sportsData = GameData.loadSports("/sports.dat");
    }

    /**
     * Kind 0 fills the tip queue and 1 the possibility queue. Other kinds are ignored.
     */
    public final void loadQuestions(byte kind, GameData data) throws IOException {
        switch(kind) {
            case 0:
                rules.loadTipQueue(data);
                return;
            case 1:
                rules.loadPossQueue(data);
                break;
        }
    }

    private void setState(int code) {
        switch(code) {
            // These are the states where input is awaited. They show a transition and set
            // nextState to code+1 for resume() or endTurn().
            case 11:
            case 15:
            case 18:
            case 24:
            case 27:
            case 30:
            case 34:
                // Continue with the following state after showing transition
                nextState = code + 1;
                engine.enterStateSafely(code);
                break;
        }
        this.state = code;
    }

    public final void answerChallenge(boolean value) {
            challengeAccepted = value;
        setState(nextState);
    }

    public final void resume() {
        setState(nextState);
    }

    // Called when a player selects a reply
    public final void endTurn(Contestant sender) {
        int index;
        if(question instanceof ChoiceList) {
            GameScreen.updateSlot(sender);
        }
        // Moves to nextState only after every active player has made a choice, that is, none still
        // holds -1.
        for(index = 0; index < activePlayers.size; ++index) {
            if(activePlayers.items[index].choice == -1) {
                break;
            }
        }
        if(index == activePlayers.size) {
            setState(nextState);
        }
    }

    private static void startPlayerTurn(Contestant current) {
        // The player owns its target and it is worth the current round
        current.target.owner = current;
        // A target is worth 100 points times the round number, so round 2 gives 200.
        current.target.setValue(roundNumber * 100);
    }

    public final boolean isHumanTurn() {
        return currentPlayer == humanPlayer;
    }

    private void resolveTurn(boolean taken) {
        currentPlayer.target = null;
        fillRoute(currentPlayer, taken);
        currentPlayer.route.sort();
        if(currentPlayer instanceof Bot) {
            ((Bot) currentPlayer).restart(1000);
        }
    }

    /**
     * Propagate a state update to all computer players.
     */
    private void notifyComputers(int code) {
        // Tell computers about message
        for(int index = 0; index < activePlayers.size; ++index) {
            if(activePlayers.items[index] instanceof Bot) {
                ((Bot) activePlayers.items[index]).update(code);
            }
        }
    }

    // Gets a new pending question based on kind and the current coin
    private void buildRound(byte kind, int level) {
        // Reset choice flag for players to answer
        for(int index = 0; index < players.length; ++index) {
            players[index].choice = -1;
        }
        question = rules.takeFromQueue(kind, level);
        // Start computer players one after another
        for(int index = 0; index < activePlayers.size; ++index) {
            if(activePlayers.items[index] instanceof Bot) {
                ((Bot) activePlayers.items[index]).start(
                    (index + 1) * 2000 - 1000);
            }
        }
    }

    /** Run the logic of the current state */
    public final void runState() {
       switch(state) {
            /** PREPARE NEW GAME */
            case 1:
                createPlayers();

                activePlayers.setAll(players, players.length);
                roundNumber = 0;
                roundIndex = 0;
                currentPlayer = players[0];
                engine.enterStateSafely(state);

                goToState(10);
                break;

            /** STATE FOR STARTING TURN */
            case 10:
            case 14:
                currentPlayer = players[roundIndex];
                resolveTurn(false);

                goToState(state + 1);
                break;

            case 11:
            case 15:
            case 27:
                if(currentPlayer instanceof Bot) {
                    // Tell bot to act in this state
                    ((Bot) currentPlayer).update(state);
                }
                break;

            case 12:
                currentPlayer.attach(currentPlayer.target);

                //  Always pre-increment index
                if(++roundIndex == 3) {
                    roundIndex = 0;
                    roundNumber = 1;
                    goToState(14);
                } else {
                    goToState(10);
                }
                break;
            case 16:
                startPlayerTurn(currentPlayer);
                goToState(17);
                break;
            case 17:
            case 33:
                /** Reset the list of players before checking for new active players */
                activePlayers.setAll(players, players.length);
                humanAnswers = true;
                if(state == 33) {
                    buildRound((byte) 0, 21);
                } else {
                    buildRound((byte) 0,
                            currentPlayer.target.kind);
                }

                goToState(state + 1);
                break;

            case 18:
            case 30:
            case 34:
                notifyComputers(state);
                break;

            case 19:
            case 35:
                rules.rankAnswers((Stop) question, activePlayers);
                rankedPlayers = new ItemList(activePlayers);
                if(state == 19) {
                    goToState(20);
                } else {
                    goToState(36);
                }
                break;

            /** GAIN SCORE FOR RIGHT REPLIES */
            case 20:
                // Expects activePlayers to be ordered by result after rules.rankAnswers. First
                // place gets 100 times the round, second 50 times the round.
                activePlayers.items[0].wins++;
                activePlayers.items[0].addScore(roundNumber * 100);
                activePlayers.items[1].addScore(roundNumber * 50);

                goToState(21);
                break;
            case 21:
                if(++roundIndex == 3) {
                    roundIndex = 0;
                    // Post-increment: the game ends after the round equal to maxRounds and then
                    // goes to the final state 33.
                    if(roundNumber++ != maxRounds) {
                        setState(23);
                    } else {
                        setState(33);
                    }
                } else {
                    setState(14);
                }
                break;

            /**
             * CHOOSE THE PLAYER WITH LOWEST SCORE TO START THE NEW TURN
             */
            case 23:
                currentPlayer = players[0];
                for(int index = 0; index < 3; ++index) {
                    // Strict less-than, so on a tie the earliest player in the array keeps the
                    // turn.
                    if(players[index].score < currentPlayer.score) {
                        currentPlayer = players[index];
                    }
                }
                setState(24);
                break;
            case 24:
                if(currentPlayer instanceof Bot) {
                    ((Bot) currentPlayer).decideChallenge();
                }
                break;


            case 25:
                goToState(challengeAccepted ? 26 : 14);
                break;

            case 26:
                resolveTurn(true);
                activePlayers.clear();
                activePlayers.add(currentPlayer);

                goToState(27);
                break;

            case 28:
                // Add the owner of the target to the list of players
                activePlayers.add(currentPlayer.target.owner);
                currentPlayer.target.owner.opponent = currentPlayer;
                currentPlayer.opponent = currentPlayer.target.owner;
                goToState(29);
                break;

            case 29:
                buildRound((byte) 1,
                        currentPlayer.opponent.location.kind);
                humanAnswers = activePlayers.contains(humanPlayer);

                goToState(30);
                break;
            case 31:
                lastResult = Tournament.compareMatch((ChoiceList)question,
                        activePlayers);
                matchWinner = null;
                if(lastResult > 0) {
                    // lastResult is a 1-based position in activePlayers, and 0 or less means
                    // nobody won.
                    matchWinner = activePlayers.items[lastResult - 1];
                }
                goToState(32);
                break;

            case 32:
                if(lastResult > 0) {
                    if(matchWinner == currentPlayer) {
                        // Integer quarter of the opponent's score moves over. For example, a
                        // opponent with 300 gives 75.
                        currentPlayer.addScore(currentPlayer.opponent.score / 4);
                        currentPlayer.opponent.addScore(
                                -(currentPlayer.opponent.score / 4));
                    } else {
                        currentPlayer.addScore(
                                -(matchWinner.score / 4));
                    }
                } else {
                    currentPlayer.addScore(-(currentPlayer.opponent.score / 4));
                }
                goToState(14);
                break;

            case 36:
                activePlayers.items[0].wins++;
                // The winner's score doubles and third place loses half its score, rounded down by
                // the shift.
                activePlayers.items[0].addScore(
                        activePlayers.items[0].score);
                activePlayers.items[2].addScore(
                        -(activePlayers.items[2].score >> 1));
                goToState(100);
                break;

            case 100:
                rankedPlayers = new ItemList(players);
                rankedPlayers.sort(0);
                goToState(-1);
                break;
        }
    }
    
    /** Set next destination to immediately request new state once returned */
    private void goToState(int temp) {
        // The current state's screen is entered first, the target is kept in pendingState, and the
        // machine idles in 0 until flushPendingState.
        engine.enterStateSafely(state);
        this.pendingState = temp;
        setState(0);
    }

    /**
     * Switch to the pending state, if any.
     */
    public final void flushPendingState() {
            if(pendingState != -1) {
                setState(pendingState);
                pendingState = -1;
            }
    }

    public final void reset() {
        humanAnswers = false;
        nextState = -1;
        sportsData = null;
        humanPlayer = null;
        rankedPlayers = null;

        currentPlayer = null;
        matchWinner = null;
        System.gc();
        // Start the state machine session again
        state = 1;
    }

    /** Decides players of the game */
    private void createPlayers() {
        final Vector list = new Vector();
        // The human takes a random seat from 0 to 2. Bots take distinct random countries,
        // excluding the selected one.
        final int own = Math.abs(random.nextInt()) % players.length;

        for(int index = 0; index < GameCanvas2.countryNames.length; ++index) {
            if(index != GameCanvas2.selectedCountry) {
                list.addElement(new Integer(index));
            }
        }
        for(int index = 0, count = 0; index < players.length; ++index) {
            if(own == index) {
                players[index] = humanPlayer =
                        new Contestant(GameCanvas2.playerName);
                players[index].country = GameCanvas2.selectedCountry;
            } else {
                final Integer temp =
                        (Integer) list.elementAt(Math.abs(random.nextInt() %
                        list.size()));
                players[index] = computerPlayers[count++] =
                        new Bot(GameCanvas2.countryNames[temp.intValue()], this);
                players[index].country = temp.intValue();
                // Remove drawn country from enumeration
                list.removeElement(temp);
            }
        }
    }

    /** Fills the player's route with the available coins */
    private static void fillRoute(Contestant player, boolean taken) {
        final int length = sportsData.length;
        player.route.clear();

        for(int index = 0; index < length; ++index) {
            final Coin ref = sportsData[index];
            // Use free coins
            if(!taken) {
                if(ref.owner == null) {
                    player.route.add(ref);
                }
            } else {
                // Add a copy of the selected coins owned by others
                if(ref.selected && ref.owner != player) {
                    // Others' selected coins are added as copies, so the originals are not changed
                    // through the route.
                    player.route.add(ref.copy());
                }
            }
        }
    }

    public final int getRound() {
        return roundIndex + 1;
    }
}
