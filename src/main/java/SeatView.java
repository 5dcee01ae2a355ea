/*
 * Draws one result row for a contestant: its flag and place icon, then either the chosen number
 * with its time or the score with a rank line. setSeat must run before draw, since it sets the
 * contestant, the mode and the cached text.
 */
import javax.microedition.lcdui.Graphics;

public final class SeatView {
	private byte kind;
	private Contestant contestant;
	private byte slot;
	private GameScreen screen;
	private String scoreText;
	private String extraText;

	public SeatView(GameScreen screen) {
		this.screen = screen;
	}

	/**
	 * Mode 0 caches the choice and the formatted time, mode 1 caches the score, and any other mode
	 * keeps the earlier text.
	 */
	public final void setSeat(Contestant player, byte mode, int pos) {
		kind = mode;
		contestant = player;
		slot = (byte)pos;
		
		switch (mode) {
			case 0:
				scoreText = Integer.toString(player.choice);
				extraText = Stopwatch.formatSeconds(player.time) + Strings.text[Strings.SUFFIX_TEXT];
				break;
			case 1:
				scoreText = Integer.toString(player.score);
		}
	}

	public final void draw(Graphics g, int y) {
		// Left edge of the row, centred on the row overlay's width; the flag and the place icon
		// sit one sixteenth of that width in.
		int x = (GameCanvas2.canvas.contentWidth >> 1) - (GameScreen.rowOverlay.getWidth() >> 1);		
		// score
		GameScreen.drawFlag(g, contestant.country, x + (GameScreen.rowOverlay.getWidth() >> 4), y + (GameScreen.rowImage.getHeight() >> 2) - (GameScreen.flagsImage.getHeight() >> 1));
		GameScreen.drawPlaceIcon(g, slot, x + (GameScreen.rowOverlay.getWidth() >> 4), y + (GameScreen.rowImage.getHeight() >> 1) + (GameScreen.rowImage.getHeight() >> 3) - (GameScreen.placeImage.getHeight() >> 1));
		
		switch (kind) {
			case 0:
				g.drawImage(GameScreen.overlayImage, x + (GameScreen.rowImage.getWidth() >> 1) - GameScreen.overlayImage.getWidth(), y + GameScreen.rowImage.getHeight() - (GameScreen.rowImage.getHeight() >> 2) - (GameScreen.overlayImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				
				// A choice of -1 means no answer, so the no-value text is shown in place of
				// digits.
				if (contestant.choice > -1) {
					screen.drawNumber(g, scoreText, GameCanvas2.canvas.contentWidth >> 1, y + (GameScreen.rowImage.getHeight() >> 2));
				} else {
					GameCanvas2.smallFont.drawString(g, Strings.text[Strings.NO_VALUE], GameCanvas2.canvas.contentWidth >> 1, y + (GameScreen.rowImage.getHeight() >> 2), Graphics.HCENTER | Graphics.VCENTER);
				}
				
				// The time text is right-aligned one sixteenth of the row width from its right
				// edge, centred on the lower quarter line.
				GameCanvas2.smallFont.drawString(g, extraText, x + GameScreen.rowImage.getWidth() - (GameScreen.rowImage.getWidth() >> 4), y + GameScreen.rowImage.getHeight() - (GameScreen.rowImage.getHeight() >> 2), Graphics.VCENTER | Graphics.RIGHT);
				break;
			case 1:
				String str = Strings.text[Strings.NONE_LABEL];
				
				// A wins value of -1 means no rank, so the none label is shown.
				if (contestant.wins > -1) {
					str = Strings.text[Strings.RANK_PREFIX] + Integer.toString(contestant.wins);
				}
				
				// A negative score draws no digits, only the rank line below it.
				if (contestant.score >= 0) {
					screen.drawNumber(g, Integer.toString(contestant.score), GameCanvas2.canvas.contentWidth >> 1, y + (GameScreen.rowImage.getHeight() >> 2));
				}
				
				GameCanvas2.smallFont.drawString(g, str, GameCanvas2.canvas.contentWidth >> 1, y + GameScreen.rowImage.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}	
	}
}
