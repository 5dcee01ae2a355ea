/**
 * Every text the game shows. text holds them, each constant below is its index.
 */
public final class Strings {
    /**
     * Each value must equal the position of its text in text below: adding or removing a string
     * shifts every later text, and every constant after it must move with it.
     */
    public static final int OK_LABEL = 0;
    public static final int NAME_LABEL = 1;
    public static final int BACK_LABEL = 2;
    public static final int SKIP_LABEL = 3;
    public static final int HELP_LABEL = 4;
    public static final int QUIT_LABEL = 5;
    public static final int NAME_TITLE = 6;
    /**
     * Holds "Player", the same label the setup menu shows for the name on a fresh record store.
     */
    public static final int DEFAULT_NAME = 7;
    // Main menu entries: play, setup, about, quit.
    public static final int MAIN_MENU_BASE = 8;
    /**
     * Follows the four main menu entries at 8 to 11, so entry i is MAIN_MENU_BASE + i: quit, entry
     * 3, is text[11].
     */
    public static final int MAIN_TITLE = 12;
    // Difficulty modes 0 to 2.
    public static final int MODE_BASE = 13;
    /**
     * Follows the three modes at 13, 14 and 15; mode 2 is MODE_BASE + 2, text[15], "Hard".
     */
    public static final int SETUP_TITLE = 16;
    public static final int DIFFICULTY_SUB_LABEL = 17;
    public static final int NAME_SUB_LABEL = 18;
    public static final int ABOUT_TITLE = 19;
    /**
     * One long text whose paragraphs are split by \n; it is longer than one screen, so it is
     * wrapped and scrolled.
     */
    public static final int ABOUT_TEXT = 20;
    public static final int GAME_IN_PROGRESS_TITLE = 21;
    public static final int CONTINUE_ITEM = 22;
    public static final int NEW_GAME_ITEM = 23;
    public static final int OPTION_ACCEPT = 24;
    public static final int OPTION_DECLINE = 25;
    public static final int LOADING = 26;
    /**
     * Starts with an apostrophe and no space, so it reads right only straight after a name.
     */
    public static final int TURN_SUFFIX = 27;
    public static final int HINT_HUMAN_TURN = 28;
    public static final int HINT_OPPONENT_TURN = 29;
    public static final int CAPTION_HUMAN_TURN = 30;
    /**
     * Indices 31 to 33 hold "Round", ": a right answer wins " and " points.", pieces that carry no
     * numbers of their own.
     */
    public static final int ROUND_INFO_START = 31;
    public static final int ROUND_INFO_MIDDLE = 32;
    public static final int ROUND_INFO_END = 33;
    public static final int ROUND_LABEL = 34;
    public static final int CAPTION_PAIR_HUMAN = 35;
    public static final int PAIR_SUFFIX = 36;
    public static final int HINT_PAIR = 37;
    /**
     * Holds the final question's announcement; INFO_CAPTION at 39 holds "Final question".
     */
    public static final int INFO_HINT = 38;
    public static final int INFO_CAPTION = 39;
    public static final int QUESTION_CAPTION = 40;
    public static final int RESULTS_CAPTION = 41;
    public static final int INPUT_PROMPT = 42;
    public static final int INPUT_SENT = 43;
    public static final int CHOICE_CAPTION = 44;
    public static final int CHOICE_BODY = 45;
    /**
     * Like VERSUS and the texts at 53 to 56, it begins or ends with a space, so the name next to
     * it needs no space of its own.
     */
    public static final int CHOICE_OPPONENT_SUFFIX = 46;
    public static final int VERSUS = 47;
    public static final int FINAL_HINT_NO_MOVES = 48;
    public static final int FINAL_HINT_WINNER = 49;
    public static final int FINAL_CAPTION = 50;
    public static final int ANSWER_CAPTION = 51;
    public static final int RESULT_NONE = 52;
    public static final int RESULT_HUMAN_PAIRED = 53;
    public static final int RESULT_PLAYER_PAIRED = 54;
    public static final int RESULT_HUMAN = 55;
    public static final int RESULT_PLAYER = 56;
    public static final int ANSWER_PREFIX = 57;
    public static final int SUFFIX_TEXT = 58;
    /**
     * Holds "No answer", while NONE_LABEL at 60 holds a single dash.
     */
    public static final int NO_VALUE = 59;
    public static final int NONE_LABEL = 60;
    public static final int RANK_PREFIX = 61;
    // The splash screen's hint.
    public static final int PRESS_ANY_KEY = 62;
    // One name per sport kind, 0 to 20.
    public static final int COIN_KIND_BASE = 63;

    /**
     * Holds 84 texts: the 63 fixed ones at 0 to 62, then the 21 sport names at 63 to 83. Kind 0 is
     * text[63], "Football", and kind 20 is text[83], "Olympic Games", the last entry. An index
     * past 83 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] text = {
        "OK",
        "OK",
        "Back",
        "Skip",
        "Help",
        "Quit",
        "Your name",
        "Player",
        "Play",
        "Setup",
        "About",
        "Quit",
        "MAIN MENU",
        "Easy",
        "Normal",
        "Hard",
        "SETUP",
        "Difficulty",
        "Name",
        "ABOUT",
        "A quiz for three players: you and two computer players from "
            + "other countries.\n"
            + "First each player picks a home sport on the board. Then, round after round, "
            + "each player in turn picks a free sport, and all three answer a question about "
            + "it. The answer is a number: type it with the digit keys, the clear key deletes "
            + "the last digit and fire sends it. The closest answer wins 100 points times the "
            + "round, the second closest 50 points times the round; on equal distance the "
            + "faster answer wins.\n"
            + "Between rounds the player with the lowest score may challenge an opponent: "
            + "both answer a question with four replies, and the winner takes a quarter of "
            + "the loser's score.\n"
            + "After the last round comes the final question: its winner doubles the score "
            + "and the last player loses half.\n"
            + "Keys: the arrows move, fire chooses, # pauses the game and * leaves it.\n"
            + "In Setup you choose the difficulty, your name and your country.",
        "GAME IN PROGRESS",
        "Continue game",
        "New game",
        "Accept",
        "Decline",
        "Loading...",
        "'s turn",
        "Choose your home sport with the arrows, fire confirms.",
        " chooses a home sport.",
        "Your turn",
        "Round",
        ": a right answer wins ",
        " points.",
        "Turn",
        "Choose an opponent",
        " challenges an opponent.",
        "Choose the opponent to challenge with the arrows, fire confirms.",
        "The final question! Its winner doubles the score, the last player loses half.",
        "Final question",
        "Question",
        "Results",
        "Fire sends",
        "Sent",
        "Challenge",
        "You have the lowest score. Challenge an opponent for a quarter of the score?",
        " declines the challenge.",
        " vs ",
        "You won no question this time.",
        "Congratulations, you are the champion!",
        "FINAL RANKING",
        "Waiting for the others...",
        "Nobody was right: the challenger loses a quarter of the opponent's score.",
        "You win a quarter of the score of ",
        " wins a quarter of the score of ",
        " loses a quarter of your score.",
        " loses a quarter of the score of ",
        "Answer: ",
        " s",
        "No answer",
        "-",
        "Wins: ",
        "Press any key",
        "Football",
        "Basketball",
        "Tennis",
        "Golf",
        "Athletics",
        "Swimming",
        "Cycling",
        "Boxing",
        "Baseball",
        "Ice hockey",
        "Volleyball",
        "Rugby",
        "Cricket",
        "Formula 1",
        "Skiing",
        "Handball",
        "Table tennis",
        "Rowing",
        "Sailing",
        "Gymnastics",
        "Olympic Games"
    };
}
