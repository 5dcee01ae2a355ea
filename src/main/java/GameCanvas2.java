/*
 * Runs the game's front end as a single instance. loadStep loads fonts, images and country names
 * from resource archives in a fixed order; onLoad then builds every menu and shows the main menu;
 * onMenuCommand and commandAction move between screens. Screens, fonts, images, commands and the
 * player's choices sit in static fields so other screens can reach them. Both archives are read
 * entry by entry, so the steps must run once each, in order 0 to 5, and buildMenus needs all of
 * them done.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

// Main game controller - manages menus, screens, and game flow
public final class GameCanvas2 implements CommandListener {
	private BChallenge game;
	public static GameCanvas canvas;
	private SplashScreen splash;
	public static Image buttonImage;
	public static BitmapFont smallFont, titleFont;
	public static GameScreen challengeView;
	public static Menu mainMenu;
	public static Menu setupMenu;
	public static Menu confirmMenu;
	public static Menu countryPicker;
	public static TextWrapper textScreen;
	public static Command okCommand;
	public static Command nameCommand;
	public static Command backCommand;
	public static int coinsWidth = 0;
	public static int coinsHeight = 0;
	public static String[] countryNames = null;
	public static String playerName = null;
	public static int selectedCountry = 0;
	/**
	 * Name entry holds at most 10 characters with no input constraint. It is built when the class
	 * loads, before any instance exists.
	 */
	public static TextBox nameBox = new TextBox(Strings.text[Strings.NAME_TITLE], "", 10, 0);
	public static ResourceStream imageArchive;
	
	private static ResourceStream uiArchive;
	/**
	 * Cleared by quit, so a later getInstance builds a new controller.
	 */
	private static GameCanvas2 instance = null;
	
	/**
	 * The parent is used only on the first call; later calls return the existing controller.
	 */
	public static GameCanvas2 getInstance(BChallenge parent) {
		if (instance == null) {
			instance = new GameCanvas2(parent);
		}
		
		return instance;
	}
	
	private GameCanvas2(BChallenge b) {
		game = b;
		GameData.loadProgress();
		okCommand = new Command(Strings.text[Strings.OK_LABEL], Command.OK, 1);
		nameCommand = new Command(Strings.text[Strings.NAME_LABEL], Command.OK, 1);
		backCommand = new Command(Strings.text[Strings.BACK_LABEL], Command.BACK, 1);
		new Command(Strings.text[Strings.SKIP_LABEL], Command.OK, 1);
		new Command(Strings.text[Strings.HELP_LABEL], Command.BACK, 1);
		new Command(Strings.text[Strings.QUIT_LABEL], Command.OK, 1);
		nameBox.addCommand(nameCommand);
		nameBox.setCommandListener(this);
		// Prefills the last name entered, or the default name when none is set yet.
		nameBox.setString((playerName == null ? Strings.text[Strings.DEFAULT_NAME] : playerName));
	}

	public final void loadStep(int step) throws IOException {
		// The first call, whatever the step, sets up fonts, both archives, the canvas and the
		// splash screen. onLoad() clears splash afterwards, so calling this again would load
		// all of them again.
		if (splash == null) {
			smallFont = BitmapFont.load("/font", "small");
			titleFont = BitmapFont.load("/font", "title");
			imageArchive = new ResourceStream(getClass().getResourceAsStream("/imgs"));
			uiArchive = new ResourceStream(getClass().getResourceAsStream("/ui"));
			// The canvas is created at 240 by 320 with the title font and shows the splash screen
			// until onLoad replaces it.
			canvas = GameCanvas.create(240, 320, titleFont, game);
			canvas.applyFullScreen(true);
			splash = new SplashScreen(this);
			SplashScreen.font = smallFont;
			SplashScreen.hint = null;
			canvas.setScreen(splash);
		}
		
		ResourceStream archive;
		
		// Each readNextImage call takes the next entry of its archive, so the assignment order
		// here fixes which image goes where. Reordering, skipping or repeating a step shifts every
		// later image.
		switch (step) {
			case 0:
				GameCanvas.clearBackground();
				splash.setBackground(imageArchive.readNextImage());
				canvas.setBackground(true, 0);
				break;
			case 1:
				archive = new ResourceStream(getClass().getResourceAsStream("/sportmap"));
				GameScreen.sportIcons = archive.readAllImages();
				archive.close();
				
				GameCanvas.hintImage = imageArchive.readNextImage();
				break;
			case 2:				
				GameScreen.nameplate = imageArchive.readNextImage();
				GameScreen.spareImage = imageArchive.readNextImage();
				GameScreen.cardImage = imageArchive.readNextImage();
				GameScreen.panelImage = imageArchive.readNextImage();
				GameScreen.timerImage = imageArchive.readNextImage();
				
				break;
			case 3:
				GameScreen.badgeImage = uiArchive.readNextImage();
				GameScreen.rowImage = uiArchive.readNextImage();
				GameScreen.rowOverlay = uiArchive.readNextImage();
				GameScreen.overlayImage = uiArchive.readNextImage();
				GameScreen.cardIcons = uiArchive.readNextImage();
				break;
			case 4:
				GameScreen.cursorImage = uiArchive.readNextImage();
				GameScreen.digitsImage = uiArchive.readNextImage();
				// the third image in this block is skipped
				uiArchive.readNextImage();
				break;
			case 5:
				GameScreen.flagsImage = GameCanvas.loadImage("/flag.png");
				GameScreen.placeImage = uiArchive.readNextImage();
				buttonImage = uiArchive.readNextImage();
				// Placed after the last uiArchive read; once it is closed, no further image can be
				// read from it.
				uiArchive.close();
				// Country names must be in place before buildMenus, which adds one picker item per
				// name and labels the setup country item.
				loadCountries();
				System.gc();

				break;
		}
	}
	
	/**
	 * Needs every step of loadStep() done first, because menus use buttonImage, smallFont and
	 * countryNames.
	 */
	private void buildMenus() {
		// create the menu
		canvas.applyFullScreen(false);
		GameCanvas.clearBackground();
		canvas.setBackground(false, 0);
		GameCanvas.marginLeft = 47;
		GameCanvas.marginRight = canvas.bottomBarHeight >> 1;
		GameCanvas.infoAlign = Graphics.HCENTER;
		GameCanvas.infoAnchor = Graphics.VCENTER;
		GameCanvas.infoX = canvas.contentWidth >> 1;
		GameCanvas.infoY = canvas.contentTop >> 1;
		GameCanvas.fillColor = 0x121825;
		GameCanvas.backgroundColor = 0x20628c;
		GameCanvas.lineColor = 0x456486;
		mainMenu = new Menu();
		mainMenu.font = smallFont;
		mainMenu.gap = 10;
		mainMenu.align = Graphics.HCENTER;

		// onMenuCommand switches on this item order: 0 starts play, 1 opens setup, 2 shows the
		// about text, 3 exits.
		for (int i = 0; i < 4; i++) {
			mainMenu.addItem(Strings.text[Strings.MAIN_MENU_BASE + i], buttonImage, 2);
		}

		mainMenu.layout(true, 5);
		mainMenu.title = Strings.text[Strings.MAIN_TITLE];
		mainMenu.setCommand(okCommand);
		mainMenu.middleCommand = okCommand;
		mainMenu.content = this;
		textScreen = new TextWrapper();
		textScreen.padding = 15;
		textScreen.font = smallFont;
		textScreen.content = this;
		// skip menu
		
		confirmMenu = new Menu();
		confirmMenu.font = smallFont;
		confirmMenu.gap = 10;
		confirmMenu.align = Graphics.HCENTER;
		// Item 0 continues the saved game; item 1 clears gameInProgress before play starts.
		confirmMenu.addItem(Strings.text[Strings.CONTINUE_ITEM], buttonImage, 2);
		confirmMenu.addItem(Strings.text[Strings.NEW_GAME_ITEM], buttonImage, 2);
		confirmMenu.layout(true, 5);
		confirmMenu.title = Strings.text[Strings.GAME_IN_PROGRESS_TITLE];
		confirmMenu.setCommand(okCommand);
		confirmMenu.setCommand(backCommand);
		confirmMenu.middleCommand = okCommand;
		confirmMenu.content = this;
		// country menu
		countryPicker = new Menu();
		countryPicker.font = smallFont;
		countryPicker.gap = 10;
		countryPicker.align = Graphics.HCENTER;
		countryPicker.title = "SELECT COUNTRY";

		// Picker indices match countryNames, so the selected index is stored straight into
		// selectedCountry.
		for (int i = 0; i < countryNames.length; i++) {
			countryPicker.addItem(countryNames[i], buttonImage, 2);
		}
		
		countryPicker.setSelected(0);
		countryPicker.layout(true, 4);
		countryPicker.middleCommand = okCommand;
		countryPicker.setCommand(backCommand);
		countryPicker.content = this;
		// setup menu
		setupMenu = new Menu();
		setupMenu.font = smallFont;
		setupMenu.gap = 2;
		setupMenu.align = Graphics.HCENTER;
		setupMenu.title = Strings.text[Strings.SETUP_TITLE];
		setupMenu.spaced = true;
		setupMenu.setCommand(backCommand);
		setupMenu.middleCommand = okCommand;
		setupMenu.content = this;
		// Setup items are 0 difficulty, 1 name and 2 country. The placeholder labels are replaced
		// each time setup opens from the main menu.
		setupMenu.addItem("VAL", buttonImage, 2);
		setupMenu.getItem(0).subLabel = Strings.text[Strings.DIFFICULTY_SUB_LABEL];
		setupMenu.addItem("VAL", buttonImage, 2);
		setupMenu.getItem(1).subLabel = Strings.text[Strings.NAME_SUB_LABEL];
		setupMenu.addItem(countryNames[selectedCountry], buttonImage, 2);
		setupMenu.getItem(2).subLabel = "Select country";
		setupMenu.layout(true, 0);
		// create the game
		challengeView = new GameScreen(this);
		canvas.setScreen(mainMenu);
	}

	public final void onLoad() {
		buildMenus();
		// Dropping splash releases it for collection; a later loadStep call would load every
		// resource again.
		splash = null;
		System.gc();
	}

	public final void showCanvas() {
		if (game.display.getCurrent() != canvas) {
			game.display.setCurrent(canvas);
		}
	}

	private void showNameBox() {
		game.display.setCurrent(nameBox);
	}

	private static void showChallenge() {
		canvas.applyFullScreen(true);
		canvas.setScreen(challengeView);
	}

	public final void quit() {
		// Progress is saved before the canvas stops and before the parent is told it is destroyed.
		GameData.saveProgress();
		canvas.stop();
		instance = null;
		game.notifyDestroyed();
	}	
	
	// READ DATA
	// LOAD COUNTRY DATA
	private void loadCountries() throws IOException {
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/countries.dat"));
		
		// The country count is one signed byte, so the file can list at most 127 names; each name
		// follows as a modified UTF-8 string.
		countryNames = new String[stream.readByte()];

		for (int i = 0; i < countryNames.length; i++) {
			countryNames[i] = stream.readUTF();
		}

		stream.close();
	}
	
	public static void drawProgress(Graphics g, int n, int total) {
		// Boxes are contentWidth/32 wide with a 2 px gap and centred as a row. At width 240 and
		// total 5, sz is 7, the row spans 45 px, and it starts at x = 120 - 22 = 98.
		int sz = canvas.contentWidth >> 5, x = (canvas.contentWidth >> 1) - ((sz + 2) * total >> 1);
		
		g.setColor(0x20628c);
		g.drawRect(x - 2, canvas.contentHeight - 5 - sz - 4, (sz + 2) * total + 1, sz + 3);

		for (int i = 0; i < total; i++) {
			// Boxes 0 through n are lit and the rest are dark. An n of -1 lights none, and an n of
			// total - 1 or more lights all.
			if (n >= i) {
				g.setColor(0x20628c);
			} else {
				g.setColor(0xd2b4b);
			}

			g.fillRect(x + (sz + 2) * i, canvas.contentHeight - 5 - sz - 2, sz, sz);
		}
	}
	
	private static void showText(String t, String msg, Command defaultCommand) {
		// Back is always present and defaultCommand is added only when given. Any command from
		// this screen returns to the main menu.
		textScreen.clearCommands();
		textScreen.setCommand(backCommand);
		
		if (defaultCommand != null) {
			textScreen.setCommand(defaultCommand);
		}
		
		textScreen.title = t;
		textScreen.setText(msg);	
		canvas.setScreen(textScreen);
	}
	
	private void handleSetupMenu() {
		switch (setupMenu.selected) {
			case 0:
				// Difficulty cycles 0, 1, 2 and back to 0, and the item label follows it.
				GameStateMachine.difficulty++;

				if (GameStateMachine.difficulty > 2) {
					GameStateMachine.difficulty = 0;
				}
				
				setupMenu.getItem(0).label = Strings.text[Strings.MODE_BASE + GameStateMachine.difficulty];
				break;
			case 1:
				// The name entry replaces the canvas on the display; commandAction brings the
				// canvas back.
				showNameBox();
				break;
			case 2:
				canvas.setScreen(countryPicker);
				break;
		}
	}

	public final void onMenuCommand(Screen sender, Command command) {
		if (sender == mainMenu) {
			if (command == okCommand) {
				switch (mainMenu.selected) {
					case 0:
						// Asks for confirmation when gameInProgress is set; choosing item 1 there
						// turns it off before play starts.
						if (challengeView.gameInProgress) {
							canvas.setScreen(confirmMenu);
						} else if (playerName == null) {
							showNameBox();
						} else {
							showChallenge();
						}
						
						break;
					case 1:
						// Labels are refreshed on entry because the difficulty, name and country
						// can change outside this menu.
						setupMenu.getItem(0).label = Strings.text[Strings.MODE_BASE + GameStateMachine.difficulty]; 
						setupMenu.getItem(1).label = nameBox.getString();
						setupMenu.getItem(2).label = countryNames[selectedCountry];
						canvas.setScreen(setupMenu);
						break;
					case 2:
						showText(Strings.text[Strings.ABOUT_TITLE], Strings.text[Strings.ABOUT_TEXT], null);
						break;
					case 3:
						game.destroyApp(true);
						break;
				}
			}
		} else if (sender == textScreen) {
			// Any command from the text screen returns to the main menu with its first item
			// selected.
			mainMenu.setSelected(0);
			canvas.setScreen(mainMenu);
		} else if (sender == countryPicker) { // countries
			// Back leaves selectedCountry unchanged; either way the setup menu is shown again.
			if (command == okCommand) {
				selectedCountry = countryPicker.selected;
				setupMenu.getItem(2).label = countryNames[selectedCountry];
			}
			
			canvas.setScreen(setupMenu);
		} else if (sender == confirmMenu) {
			if (command == okCommand) {
				if (confirmMenu.selected == 1) {
					challengeView.gameInProgress = false;
				}
				
				showChallenge();
			} else if (command == backCommand) {
				mainMenu.setSelected(0);
				canvas.setScreen(mainMenu);
			}
		} else if (sender == setupMenu) {
			if (command == okCommand) {
				handleSetupMenu();
			} else {
				mainMenu.setSelected(0);
				canvas.setScreen(mainMenu);
			}
		}
	}
	
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == nameCommand && disp == nameBox) {
			// An empty entry keeps the previous name, or the default when there was none, so
			// playerName is never left null here.
			if (nameBox.getString() != null && nameBox.getString().length() > 0) {
				playerName = nameBox.getString();
			}
			
			if (playerName == null) {
				playerName = Strings.text[Strings.DEFAULT_NAME];
			}
			
			setupMenu.getItem(1).label = playerName;
			
			// The canvas screen is still the main menu only when the name box was opened by
			// choosing play, so play starts. When it was opened from setup, the setup menu stays
			// current.
			if (canvas.currentScreen == mainMenu) {
				showChallenge();
			}
			
			showCanvas();
		}
	}
}
