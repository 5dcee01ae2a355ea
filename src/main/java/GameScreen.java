/*
 * Drives the in-game screen of a multi-player question round: update() first loads images and
 * question data over several frames, then on each play tick calls controller.runState() followed
 * by updateState(), while the controller switches phases through enterStateSafely(). Key presses
 * never act directly; onKey only records intent in fields such as tapPending, pendingSelect,
 * selectedSlot and inputBuffer, which the next updateState() consumes for the current phase and
 * subPhase. draw() renders from the same fields, so phase set-up, tick logic and painting must
 * agree on which subPhase values a phase uses. Images, menus, seats and caption state are static
 * and shared with the static helpers called from elsewhere.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The constructor reads the widths of flagsImage, placeImage and badgeImage, so those static
 * images must be assigned before an instance is created; canvas is the field inherited from Screen
 * and gives the drawing width, height and key mapping.
 */
public final class GameScreen extends Screen {

    /**
     * Supplies fonts, the button image, the image archive, the coin table size and the main menu
     * screen returned to on exit.
     */
    private GameCanvas2 resources;
    /**
     * Built with this screen so the state machine can call enterStateSafely when it moves to a new
     * phase.
     */
    private GameStateMachine controller;
    /**
     * 0 while loading, 1 while playing, 6 for the two-tick exit to the menu; an IOException during
     * loading sets -1, which neither update nor draw has a case for.
     */
    public int screenState = 0;
    /**
     * Reset on entry to most phases; update() returns the milliseconds since the reset, which the
     * phase timeouts compare against.
     */
    private Stopwatch stopwatch = new Stopwatch();
    /**
     * Loading step 0 to 3 while screenState is 0; in screenState 6 it instead counts the one tick
     * before leaving.
     */
    private int stage;
    /**
     * The phase number last passed to enterState; updateState, onKey, drawTitle and draw all
     * branch on it.
     */
    private int phase;
    /**
     * Step within the current phase, set to 0 by enterState unless the phase starts later in its
     * sequence.
     */
    private int subPhase;
    /**
     * -1 means the score count is static; values 0 to 8 select the rolling badge frames in
     * drawCount.
     */
    private int animFrame = -1;
    /**
     * Static so onVisibility and onKey share it; while true update() does nothing but mark the
     * answer row dirty.
     */
    public static boolean paused = false;
    /**
     * When true and helpLines is set, draw overlays the help box in the middle of the screen.
     */
    private boolean waiting = false;
    
    /**
     * Horizontal pan of the coin table in pixels, moved by slideToCoin in steps of canvas.width /
     * 32.
     */
    private static int panOffset = 0;
    /**
     * Top of the coin table on screen, computed when play starts in setScreenState(1).
     */
    private static int baseY = 0;
    /**
     * Left margin of the coin table, also the right-hand pan limit in slideToCoin.
     */
    private static int baseX = 0;
    /**
     * Coins are painted beneath the header only while this is true.
     */
    private static boolean showCoins = false;
    /**
     * Set by key handlers when the player confirms; the phase logic in updateState reads it and
     * clears it when it acts.
     */
    private boolean tapPending = false;
    /**
     * Index into currentPlayer.route of the coin the human is pointing at.
     */
    private int selectedSlot = 0;
    private Coin selectedCoin = null;
    /**
     * Set by handleNavKey after selectedSlot changes so the next tick refreshes selectedCoin and
     * the caption.
     */
    private boolean pendingSelect = false;
    /**
     * Counter driven by advanceAnim through 0 to 7; values above 3 form the visible half of every
     * blink.
     */
    private int idleTicks = 0;
    
    private static Menu playerHand;
    private static int handHeight;
    private static Menu boardRow;
    private static int boardHeight;
    /**
     * Text printed on the input button: the prompt while typing, the sent message once submitted.
     */
    private static String headerText;
    /**
     * Top of the first result row, written by drawHand and read by drawScore to place the answer
     * above the rows.
     */
    private int rowTop = 0;
    private static SeatView[] seats;
    /**
     * Digits typed by the human, at most nine, parsed as the numeric answer.
     */
    private StringBuffer inputBuffer = new StringBuffer();
    private int blinkTick = 0;
    /**
     * Vertical offset into buttonImage: 0 shows the upper half, half the height shows the lower
     * half.
     */
    private int inputOffset = 0;
    /**
     * Number of ranked result rows revealed so far; -1 hides them all.
     */
    private static int highlight = -1;
    /**
     * Height of the bar image below the header, used to centre panels and result rows.
     */
    private int barHeight;
    
    public static Image background = null;
    public static Image footer = null;
    public static Image cardImage = null;
    public static Image[] sportIcons;
    public static Image nameplate;
    public static Image spareImage;
    public static Image panelImage;
    public static Image cursorImage;
    public static Image timerImage;
    public static Image digitsImage;
    /**
     * One of ten equal frames in digitsImage, one per digit 0 to 9.
     */
    private int digitWidth;
    public static Image cardIcons;
    public static Image rowImage;
    public static Image overlayImage;
    public static Image rowOverlay;
    public static Image flagsImage;
    /**
     * Width of one flag, the strip width divided by the number of country names.
     */
    public static int flagWidth = 0;
    public static Image placeImage;
    public static int placeWidth = 0;
    public static Image badgeImage;
    /**
     * Width of one of the nine frames in badgeImage.
     */
    private static int badgeDigitWidth;
    
    private static GameData data = new GameData();
    /**
     * Count of record loads, from 0 to 43, shown as progress boxes.
     */
    private static int loadProgress = 0;
    
    private static String caption;
    private static int captionAlign = Graphics.LEFT;
    /**
     * Caption width in pixels in the small font, compared against the bar width to decide whether
     * it scrolls.
     */
    private static short captionWidth;
    /**
     * Frame counter for scrolling a wide caption; the pixel shift is half of it.
     */
    private static int scrollOffset = 0;
    private static String[] helpLines;
    private static String[] bodyLines;
    /**
     * Vertical scroll of the body text in pixels, kept within the 53 pixel window.
     */
    private static int scrollY = 0;
    private static byte scrollDir = 1;
    /**
     * Ticks left before the body scroll moves again.
     */
    private static int scrollPause = 0;
    /**
     * True from the start of play until the final phase; when true a reload of the screen skips
     * the data loading stages.
     */
    public boolean gameInProgress = false;
    /**
     * Footer order: the human first, then the other players in controller.players order.
     */
    private static Contestant slots[] = new Contestant[3];

    /**
     * Direction of the last pan step, -1 left, 1 right, 0 none; a slide may continue in one
     * direction but not reverse.
     */
    private byte moveDir = 0;

    /**
     * Builds the accept/decline menu, the answer row with four cards and three result seats; the
     * static images must already be present.
     */
    public GameScreen(GameCanvas2 gcanvas) {
        resources = gcanvas;
        controller = new GameStateMachine(this);
        playerHand = new Menu();
        playerHand.locked = false;
        playerHand.align = Graphics.HCENTER;
        playerHand.font = gcanvas.smallFont;
        playerHand.gap = 4;
        playerHand.addItem(Strings.text[Strings.OPTION_ACCEPT], gcanvas.buttonImage, 2);
        playerHand.addItem(Strings.text[Strings.OPTION_DECLINE], gcanvas.buttonImage, 2);
        boardRow = new Menu();
        boardRow.backColor = 0xFDD68C;
        boardRow.locked = false;
        boardRow.align = Graphics.HCENTER;
        boardRow.font = gcanvas.smallFont;
        boardRow.gap = 4;
        // flagsImage holds one flag per country side by side.
        flagWidth = flagsImage.getWidth() / gcanvas.countryNames.length;
        // placeImage holds three frames side by side, so one frame is a third of its width.
        placeWidth = placeImage.getWidth() / 3;
        // badgeImage holds nine frames side by side.
        badgeDigitWidth = badgeImage.getWidth() / 9;
        // Four cards, one per answer item, filled in phase 29.
        for (int index = 0; index < 4; index++) {
            boardRow.addEntry(new CardView(boardRow));
        }
        seats = new SeatView[3];
        for (int index = 0; index < 3; index++) {
            seats[index] = new SeatView(this);
        }
    }
    
    /**
     * Besides storing the state, state 0 restarts the progress count and falls into 6 to rewind
     * stage, and state 1 computes the coin table origin. Example: header 30, height 320, footer
     * 40, coinsHeight 200 gives baseY 30 + 125 - 100 = 55; width 240 gives baseX 7.
     */
    private void setScreenState(int screen) {
        switch (screen) {
            case 0:
                loadProgress = 0;
            case 6:
                stage = 0;
                break;
                
            case 1:
                gameInProgress = true;
                // Vertical origin of the coin table: below the header, centred in the gap above
                // the footer, raised by half the coins' height.
                baseY = background.getHeight() + ((canvas.height - background.getHeight() - footer.getHeight()) >> 1) - (resources.coinsHeight >> 1);
                // Left margin is one thirty-second of the width; slideToCoin uses it as the pan
                // limit.
                baseX = canvas.width >> 5;
                break;
        }
        screenState = screen;
    }
    
    /**
     * The measured width lets drawTitle choose between a fixed and a scrolling caption.
     */
    private static void setCaption(String text) {
        caption = text;
        captionWidth = (short)GameCanvas2.smallFont.measure(text);
    }
    
    /**
     * Wraps to the width less a sixteenth, so 240 pixels wraps at 225, leaving room for the box
     * border.
     */
    private void setHelpText(String text) {
        helpLines = TextWrapper.wrapText(text, canvas.width - (canvas.width >> 4), resources.smallFont);
    }
    
    /**
     * Wraps to the full width; scrollBody and drawBodyPanel show these lines through a 53 pixel
     * window.
     */
    private void setBodyText(String text) {
        bodyLines = TextWrapper.wrapText(text, canvas.width, resources.smallFont);
    }
    
    /**
     * Sets up the phase named by state; subPhase, scroll position and coin visibility are reset
     * first so each phase starts from 0.
     */
    private void enterState(int state) {
        subPhase = 0;
        scrollY = 0;
        showCoins = true;
        
        // Several cases fall through into the next one, so each chained phase also runs the set-up
        // of those below it.
        switch (state) {
            // Phase 1 fills the footer slots and clears the caption; the pan restarts from 0.
            case 1:
                panOffset = 0;
                highlight = 0;
                // Slot 0 is the human, so other players are copied from index 1 upward in their
                // controller order.
                int count = 1;
                slots[0] = controller.humanPlayer;
                for (int index = 0; index < controller.players.length; index++) {
                    if (controller.players[index] != controller.humanPlayer) {
                        slots[count++] = controller.players[index];
                    }
                }
                captionAlign = Graphics.HCENTER;
                setCaption("");
                break;
                
            case 10:
            case 14:
            case 26:
                // Example: width 240 and Coin.halfWidth 20 put the two coins at x 120 - 7 - 10 =
                // 103 and 120 + 7 + 10 = 137, symmetric about the centre.
                if (state == 26) {
                    // place the first two coins left and right of the centre
                    panOffset = -baseX;
                    showCoins = false;
                    controller.currentPlayer.route.get(0).x = (canvas.width >> 1) - (canvas.width >> 5) - (Coin.halfWidth >> 1);
                    controller.currentPlayer.route.get(0).y = resources.coinsHeight >> 1;
                    controller.currentPlayer.route.get(1).x = (canvas.width >> 1) + (canvas.width >> 5) + (Coin.halfWidth >> 1);
                    controller.currentPlayer.route.get(1).y = controller.currentPlayer.route.get(0).y;
                    // subPhase 1 here means updateState skips straight to the controller in phase
                    // 26.
                    subPhase = 1;
                }
                // The selection starts on the first route coin, which phases 10 and 14 slide into
                // view.
                selectedSlot = 0;
                selectedCoin = controller.currentPlayer.route.get(selectedSlot);
                captionAlign = Graphics.LEFT;
                switch (state) {
                    case 10:
                        setCaption(controller.currentPlayer.name + Strings.text[Strings.TURN_SUFFIX]);
                        if (controller.isHumanTurn()) {
                            setHelpText(Strings.text[Strings.HINT_HUMAN_TURN]);
                        } else {
                            setHelpText(controller.currentPlayer.name + Strings.text[Strings.HINT_OPPONENT_TURN]);
                        }
                        break;
                        
                    case 14:
                        setCaption(controller.isHumanTurn() ? Strings.text[Strings.CAPTION_HUMAN_TURN] : controller.currentPlayer.name + Strings.text[Strings.TURN_SUFFIX]);
                        // The help lists the round number, the round number times 100 and the
                        // round label from controller.getRound().
                        setHelpText(Strings.text[Strings.ROUND_INFO_START] + ' ' + controller.roundNumber + Strings.text[Strings.ROUND_INFO_MIDDLE] + controller.roundNumber * 100 + Strings.text[Strings.ROUND_INFO_END] + 
                                '\n' + Strings.text[Strings.ROUND_LABEL] + ' ' + controller.getRound());
                        break;
                        
                    case 26:
                        setCaption(controller.isHumanTurn() ? Strings.text[Strings.CAPTION_PAIR_HUMAN] : controller.currentPlayer.name + Strings.text[Strings.PAIR_SUFFIX]);
                        if (controller.isHumanTurn()) {
                            setHelpText(Strings.text[Strings.HINT_PAIR]);
                        } else {
                            setHelpText(controller.currentPlayer.name + Strings.text[Strings.PAIR_SUFFIX]);
                        }
                        break;
                }
                break;
                
            case 27:
            case 15:
            case 11:
                // The choosing phases hide the coin table and start with no confirm pending and
                // the blink counter at 0.
                showCoins = false;
                tapPending = false;
                idleTicks = 0;
                stopwatch.reset();
                break;
                
            // Phase 28 starts at subPhase 1, skipping the slide, then shares the set-up of 16 and
            // 12.
            case 28:
                showCoins = false;
                subPhase = 1;
                stopwatch.reset();
            case 16:
            case 12:
                waiting = false;
                // The coin to highlight is the one the current player has targeted.
                selectedCoin = controller.currentPlayer.target;
                if (state == 12)
                    selectedCoin.selected = false;
                break;
                
            // Phase 33 shows a help box for six seconds and then runs the question set-up of 17,
            // which sets the caption only for 17.
            case 33:
                setHelpText(Strings.text[Strings.INFO_HINT]);
                setCaption(Strings.text[Strings.INFO_CAPTION]);
                waiting = true;
                stopwatch.reset();
            case 17:
                // Clears any digits left from the last question.
                inputBuffer.setLength(0);
                if (state == 17) {
                    captionAlign = Graphics.LEFT;
                    setCaption(Strings.text[Strings.QUESTION_CAPTION]);
                }
                setBodyText(controller.question.label);
                showCoins = false;
                break;
                
            // Chain 35/19 then 34/18 then 31 then 30: results phases set the caption and seats,
            // input phases set the prompt, 31 marks the match winner's card, and all of them reset
            // the timer and input flags.
            case 35:
            case 19:
                captionAlign = Graphics.HCENTER;
                setCaption(Strings.text[Strings.RESULTS_CAPTION]);
                highlight = -1;
                // Mode 0 is passed to each seat; phase 100 uses mode 1.
                assignSeats(controller.rankedPlayers, (byte)0);
            case 34:
            case 18:
                headerText = Strings.text[Strings.INPUT_PROMPT];
            case 31:
                if (state == 31) {
                    captionAlign = Graphics.HCENTER;
                    setCaption(Strings.text[Strings.RESULTS_CAPTION]);
                }
                CardView.setSelectedItem(controller.matchWinner);
            case 30:
                showCoins = false;
                tapPending = false;
                idleTicks = 0;
                stopwatch.reset();
                break;
                
            // Falls into 32; only 36 and 20 hide the coins.
            case 36:
            case 20:
                showCoins = false;
            // Every phase here restarts the score count animation at frame 0 with a fresh timer.
            case 32:
                animFrame = 0;
                stopwatch.reset();
                break;
                
            case 24:
                // Coins show only while an opponent decides; the human sees the accept/decline
                // menu instead.
                showCoins = !controller.isHumanTurn();
                tapPending = false;
                setCaption(Strings.text[Strings.CHOICE_CAPTION]);
                setBodyText(Strings.text[Strings.CHOICE_BODY]);
                // Item 0 is accept, so a timeout with no key accepts.
                playerHand.setSelected(0);
                stopwatch.reset();
                break;
                
            case 25:
                showCoins = false;
                stopwatch.reset();
                // The decline message is needed only when the challenge was refused.
                if (!controller.challengeAccepted) {
                    setHelpText(controller.currentPlayer.name + Strings.text[Strings.CHOICE_OPPONENT_SUFFIX]);
                }
                break;
                
            case 29:
                showCoins = false;
                captionAlign = Graphics.LEFT;
                setCaption(controller.currentPlayer.name + Strings.text[Strings.VERSUS] + controller.currentPlayer.opponent.name);
                // With no human answer the row has no selection; otherwise the first card is
                // pre-selected.
                if (!controller.humanAnswers) {
                    boardRow.setSelected(-1);
                } else {
                    boardRow.setSelected(0);
                }
                setBodyText(controller.question.label);
                // The question is cast to ChoiceList and its first four items label the four
                // cards.
                for (int index = 0; index < 4; index++) {
                    ((CardView) boardRow.getItem(index)).setText(((ChoiceList)controller.question).items[index]);
                }
                break;
                
            case 100:
                showCoins = false;
                highlight = -1;
                assignSeats(controller.rankedPlayers, (byte)1);
                // Cleared first so phase 100 shows no help box unless one of the branches below
                // sets one.
                helpLines = null;
                // wins == -1 goes straight to the wait-for-tap step 2, skipping the row reveal.
                if (controller.humanPlayer.wins == -1) {
                    setHelpText(Strings.text[Strings.FINAL_HINT_NO_MOVES]);
                    subPhase = 2;
                } else if (controller.rankedPlayers.get(0) == controller.humanPlayer) {
                    setHelpText(Strings.text[Strings.FINAL_HINT_WINNER]);
                }
                captionAlign = Graphics.HCENTER;
                setCaption(Strings.text[Strings.FINAL_CAPTION]);
                stopwatch.reset();
                gameInProgress = false;
                break;
        }
        phase = state;
    }
    
    /**
     * Pans the coin table one step of width / 32 towards putting coin at the screen centre and
     * returns true while a step was taken, so callers repeat it each tick until it returns false.
     * The drawn x is baseX + panOffset + coin.x, so these tests compare it with the centre.
     * Example: width 240, coinsWidth 480, baseX 7 gives a left limit of 240 - 480 - 14 = -254 and
     * a right limit of 7, with steps of 7 pixels.
     */
    private boolean slideToCoin(Coin coin) {
        // Left pan is limited by the width minus coinsWidth and two margins.
        if (moveDir <= 0 && coin.x + panOffset > (canvas.width >> 1) - baseX && panOffset > canvas.width - resources.coinsWidth - (baseX << 1)) {
            panOffset -= canvas.width >> 5;
            moveDir = -1;
            return true;
        }
        // A slide that started leftwards cannot turn right here, because moveDir is -1; it stops
        // instead, so overshooting by part of a step does not make the table oscillate.
        if (moveDir >= 0 && coin.x + panOffset < (canvas.width >> 1) - baseX && panOffset < baseX) {
            panOffset += canvas.width >> 5;
            moveDir = 1;
            return true;
        } else {
            moveDir = 0;
            return false;
        }
    }
    
    /**
     * Drives the row reveal of the results phases from the stopwatch. Example: three ranked
     * players reveal one row every 1.5 seconds, reaching highlight 3 at 4500 ms, which resets the
     * stopwatch and moves to subPhase 1.
     */
    private void tickTimer(long elapsed) {
        switch (subPhase) {
            case 0:
                highlight = (int)(elapsed / 1500L);
                if (highlight >= controller.rankedPlayers.size) {
                    stopwatch.reset();
                    subPhase++;
                }
                break;
                
            case 1:
                // subPhase 1 moves on once 500 ms have passed or a tap arrives, whichever is
                // first; callers act when subPhase reaches 2.
                if (elapsed < 500L && !tapPending) {
                    break;
                }
                tapPending = false;
                subPhase++;
                break;
        }
    }
    
    /**
     * Counts 0 to 7 and wraps: at 7 the test passes and the counter is reset, giving an eight-tick
     * blink cycle.
     */
    private void advanceAnim() {
        if (idleTicks++ > 6) {
            idleTicks = 0;
        }
    }
    
    /**
     * Records the human's answer with the time taken, then lets the controller end the human's
     * turn; the pending tap is consumed.
     */
    private void playMove(int choice, long elapsed) {
        setCaption(Strings.text[Strings.ANSWER_CAPTION]);
        controller.humanPlayer.setChoice(choice, elapsed);
        controller.endTurn(controller.humanPlayer);
        tapPending = false;
    }
    
    /**
     * Synchronized with enterStateSafely so a phase change cannot replace phase, subPhase or
     * selectedCoin while one tick is half done.
     */
    private synchronized void updateState() {
        long now;
        switch (phase) {
            case 1:
                controller.flushPendingState();
                break;

            case 24:
                // Only the human's choice waits here; the accepted flag is item 0 of the hand menu
                // when the tap or the time limit arrives.
                if (controller.isHumanTurn()) {
                    playerHand.markDirty();
                    now = stopwatch.update();
                    if (!tapPending && now < controller.timeLimit) {
                        break;
                    }
                    controller.answerChallenge(playerHand.selected == 0);
                }
                break;
                
            case 10:
            case 14:
                // Slide the selected coin into view, hold it for three seconds, then let the
                // controller move on.
                switch (subPhase) {
                    case 0:
                        if (!slideToCoin(selectedCoin)) {
                            stopwatch.reset();
                            subPhase++;
                        }
                        break;

                    case 1:
                        if ((now = stopwatch.update()) >= 3000L) {
                            subPhase++;
                        }
                        break;

                    case 2:
                        controller.flushPendingState();
                        break;
                }
                break;
                
            case 11:
            case 15:
            case 27:
                if (controller.isHumanTurn()) {
                    switch (subPhase) {
                        case 0:
                            // A new slot from the arrow keys updates the coin and its kind
                            // caption; phases 11 and 15 then pan to it while 27 keeps the view
                            // still.
                            if (pendingSelect) {
                                pendingSelect = false;
                                selectedCoin = controller.currentPlayer.route.get(selectedSlot);
                                setCaption(Strings.text[Strings.COIN_KIND_BASE + selectedCoin.kind]);
                                if (phase != 27) {
                                    subPhase = 1;
                                }
                            }
                            // Confirming commits the target and moves the controller on to the
                            // next phase.
                            if (tapPending) {
                                controller.humanPlayer.selectTarget(selectedSlot);
                                controller.resume();
                                subPhase = 2;
                            }
                            break;
                            
                        case 1:
                            // Back to subPhase 0 once the pan is done so further keys are
                            // accepted.
                            if (!slideToCoin(selectedCoin)) {
                                subPhase = 0;
                            }
                            break;
                    }
                }
                advanceAnim();
                break;
                
            case 12:
            case 28:
            case 16:
                switch (subPhase) {
                    case 0:
                        // Opponents' targets are panned into view first; for the human the table
                        // is already at the chosen coin.
                        if (!controller.isHumanTurn()) {
                            if (!slideToCoin(selectedCoin)) {
                                stopwatch.reset();
                                subPhase++;
                            }
                        } else {
                            stopwatch.reset();
                            subPhase++;
                        }
                        break;

                    case 1:
                        // Under 1.5 s the coin blinks; from 1.5 s to 3 s phase 12 marks it
                        // selected while 28 and 16 fix idleTicks at 3 so draw shows it steadily,
                        // since 3 % 3 is 0; after 3 s the controller continues.
                        if ((now = stopwatch.update()) < 1500L) {
                            advanceAnim();
                        } else if (now > 3000L) {
                            controller.flushPendingState();
                        } else {
                            if (phase == 12) {
                                selectedCoin.selected = true;
                            } else {
                                idleTicks = 3;
                            }
                        }
                        break;
                }
                break;
                
            case 33:
            case 17:
            case 29:
                if (phase == 33) {
                    // Phase 33 holds its help box for six seconds before continuing; 17 and 29
                    // continue at once.
                    if ((now = stopwatch.update()) > 6000L) {
                        waiting = false;
                        controller.flushPendingState();
                    }
                } else {
                    controller.flushPendingState();
                }
                break;
                
            case 34:
            case 18:
                scrollBody();
                if (controller.humanAnswers) {
                    switch (subPhase) {
                        case 0:
                            now = stopwatch.update();
                            // Example: buttonImage 40 px high gives offset 20, the lower half of the
                            // button, once digits are typed, on alternating blinks.
                            inputOffset = inputBuffer.length() > 0 && idleTicks > 3 ? resources.buttonImage.getHeight() >> 1 : 0;
                            // Submits on a confirm or at the time limit, with the time clamped to
                            // the limit. An empty buffer sends -2000.
                            if (tapPending || now >= controller.timeLimit) {
                                if (now > controller.timeLimit) {
                                    now = controller.timeLimit;
                                }
                                headerText = Strings.text[Strings.INPUT_SENT];
                                playMove(inputBuffer.length() > 0 ? Integer.parseInt(inputBuffer.toString()) : -2000, now);
                                subPhase = 1;
                            }
                            break;
                            
                        case 1:
                            // After submission the lower half of the button stays shown.
                            inputOffset = resources.buttonImage.getHeight() >> 1;
                    }
                }
                advanceAnim();
                break;
                
            case 19:
            case 35:
                tickTimer(stopwatch.update());
                // tickTimer sets subPhase 2 when the reveal and short wait are over.
                if (subPhase == 2) {
                    controller.flushPendingState();
                }
                advanceAnim();
                break;
                
            case 20:
            case 32:
            case 36:
                // The score badges roll for the first three seconds, stay still until five, then
                // the changed flags are cleared and the controller continues.
                if ((now = stopwatch.update()) >= 5000L) {
                    for (int index = 0; index < 3; index++) {
                        controller.players[index].dirty = false;
                    }
                    if (phase == 32) {
                        waiting = false;
                    }
                    animFrame = -1;
                    controller.flushPendingState();
                } else {
                    // Frames run 0 to 8 and wrap.
                    if (animFrame++ == 8) {
                        animFrame = 0;
                    }
                    if (now >= 3000L) {
                        animFrame = -1;
                    }
                }
                break;
                
            case 25:
                if (controller.challengeAccepted) {
                    controller.flushPendingState();
                } else {
                    now = stopwatch.update();
                    // A declined challenge shows the opponent's message for six seconds; for the
                    // human the decline item blinks for three.
                    if (!controller.isHumanTurn()) {
                        if (now >= 6000L) {
                            controller.flushPendingState();
                        }
                    } else {
                        // Even idleTicks select item 1 and odd ones clear the selection, making
                        // decline flash.
                        playerHand.setSelected(idleTicks % 2 == 0 ? 1 : -1);
                        playerHand.markDirty();
                        advanceAnim();
                        if (now >= 3000L) {
                            controller.flushPendingState();
                        }
                    }
                }
                break;

            case 26:
                controller.flushPendingState();
                break;
                
            case 30:
                boardRow.markDirty();
                scrollBody();
                switch (subPhase) {
                    case 0:
                        if (controller.humanAnswers) {
                            now = stopwatch.update();
                            // Waits for a confirm or the time limit; with no confirm the answer is
                            // -2 and the full time limit is recorded.
                            if (!tapPending) {
                                if (now < controller.timeLimit) {
                                    break;
                                }
                            }
                            if (now > controller.timeLimit) {
                                now = controller.timeLimit;
                            }
                            if (tapPending) {
                                playMove(boardRow.selected, now);
                            } else {
                                playMove(-2, controller.timeLimit);
                            }
                            // The selection is cleared so the row stops showing the human's pick
                            // after submission.
                            boardRow.setSelected(-1);
                            subPhase = 1;
                            break;
                        }
                        // When the human does not answer this phase, subPhase simply advances and
                        // nothing more happens here.
                        subPhase++;
                        break;
                }
                advanceAnim();
                break;
                
            case 31:
                now = stopwatch.update();
                switch (subPhase) {
                    case 0:
                        showCoins = false;
                        boardRow.markDirty();
                        // After 2.5 s the card at question.rank blinks; at 5 s the coins return
                        // and the outcome help box is chosen.
                        if (now >= 2500L) {
                            boardRow.setSelected(idleTicks > 3 ? controller.question.rank : -1);
                        }
                        if (now >= 5000L) {
                            subPhase = 1;
                        }
                        if (subPhase == 1) {
                            showCoins = true;
                            waiting = true;
                            stopwatch.reset();
                            // lastResult 0 has its own message; otherwise the text depends on
                            // whether the match winner is the current player and whether that is
                            // the human.
                            if (controller.lastResult == 0) {
                                setHelpText(Strings.text[Strings.RESULT_NONE]);
                            } else {
                                if (controller.matchWinner != null && controller.matchWinner == controller.currentPlayer) {
                                    if (controller.matchWinner == controller.humanPlayer) {
                                        setHelpText(Strings.text[Strings.RESULT_HUMAN_PAIRED] + controller.currentPlayer.opponent.name);
                                    } else {
                                        setHelpText(controller.currentPlayer.name + Strings.text[Strings.RESULT_PLAYER_PAIRED] + controller.currentPlayer.opponent.name);
                                    }
                                } else if (controller.matchWinner == controller.humanPlayer) {
                                    setHelpText(controller.currentPlayer.name + Strings.text[Strings.RESULT_HUMAN]);
                                } else {
                                    setHelpText(controller.currentPlayer.name + Strings.text[Strings.RESULT_PLAYER] + controller.currentPlayer.opponent.name);
                                }
                            }
                        }
                        break;
                        
                    case 1:
                        // The stopwatch was reset on entering subPhase 1, so this waits 500 ms
                        // after the outcome appears.
                        if (now >= 500L) {
                            controller.flushPendingState();
                        }
                        break;
                }
                advanceAnim();
                break;
                
            case 100:
                now = stopwatch.update();
                switch (subPhase) {
                    case 0:
                    case 1:
                        tickTimer(now);
                        // Once the rows are revealed the help box, if any, is shown and a tap is
                        // awaited.
                        if (subPhase == 2) {
                            waiting = true;
                        }
                        break;
                        
                    case 2:
                        // With no help text there is nothing to wait for, so the exit to the menu
                        // starts at once.
                        if (tapPending || helpLines == null) {
                            tapPending = false;
                            waiting = false;
                            setScreenState(6);
                        }
                        break;
                }
        }
    }
    
    /**
     * Clears the local phase fields before the controller resets its own state for a new game.
     */
    private void resetState() {
        subPhase = 0;
        phase = 0;
        showCoins = false;
        tapPending = false;
        controller.reset();
    }
    
    public final void update() {
        // While paused the answer row is flagged dirty so it repaints on resume; the backlight
        // call below is skipped.
        if (paused) {
            boardRow.dirty = true;
            return;
        }
        switch (screenState) {
            case 0:
                // resources and game data are loaded step by step over several frames
                try {
                    switch (stage) {
                    case 0:
                        // The three images are read once, in archive order, and the archive is
                        // closed; later visits reuse them.
                        if (background == null) {
                            background = resources.imageArchive.readNextImage();
                            footer = resources.imageArchive.readNextImage();
                            GameCanvas.backgroundImage = resources.imageArchive.readNextImage();
                            barHeight = GameCanvas.backgroundImage.getHeight();
                            resources.imageArchive.close();
                        }
                        canvas.drawBackground = true;
                        // digitsImage holds ten frames, so one digit is a tenth of its width.
                        digitWidth = digitsImage.getWidth() / 10;
                        GameCanvas.setBackgroundOffset(0, background.getHeight());
                        // A game already running returns straight to play without reloading
                        // questions.
                        if (gameInProgress) {
                            stage = 3;
                        } else {
                            resetState();
                            boardHeight = boardRow.totalHeight();
                            handHeight = playerHand.totalHeight();
                            controller.loadData();
                            controller.loadQuestions((byte)0, data);
                            stage++;
                        }
                        break;

                    case 1:
                        // Example: 43 loads at four per box give the ten progress boxes drawn by
                        // draw.
                        data.loadRecords();
                        loadProgress++;
                        // loadProgress runs 0 to 43 over stages 1 and 2; the kind 1 questions load at
                        // 22. draw shows it / 4 as progress boxes.
                        if (loadProgress == 22) {
                            controller.loadQuestions((byte)1, data);
                            stage++;
                        }
                        break;

                    case 2:
                        data.loadRecords();
                        if (++loadProgress == 43) {
                            stage++;
                        }
                        break;

                    // Frees loading garbage before play begins.
                    case 3:
                        System.gc();
                        setScreenState(1);
                        break;
                    }

                } catch (IOException ex) {
                    setScreenState(-1);
                }
                break;

            case 6:
                // The first tick only sets stage 1 so draw shows the loading box for one frame
                // before the menu takes over.
                if (stage == 1) {
                    exitToMenu();
                } else {
                    stage = 1;
                }
                break;

            case 1:
                // blinkTick cycles 0 to 5.
                if (blinkTick++ == 5) {
                    blinkTick = 0;
                }
                // The controller runs first so any phase it enters this tick is set up before
                // updateState reads it.
                controller.runState();
                updateState();
                break;
        }

        try {
            // Sets the Nokia backlight to full brightness each frame; any exception it throws is
            // swallowed so the frame still completes.
            DeviceControl.setLights(0, 100);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Undoes the background offset and full-screen mode set for this screen before handing over to
     * the main menu.
     */
    private void exitToMenu() {
        GameCanvas.setBackgroundOffset(0, 0);
        canvas.drawBackground = false;
        canvas.applyFullScreen(false);
        canvas.setScreen(resources.mainMenu);
    }
    
    /**
     * Digits append while the buffer has fewer than nine, which keeps the later Integer.parseInt
     * below its limit (999999999 is under 2147483647). Other keys act only on a non-empty buffer,
     * so an empty answer can be sent only by the timeout.
     */
    private void handleDigitKey(int key) {
        if (key >= '0' && key <= '9') {
            if (inputBuffer.length() < 9) {
                // key - '0' is an int from 0 to 9, so its single decimal digit is appended.
                inputBuffer.append(key - '0');
            }
        } else if (inputBuffer.length() > 0) {
            int action = canvas.gameAction(key);
            // Key code -8 is treated like LEFT, deleting the last digit.
            if (key == -8) {
                action = Canvas.LEFT;
            }
            switch (action) {
                case Canvas.LEFT:
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    break;
                case Canvas.FIRE:
                    tapPending = true;
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Returns the route index of the nearest coin in the pressed direction, or -1 if none. A coin
     * qualifies only if it lies strictly that way and its sideways distance is at most twice its
     * distance along the direction. Example for LEFT from (100,100): (60,110) qualifies with dx
     * 40, dy 10 and squared distance 1700.
     */
    private int findNearestSlot(int dir) {
        int count = controller.currentPlayer.route.size;
        Coin current = controller.currentPlayer.route.get(selectedSlot);
        int bestDist = 9999999;
        int best = -1;
        for (int index = 0; index < count; index++) {
            Coin other = controller.currentPlayer.route.get(index);
            // only slots lying mostly in the pressed direction are candidates
            switch (dir) {
                case Canvas.UP:
                    if (current.y <= other.y || Math.abs(current.x - other.x) > Math.abs(current.y - other.y) * 2) {
                        continue;
                    }
                    break;

                case Canvas.LEFT:
                    if (current.x <= other.x || Math.abs(current.y - other.y) > Math.abs(current.x - other.x) * 2) {
                        continue;
                    }
                    break;

                case Canvas.RIGHT:
                    if (current.x >= other.x || Math.abs(current.y - other.y) > Math.abs(current.x - other.x) * 2) {
                        continue;
                    }
                    break;

                case Canvas.DOWN:
                    if (current.y >= other.y || Math.abs(current.x - other.x) > Math.abs(current.y - other.y) * 2) {
                        continue;
                    }
                    break;

                // For any other action no filter applies, so the current coin itself, at distance
                // 0, wins.
                default:
                    break;
            }
            int dy = current.y - other.y;
            int dx = current.x - other.x;
            // Squared distance avoids a square root; only comparisons are needed.
            int dist = dx * dx + dy * dy;
            if (bestDist > dist) {
                bestDist = dist;
                best = index;
            }
        }
        return best;
    }
    
    /**
     * FIRE confirms; other game actions move the selection, and pendingSelect makes the next tick
     * refresh the coin.
     */
    private void handleNavKey(int key) {
        int action;
        if ((action = canvas.gameAction(key)) == Canvas.FIRE) {
            tapPending = true;
            return;
        }
        if (action != 0) {
            int target;
            if ((target = findNearestSlot(action)) > -1) {
                selectedSlot = target;
                pendingSelect = true;
            }
        }
    }
    
    /**
     * The menu handles its own navigation; FIRE additionally raises the confirm flag for
     * updateState.
     */
    private void handleHandKey(Menu menu, int key, boolean released) {
        menu.onKey(key, released);
        if (canvas.gameAction(key) == Canvas.FIRE) {
            tapPending = true;
        }
    }
    
    /**
     * Acts only on key release. The # key toggles pause during play; while paused any key resumes.
     */
    public final void onKey(int key, boolean released) {
        if (!released) {
            return;
        }
        
        // Pressing # toggles pause; once paused any released key unpauses, and that key does
        // nothing else.
        if (screenState == 1 && (key == Canvas.KEY_POUND || paused)) {
            paused = !paused;
            return;
        }

        switch (screenState) {
            case 1:
                switch (phase) {
                    case 18:
                    case 34:
                        // Digits are accepted only before the answer is sent.
                        if (controller.humanAnswers && subPhase == 0) {
                            handleDigitKey(key);
                        }
                        break;

                    case 24:
                        if (controller.isHumanTurn()) {
                            handleHandKey(playerHand, key, released);
                        }
                        break;

                    case 30:
                        if (controller.humanAnswers) {
                            handleHandKey(boardRow, key, released);
                        }
                        break;

                    case 11:
                    case 15:
                    case 27:
                        if (subPhase == 0 && controller.isHumanTurn()) {
                            handleNavKey(key);
                        }
                        break;

                    case 19:
                    case 35:
                        // A tap in the wait step of the results ends it early.
                        if (subPhase == 1) {
                            tapPending = true;
                        }
                        break;

                    case 100:
                        if (subPhase >= 1) {
                            tapPending = true;
                        }
                        break;
                }
                break;
        }
        // Right soft key or * leaves the game, except in the listed phases and states.
        if (released && (GameCanvas.isRightSoftKey(key) || key == Canvas.KEY_STAR)) {
            switch (phase) {
                case 0:
                case 6:
                case 18:
                case 100:
                case 34:
                case 30:
                    return;
            }
            setScreenState(6);
        }
    }
    
    /**
     * Vertical centre of the area below the body panel. Example: header 30, panel 73, bar 200
     * gives 30 + 73 + (127 >> 1) = 166; subtraction binds before the shift.
     */
    private int getHandY() {
        return background.getHeight() + panelImage.getHeight() + (barHeight - panelImage.getHeight() >> 1);
    }
    
    /**
     * Line spacing comes from the small font whatever font is passed; vcenter moves y up by half
     * the block height, (lines * height) >> 1.
     */
    private void drawLines(Graphics g, String[] lines, int x, int y, int align, boolean vcenter, BitmapFont font) {
        if (vcenter) {
            y -= lines.length * resources.smallFont.getGlyphHeight() >> 1;
        }
        for (int index = 0; index < lines.length; index++) {
            font.drawString(g, lines[index], x, y, align | Graphics.TOP);
            y += resources.smallFont.getGlyphHeight();
        }
    }
    
    /**
     * Draws digits centred on x and y using digitsImage frames; each character is expected to be 0
     * to 9.
     */
    public final void drawNumber(Graphics g, String digits, int x, int y) {
        int length = digits.length();
        x = x - (length * digitWidth >> 1);
        y = y - (digitsImage.getHeight() >> 1);
        for (int index = 0; index < length; index++) {
            g.drawRegion(digitsImage, (digits.charAt(index) - '0') * digitWidth, 0, digitWidth, digitsImage.getHeight(),
                Sprite.TRANS_NONE, x + index * digitWidth, y, Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Box height is offset plus the help lines plus one and a quarter lines of padding. Example:
     * glyph height 12, two lines, offset 0 gives 0 + 24 + 15 = 39. Returns the box top so callers
     * can draw inside it.
     */
    private int drawCaption(Graphics g, int offset) {
        int boxHeight = offset + (helpLines.length * resources.smallFont.getGlyphHeight()) + (resources.smallFont.getGlyphHeight() + (resources.smallFont.getGlyphHeight() >> 2));
        int boxY = (canvas.height >> 1) - (boxHeight >> 1);
        g.setColor(0x0C2E51);
        g.fillRect(canvas.width >> 6, boxY, canvas.width - (canvas.width >> 5), boxHeight);
        g.setColor(0xffffff);
        g.drawRect(canvas.width >> 6, boxY, canvas.width - (canvas.width >> 5), boxHeight);
        drawLines(g, helpLines, canvas.width >> 1, (canvas.height >> 1) + (offset >> 1) + (offset >> 3), Graphics.HCENTER, true, resources.smallFont);
        return boxY;
    }
    
    private void drawPlayerName(Graphics g) {
        // Reserves a flag's height above the text and puts the current player's flag in that
        // space.
        int y = drawCaption(g, flagsImage.getHeight());
        drawFlag(g, controller.currentPlayer.country, (canvas.width >> 1) - (flagWidth >> 1), y + (resources.smallFont.getGlyphHeight() >> 1));
    }
    
    /**
     * Places the two countries' flags either side of the versus text with a 1 pixel gap, a quarter
     * of the bar below the header.
     */
    private void drawOpponentBar(Graphics g) {
        int y = background.getHeight() + (barHeight >> 2) - (flagsImage.getHeight() >> 1);
        int nameWidth = resources.smallFont.measure(Strings.text[Strings.VERSUS]);
        drawFlag(g, controller.currentPlayer.country, (canvas.width >> 1) - (nameWidth >> 1) - 1 - flagWidth, y);
        drawFlag(g, controller.currentPlayer.opponent.country, (canvas.width >> 1) + (nameWidth >> 1) + 1, y);
        resources.smallFont.drawString(g, Strings.text[Strings.VERSUS], canvas.width >> 1, y + (flagsImage.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Scrolls the body 2 pixels every other tick when its lines exceed the 53 pixel window,
     * pausing 5 ticks at the bottom and 10 at the top. Example: 6 lines of 12 pixels scroll from 0
     * to 19.
     */
    private void scrollBody() {
        int limit = bodyLines.length * resources.smallFont.getGlyphHeight();
        if (53 < limit) {
            if (scrollPause == 0) {
                scrollY += scrollDir * 2;
                if (scrollY >= limit - 53) {
                    scrollDir = -1;
                    scrollPause = 5;
                    return;
                }
                if (scrollY <= 0) {
                    scrollDir = 1;
                    scrollPause = 10;
                    return;
                }
                // A pause of 1 makes the next tick skip, halving the scroll speed.
                scrollPause = 1;
            } else {
                scrollPause--;
            }
        }
    }
    
    private void drawBodyPanel(Graphics g, boolean clip) {
        g.drawImage(panelImage, 0, background.getHeight(), Graphics.LEFT | Graphics.TOP);
        if (clip) {
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            // The 53 pixel clip starting 10 below the header matches the window scrollBody
            // assumes.
            g.setClip(0, background.getHeight() + 10, canvas.width, 53);
            drawLines(g, bodyLines, canvas.width >> 1, background.getHeight() + 10 - scrollY, Graphics.HCENTER, false, resources.smallFont);
            // The clip is restored from its saved width and height with the origin at 0,0.
            g.setClip(0, 0, clipW, clipH);
        }
    }
    
    private void drawTimer(Graphics g, boolean visible) {
        if (visible) {
            g.drawImage(timerImage, canvas.width - timerImage.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
            // The seconds show steadily for the first ten seconds and blink afterwards.
            if (stopwatch.elapsed < 10000L || idleTicks > 3) {
                drawNumber(g, stopwatch.elapsedSecondsSince(controller.timeLimit), canvas.width - (timerImage.getWidth() >> 1), timerImage.getHeight() >> 1);
            }
        }
    }
    
    private void drawCardStack(Graphics g) {
        // cardIcons has two frames: frame 1 for rounds already reached, frame 0 for those still to
        // come.
        int cardW = cardIcons.getWidth() >> 1;
        // Right-aligned: icons take controller.maxRounds widths plus a quarter-width margin.
        int x = canvas.width - controller.maxRounds * cardW - (cardW >> 2);
        for (int index = 0; index < controller.maxRounds; index++) {
            // Example: maxRounds 5 and roundNumber 2 fill the first two icons and leave three
            // empty.
            g.drawRegion(cardIcons, cardW * (index > controller.roundNumber - 1 ? 0 : 1), 0, cardW,
                    cardIcons.getHeight(), Sprite.TRANS_NONE, x, canvas.height - (footer.getHeight() >> 1) - (footer.getHeight() >> 2) - (cardIcons.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            x += cardW;
        }
    }
    
    /**
     * Binds ranked players to seats in ranking order; the list must not exceed the three seats.
     */
    private static void assignSeats(ItemList list, byte mode) {
        for (int index = 0; index < list.size; index++) {
            seats[index].setSeat(list.get(index), mode, index);
        }
    }
    
    private void drawScore(Graphics g, int row) {
        // A quarter line lower than the final phase, leaving room for the answer printed above the
        // rows.
        drawHand(g, row, resources.smallFont.getGlyphHeight() >> 2);
        if (idleTicks > 3) {
            resources.smallFont.drawString(g,
                Strings.text[Strings.ANSWER_PREFIX] + Integer.toString(controller.question.rank), canvas.width >> 1, rowTop - (resources.smallFont.getGlyphHeight() >> 3), Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    /**
     * Centring uses the full ranked count, so rows do not move as more are revealed; the 3 pixel
     * gaps between rows are not included in the centring.
     */
    private void drawHand(Graphics g, int row, int offsetY) {
        rowTop = background.getHeight() + offsetY + (barHeight >> 1) - (rowImage.getHeight() * controller.rankedPlayers.size >> 1);
        int y = rowTop;
        for (int index = 0; index < row; index++) {
            g.drawImage(rowImage, (canvas.width >> 1) - (rowImage.getWidth() >> 1), y, Graphics.LEFT | Graphics.TOP);
            g.drawImage(rowOverlay, (canvas.width >> 1) - (rowOverlay.getWidth() >> 1), y, Graphics.LEFT | Graphics.TOP);
            seats[index].draw(g, y);
            y += rowImage.getHeight() + 3;
        }
    }
    
    /**
     * The timer is hidden in subPhase 1, once the answer has been sent.
     */
    private void drawBoard(Graphics g, boolean full) {
        if (full) {
            drawTimer(g, subPhase != 1);
        }
        int splitY = getHandY();
        drawBodyPanel(g, true);
        boardRow.drawAt(g, 0, splitY - (boardHeight >> 1));
    }
    
    public static void drawFlag(Graphics g, int country, int x, int y) {
        g.drawRegion(flagsImage, country * flagWidth, 0, flagWidth, flagsImage.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    public static void drawPlaceIcon(Graphics g, int place, int x, int y) {
        g.drawRegion(placeImage, place * placeWidth, 0, placeWidth, placeImage.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Rolls the score badge: only the number of digits in the score is used, and each position
     * shows frame |animFrame - 3 * index| % 9, drawn right to left from x. Example: score 120 at
     * animFrame 2 shows frames 2, 1 and 4.
     */
    private void drawCount(Graphics g, Contestant player, int x, int y) {
        int length = Integer.toString(player.score).length();
        for (int index = 0; index < length; index++) {
            g.drawRegion(badgeImage, Math.abs(animFrame - index * 3) % 9 * badgeDigitWidth, 0, badgeDigitWidth, badgeImage.getHeight(),
                    Sprite.TRANS_NONE, x - (index + 1) * badgeDigitWidth, y - (badgeImage.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }
    }
    
    private void drawSlots(Graphics g) {
        int sourceX = 0;
        int slotWidth = cardImage.getWidth();
        int slotCount = slots.length;
        int slotHeight = cardImage.getHeight();
        for (int index = 0; index < slotCount; index++) {
            Contestant player = slots[index];
            g.drawImage(cardImage, sourceX, canvas.height - slotHeight, 0);
            drawFlag(g, player.country, sourceX + (slotWidth >> 4), canvas.height - (slotHeight >> 1) - (flagsImage.getHeight() >> 1));
            // Only players whose score changed roll; the rest print the plain number.
            if (animFrame > -1 && player.dirty) {
                drawCount(g, player, sourceX + slotWidth - 4, canvas.height - (slotHeight >> 1));
            } else {
                resources.smallFont.drawString(g, Integer.toString(player.score), sourceX + slotWidth - 4, canvas.height - (slotHeight >> 1), Graphics.RIGHT | Graphics.VCENTER);
            }
            sourceX += slotWidth;
        }
    }
    
    /**
     * Mode 1 adds each route coin's owner flag below it; mode 0 instead draws each player's
     * location marker.
     */
    private void drawRoute(Graphics g, byte mode) {
        for (int index = 0; index < controller.currentPlayer.route.size; index++) {
            Coin coin;
            (coin = controller.currentPlayer.route.coins[index]).drawIcon(g, baseX + panOffset, baseY);
            if (mode == 1) {
                drawFlag(g, coin.owner.country, coin.x - (flagWidth >> 1), baseY + coin.y + (nameplate.getHeight() >> 1) + 2);
            }
        }
        if (mode == 0) {
            for (int index = 0; index < 3; index++) {
                Contestant player;
                if ((player = controller.players[index]).location != null) {
                    player.location.drawIcon(g, baseX + panOffset, baseY);
                }
            }
        }
    }
    
    private void drawCoins(Graphics g) {
        int length = controller.sportsData.length;
        for (int index = 0; index < length; index++) {
            Coin coin;
            // Owned coins stay hidden unless selected or currently highlighted.
            if ((coin = controller.sportsData[index]).owner == null || coin.selected || coin == selectedCoin) {
                coin.drawIcon(g, baseX + panOffset, baseY);
            }
        }
    }
    
    private void drawMessageBox(Graphics g, String text) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.width, canvas.height);
        resources.titleFont.drawString(g, text, canvas.width >> 1, canvas.height >> 1, Graphics.HCENTER);
    }
    
    private void drawTitle(Graphics g) {
        int availableWidth = canvas.width - 4;
        // These phases show the timer in the top right, so the caption gets less room.
        switch (phase) {
            case 17:
            case 18:
            case 19:
            case 23:
            case 24:
            case 25:
            case 29:
            case 30:
            case 31:
            case 33:
            case 34:
            case 35:
                availableWidth -= timerImage.getWidth();
        }
        if (captionWidth > availableWidth) {
            // captions wider than the bar scroll back and forth
            int scrollX = Math.min(captionWidth - availableWidth, scrollOffset >> 1);
            resources.smallFont.drawString(g, caption, 3 - scrollX, background.getHeight() >> 1, Graphics.VCENTER | Graphics.LEFT);
            if (scrollOffset++ > (captionWidth - availableWidth) * 3) {
                scrollOffset = 0;
            }
        } else {
            resources.smallFont.drawString(g, caption, captionAlign == Graphics.LEFT ? 3 : canvas.width >> 1, background.getHeight() >> 1, captionAlign | Graphics.VCENTER);
        }
    }
    
    public final void draw(Graphics g) {
        switch (screenState) {
            case 0:
            case 6:
                drawMessageBox(g, Strings.text[Strings.LOADING]);
                // Progress boxes only during data stages 1 and 2.
                if (screenState == 0 && stage > 0 && stage < 3) {
                    GameCanvas2.drawProgress(g, loadProgress / 4, 10);
                }
                break;
                
            case 1:
                // Coins are drawn before the header so the header covers them.
                if (showCoins) {
                    drawCoins(g);
                }
                g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                if (caption != null) {
                    drawTitle(g);
                }
                switch (phase) {
                    case 0:
                        drawMessageBox(g, Strings.text[Strings.LOADING]);
                        break;
                        
                    case 10:
                    case 14:
                        drawPlayerName(g);
                        break;
                   
                    case 11:
                    case 15:
                    case 27:
                        boolean isHuman = controller.isHumanTurn();
                        drawRoute(g, phase == 27 ? (byte)1 : (byte)0);
                        // The human's pointer is drawn only while a coin can still be chosen.
                        if (isHuman && subPhase == 0) {
                            selectedCoin.draw(g, baseX + panOffset, baseY);
                        }
                        if (phase == 27) {
                            drawLines(g, helpLines, canvas.width >> 1, 
                                    background.getHeight() + ((canvas.height - background.getHeight() - footer.getHeight()) >> 2), Graphics.HCENTER, true, resources.smallFont);
                            break;
                        }
                        if (!isHuman) {
                            drawPlayerName(g);
                            break;
                        }
                        break;
                        
                    // Phase 28 adds the route and versus bar, then falls into the blinking coin
                    // drawing of 12 and 16.
                    case 28:
                        drawRoute(g, (byte)1);
                        drawOpponentBar(g);
                    case 12:
                    case 16:
                        switch (subPhase) {
                            case 1:
                                // Shows the coin on every third value of idleTicks, or steadily
                                // while updateState holds it at 3.
                                if (idleTicks % 3 == 0) {
                                    selectedCoin.draw(g, baseX + panOffset, baseY);
                                }
                                break;
                                
                            case 2:
                                if (phase == 28) {
                                    selectedCoin.drawIcon(g, baseX + panOffset, baseY);
                                }
                                break;
                        }
                        break;
                        
                    case 17:
                    case 18:
                    case 34:
                        drawBodyPanel(g, true);
                        if (controller.humanAnswers) {
                            int splitY = getHandY();
                            g.drawImage(rowImage, (canvas.width >> 1) - (rowImage.getWidth() >> 1), splitY - rowImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                            // Draws half of buttonImage, the upper or lower half according to
                            // inputOffset.
                            g.drawRegion(resources.buttonImage, 0, inputOffset, resources.buttonImage.getWidth(), resources.buttonImage.getHeight() >> 1, Sprite.TRANS_NONE, ((canvas.width >> 1) - (resources.buttonImage.getWidth() >> 1)), splitY + 2, Graphics.LEFT | Graphics.TOP);
                            resources.smallFont.drawString(g, headerText, canvas.width >> 1, splitY + 2 + (resources.buttonImage.getHeight() >> 2), Graphics.HCENTER | Graphics.VCENTER);
                            drawNumber(g, inputBuffer.toString(), canvas.width >> 1, splitY - (rowImage.getHeight() >> 1));
                            switch (subPhase) {
                                case 0:
                                    // blinking input cursor
                                    if (idleTicks <= 3) {
                                        g.setColor(0xffffff);
                                        // The cursor sits just right of the centred digits, a
                                        // quarter digit further once digits exist.
                                        g.fillRect((canvas.width >> 1) + (inputBuffer.length() * digitWidth >> 1) + (inputBuffer.length() > 0 ? digitWidth >> 2 : 0),
                                                splitY - (rowImage.getHeight() >> 1) - (digitsImage.getHeight() >> 1),
                                                digitsImage.getHeight() >> 2, digitsImage.getHeight());
                                    }
                                    drawTimer(g, true);
                                    break;
                                    
                                case 1:
                                    drawTimer(g, false);
                                    break;
                            }
                        } else {
                            drawTimer(g, false);
                        }
                        break;
                        
                    case 19:
                    case 35:
                    case 36:
                    case 20:
                        drawScore(g, highlight);
                        break;
                        
                    case 24:
                        if (controller.isHumanTurn()) {
                            drawBodyPanel(g, true);
                            playerHand.drawAt(g, 0, getHandY() - (handHeight >> 1));
                        }
                        break;
                        
                    case 25:
                        if (!controller.challengeAccepted) {
                            if (!controller.isHumanTurn()) {
                                drawPlayerName(g);
                            } else {
                                drawBodyPanel(g, true);
                                playerHand.drawAt(g, 0, getHandY() - (handHeight >> 1));
                            }
                        }
                        break;
                        
                    case 30:
                    case 29:
                        drawBoard(g, true);
                        break;
                        
                    case 31:
                        if (subPhase == 0) {
                            drawBoard(g, false);
                        }
                        break;
                        
                    case 100:
                        switch (subPhase) {
                            case 0:
                            case 1:
                                drawHand(g, highlight, 0);
                        }
                        break;
                }
                // The help box is drawn last in the phase area so it lies over the panels.
                if (waiting && helpLines != null) {
                    drawCaption(g, 0);
                }
                if (phase != 0) {
                    g.drawImage(footer, 0, canvas.height, Graphics.BOTTOM | Graphics.LEFT);
                    if (controller.humanPlayer != null) {
                        resources.smallFont.drawString(g, controller.humanPlayer.name, canvas.width / 6, canvas.height - (footer.getHeight() >> 1) - 2, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    drawSlots(g);
                    // The round icons appear only in phases 13 to 32.
                    if (phase > 12 && phase < 33) {
                        drawCardStack(g);
                    }
                }
        }
    }

    /**
     * Called by the controller to enter a phase; the lock keeps it from running during
     * updateState.
     */
    public final void enterStateSafely(int phase) {
        synchronized (this) {
            enterState(phase);
        }
    }
    
    /**
     * Adds a player to the card for the answer index they chose; negative choices, such as -2 for
     * a timeout, are not shown.
     */
    public static void updateSlot(Contestant player) {
        if (player.choice >= 0) {
            ((CardView)boardRow.getItem(player.choice)).addItem(player);
        }
    }
    
    /**
     * Hiding the screen pauses play; showing it again clears the pause.
     */
    public final void onVisibility(boolean visible) {
        paused = !visible;
    }

    /**
     * Restarts from loading; a game in progress skips the data stages.
     */
    public final void onShow() {
        stage = 0;
        setScreenState(0);
    }
}
