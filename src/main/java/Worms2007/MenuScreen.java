/*
 * Runs the front-end menus as one state machine: the static state field picks which screen paint
 * draws and which branch of handleInput handles a key press. handleInput acts only when
 * Engine.keyPending is 1 and clears it at the end, so each press is handled once. A press changes
 * selection fields or GameData, then either switches state or sets canvas.nextState to 11 to leave
 * the menus for a match. paint reads the same static fields on the next frame and also changes
 * some of them. Most back actions call resetMenu, which rewinds every selection together, and the
 * name, settings and tournament screens write straight into GameData.
 */
package Worms2007;

import Coral.Engine;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
  /**
   * Supplies screen size, centre, frame time, the MIDlet for properties and platform requests,
   * nextState, exitRequested, quit and resume.
   */
  private GameCanvas canvas;
  /**
   * Instance data used through this reference: team names, random numbers, sound, saving and the
   * confirm/back key and text drawing helpers.
   */
  private GameData data;
  /**
   * Toggled by bit 256 on the main menu. While it is true the arrow keys do nothing, the hint line
   * shows texts[125] and a confirm sets canvas.exitRequested instead of opening an entry.
   */
  private static boolean exitPrompt;
  /**
   * Main menu entry, 0 to 4, or 0 to 5 when GameData.moreGamesIcon is non-null; entry 5 is the
   * extra icon drawn from moreGamesIcon.
   */
  private static byte mainSelection;
  /**
   * Play sub-menu entry, 0 to 3, laid out as a 2x2 grid on MENU_X/MENU_Y so up and down move it by
   * 2.
   */
  private static byte playSelection;
  /**
   * Multiplayer sub-menu entry, 0 or 1.
   */
  private static byte multiplayerSelection;
  /**
   * Five-entry layout: a 2x2 grid plus a centred fifth icon. The sub-menus reuse the first four
   * positions, moved down by 10 or 30 pixels.
   */
  private static final int[] MENU_X = {63, 201, 63, 201, 132};
  private static final int[] MENU_Y = {73, 73, 120, 120, 166};
  /* Menu positions used when the extra menu entry is shown */
  private static final int[] MENU_X_EXTENDED = {63, 201, 63, 201, 63, 201};
  /**
   * Three rows of two. With this layout up and down step by 2 and wrap by 4, so entry 5 sits
   * bottom right.
   */
  private static final int[] MENU_Y_EXTENDED = {73, 73, 120, 120, 166, 166};
  /**
   * Set from the CHEAT application property in the constructor. While true, painting the campaign,
   * mission or challenge screens sets that mode's unlock mask to -1, which has every bit set, so
   * every level passes the unlock test.
   */
  public static boolean cheatMode;
  /**
   * Options row, 0 to 2. paint places the cursor at optionsSelection * 40 + 46, which matches the
   * button rows at 46, 86 and 126.
   */
  private static int optionsSelection;
  /**
   * Entry 0 places the label, entry 1 the team-name panel and entry 2 the description panel on the
   * level and tournament map screens.
   */
  private static final int[] PANEL_X = {83, 156, 81, 85, 160};
  private static final int[] PANEL_Y = {63, 58, 93, 192, 185};
  /**
   * Row of nameBuffers selected on the name screen: 0 is the top box and 1 to 4 are the numbered
   * player rows. It wraps within 0 to 4.
   */
  private static int nameRow;
  /**
   * True while a single character of the selected name row is being changed with up and down.
   */
  private static boolean editingName;
  /**
   * Character column being edited, clamped to 0 to 7 with no wrap, because each name buffer holds
   * exactly 8 characters.
   */
  private static int cursorColumn;
  /**
   * Team setup slot and row index into TEAM_NAVIGATION. Slots 0 to 3 are team types, 8 to 11
   * colours, 12 to 15 worm counts, 17 the map, and 18 to 21 the three options and the scenery.
   */
  private static byte teamSelection;
  /**
   * Tournament setup row: 0 to 4 select maps and 5 is the team count box. Up and down wrap it
   * within 0 to 5.
   */
  private static byte matchSelection;
  /**
   * True while up and down change the selected row's team type instead of moving between slots;
   * paint then keeps blink on so the cursor stays steady.
   */
  private static boolean editingTeam;
  /* Bit set of the team types already chosen */
  private static int usedTeamTypes = 0;
  /* Target slot for up, down, left and right from each team setup slot */
  private static final byte[][] TEAM_NAVIGATION = {
    new byte[]{18, 1, 12, 8}, 
    new byte[]{1, 2, 13, 9}, 
    new byte[]{1, 3, 14, 10}, 
    new byte[]{2, 18, 15, 11}, 

    new byte[]{20, 5, 1, 8}, 
    new byte[]{4, 6, 1, 9}, 
    new byte[]{5, 7, 2, 10}, 
    new byte[]{6, 17, 3, 11}, 

    new byte[]{20, 9, 1, 12}, 
    new byte[]{8, 10, 1, 13}, 
    new byte[]{9, 11, 2, 14}, 
    new byte[]{10, 17, 3, 15}, 

    new byte[]{21, 13, 8, 1}, 
    new byte[]{12, 14, 9, 1}, 
    new byte[]{13, 15, 10, 2}, 
    new byte[]{14, 17, 11, 3}, 

    new byte[]{3, 18, 17, 17}, 
    new byte[]{15, 21, 17, 17}, 

    new byte[]{3, 1, 21, 19}, 
    new byte[]{3, 1, 18, 20}, 

    new byte[]{17, 8, 19, 21}, 
    new byte[]{17, 12, 20, 18}
  };
  /**
   * Current screen. 0 and 1 are the main menu, 2 play, 3 multiplayer, 4 team setup, 5 options, 6
   * campaign, 7 mission, 8 challenge, 9 tournament map, 10 names, 11/14/15 settings pages, 17
   * credits, 18 help, 19 tournament setup, 20 standings, 21 final ranking, and 126/127 screens for
   * the extra entry. 12, 13 and 16 only show a background or back key.
   */
  private static int state;
  /**
   * Flipped every 100 ms by updateBlink and used as the show/hide phase for cursors. paint forces
   * it false while paused and true while a team type is being edited.
   */
  private static boolean blink;
  /**
   * Toggled together with blink. On the name screen it alternates the colour of the character
   * cursor, and it is cleared while paused.
   */
  private static boolean blinkAlt;
  /**
   * Five 8-character, space-padded copies of teamNames[0..4], built when the options screen opens
   * the name editor. Edits happen here, and they are copied back trimmed on confirm.
   */
  String[] nameBuffers;
  /**
   * One row per cloud: x, y and a signed horizontal step applied each time the clouds move.
   */
  private int[][] clouds;
  /**
   * Milliseconds of frame time since the clouds last moved. drawClouds moves them only on the
   * frame where this wraps to 0.
   */
  private int cloudTimer;
  /* Per row: icon x and y in the weapon sheet, and the edited value */
  private static int[][] settingSlots;
  /**
   * 0 selects the page title row, where left and right switch pages; a value n above 0 edits
   * settingSlots[n - 1]. It wraps within 0 to 12, so only the 12 filled rows plus the title are
   * reachable.
   */
  private static int settingSelection;
  /**
   * Help page, 0 to 3, wrapping on left and right.
   */
  private static int helpPage;
  /**
   * First wrapped help line shown. handleInput only bounds it below; paint pulls it back when it
   * runs past the text.
   */
  private static int helpScroll;
  /**
   * First credit line shown. Down increments it without limit and paint clamps it to the last full
   * window.
   */
  private static int creditsScroll;
  /**
   * Time of the last blink flip, compared against System.currentTimeMillis by updateBlink.
   */
  long lastBlinkTime;

	/**
	 * Builds the menu in state 0 with all selections reset, default progress, five randomly placed
	 * clouds, empty settings slots, and cheat mode read from the CHEAT application property.
	 */
	public MenuScreen(GameCanvas canvas, GameData data) {
		this.canvas = canvas;
		this.data = data;
		// Runs before applyDefaultSettings, so the levels resetMenu picks from the unlock masks
		// are then set back to 1 for every mode.
		resetMenu();
		state = 0;
		applyDefaultSettings();
		blink = true;
		this.nameBuffers = new String[5];
		this.clouds = new int[5][3];
		for (int i = 0; i < this.clouds.length; i++) {
			// Clouds start anywhere in x 0 to width + 10 and y 0 to height - 20, the same window
			// drawClouds uses when it recycles a cloud.
			this.clouds[i][0] = data.random(0, this.canvas.width + 10);
			this.clouds[i][1] = data.random(0, this.canvas.height - 20);
			// A coin flip chooses the direction, and a second draw chooses the step size, so
			// clouds drift both ways at different speeds.
			if (data.random(0, 1) == 1) {
				this.clouds[i][2] = data.random(1, 2);
			} else {
				this.clouds[i][2] = -data.random(1, 2);
			}
		}
		this.cloudTimer = 0;
		// Rows are filled only when a settings page is opened through loadSettings; until then
		// every slot holds 0.
		settingSlots = new int[18][3];
		settingSelection = 0;
		helpPage = 0;
		helpScroll = 0;
		creditsScroll = 0;
		try {
			String cheat;
			// MIDlet.getAppProperty returns null when the property is absent, so equals throws and
			// the catch prints the message; cheat mode then stays false. Only "TRUE" or "true"
			// enable it.
			if ((cheat = this.canvas.midlet.getAppProperty("CHEAT")).equals("TRUE") || cheat.equals("true")) {
				cheatMode = true;
			}
		} catch (Exception exception) {
			System.out.println("No such entry in JAD");
		}
	}

	/**
	 * Resets the current level of each mode to 1 and ORs bit 0 into each unlock mask, keeping bits
	 * already set. Tournament state is rebuilt from scratch: map 1 only (mask 1), teams 0 and 1
	 * (mask 3), two-entry time and win arrays, and round 0. It is called at construction, on
	 * entering tournament setup and after the final ranking is confirmed.
	 */
	private void applyDefaultSettings() {
		GameData.missionLevel = 1;
		GameData.missionUnlocked |= 1;
		GameData.campaignLevel = 1;
		GameData.campaignUnlocked |= 1;
		GameData.challengeLevel = 1;
		GameData.challengeUnlocked |= 1;
		GameData.tournamentMap = 1;
		// Cleared first so the mask ends up exactly 1, unlike the level masks above, which keep
		// earlier unlocks.
		GameData.tournamentMapMask = 0;
		GameData.tournamentMapMask |= 1;
		// Cleared and then given bits 0 and 1, so it ends up exactly 3, the smallest team mask the
		// setup screen offers.
		GameData.tournamentTeamMask = 0;
		GameData.tournamentTeamMask |= 1;
		GameData.tournamentTeamMask |= 2;
		GameData.tournamentTimes = new int[2];
		GameData.tournamentWins = new byte[2];
		GameData.tournamentRound = 0;
	}

	public static void collectGarbage() {
		System.gc();
	}

	/**
	 * Draws the screen for the current state over a solid fill, then the pause overlay if paused.
	 * The whole body is inside a catch that discards any exception, so an out-of-range index or
	 * missing image stops that frame's drawing wherever it happens.
	 */
	public final void paint(Graphics graphics) {
		int screenWidth = this.canvas.width;
		int screenHeight = this.canvas.height;
		// Starts empty so a sub-menu hint whose selection matches no case draws an empty string
		// instead of failing.
		String text = new String();
		// Runs before the pause check below, so while paused the timer keeps flipping blink but
		// the pause branch turns it off again on every frame.
		updateBlink();
		try {
			graphics.setColor(92, 81, 186);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (GameCanvas.paused) {
				blink = false;
				blinkAlt = false;
			}
			switch (state) {
			case 0:
			case 1: {
				// Showing the main menu clears all four mode flags, so backing out of any mode
				// leaves no mode selected.
				GameData.missionMode = false;
				GameData.campaignMode = false;
				GameData.challengeMode = false;
				GameData.tournamentMode = false;
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				drawClouds(graphics);
				graphics.drawImage(GameData.logo, 5, 3, Graphics.TOP | Graphics.LEFT);
				if (GameCanvas.variant.equals("demo")) {
					String demoText = GameData.texts[4];
					GameData.font.drawString(graphics, demoText, (screenWidth >> 1) - (GameData.font.stringWidth(demoText) >> 1), GameData.logo.getHeight() - 2);
				}
				// With moreGamesIcon present, the five icons use the three-row layout and slot 5
				// shows that image. Otherwise the fifth icon is centred, and in the demo variant
				// icon 1 gets the lock overlay.
				for (int i = 0; i < 5; i++) {
					if (GameData.moreGamesIcon != null) {
						GameData.menuIcons.drawFrame(graphics, i, MENU_X_EXTENDED[i], MENU_Y_EXTENDED[i]);
					} else {
						GameData.menuIcons.drawFrame(graphics, i, MENU_X[i], MENU_Y[i]);
						if (GameCanvas.variant.equals("demo") && i == 1) {
							GameData.lockOverlay.drawFrame(graphics, i, MENU_X[i], MENU_Y[i]);
						}
					}
				}
				if (GameData.moreGamesIcon != null) {
					graphics.drawImage(GameData.moreGamesIcon, MENU_X_EXTENDED[5], MENU_Y_EXTENDED[5], 0);
				}
				// The cursor frame is drawn 4 pixels up and left of the icon so it surrounds it.
				if (blink) {
					if (GameData.moreGamesIcon != null) {
						GameData.menuCursor.drawFrame(graphics, 0, MENU_X_EXTENDED[mainSelection] - 4, MENU_Y_EXTENDED[mainSelection] - 4);
					} else {
						GameData.menuCursor.drawFrame(graphics, 0, MENU_X[mainSelection] - 4, MENU_Y[mainSelection] - 4);
					}
				}
				String hint;
				// The exit prompt takes priority; entries 0 to 4 use texts[9 + entry]. The extra
				// entry uses the text for the current language, and any other language value falls
				// back to the first text.
				if (exitPrompt) {
					hint = GameData.texts[125];
				} else if (mainSelection < 5) {
					hint = GameData.texts[9 + mainSelection];
				} else {
					switch (GameData.language) {
					case 0:
						hint = GameCanvas.moreGamesText;
						break;
					case 1:
						hint = GameCanvas.moreGamesTextLang1;
						break;
					case 2:
						hint = GameCanvas.moreGamesTextLang2;
						break;
					case 3:
						hint = GameCanvas.moreGamesTextLang3;
						break;
					case 4:
						hint = GameCanvas.moreGamesTextLang4;
						break;
					default:
						hint = GameCanvas.moreGamesText;
						break;
					}
				}
				GameData.font.drawString(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), 216);
				this.data.drawBackKey(graphics);
				this.data.drawConfirmKey(graphics);
				break;
			}
			case 2:
				GameData.missionMode = false;
				GameData.campaignMode = false;
				GameData.challengeMode = false;
				GameData.tournamentMode = false;
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				drawClouds(graphics);
				graphics.drawImage(GameData.logo, 5, 3, Graphics.TOP | Graphics.LEFT);
				// Reuses the 2x2 positions moved down 10 pixels and draws frames 6, 5, 8 and 7 in
				// slots 0 to 3. In the demo variant slots 1 to 3 carry a lock, and handleInput
				// ignores confirm on them.
				GameData.menuIcons.drawFrame(graphics, 6, MENU_X[0], MENU_Y[0] + 10);
				GameData.menuIcons.drawFrame(graphics, 5, MENU_X[1], MENU_Y[1] + 10);
				GameData.menuIcons.drawFrame(graphics, 8, MENU_X[2], MENU_Y[2] + 10);
				GameData.menuIcons.drawFrame(graphics, 7, MENU_X[3], MENU_Y[3] + 10);
				if (GameCanvas.variant.equals("demo")) {
					GameData.lockOverlay.drawFrame(graphics, 0, MENU_X[1], MENU_Y[1] + 10);
					GameData.lockOverlay.drawFrame(graphics, 0, MENU_X[2], MENU_Y[2] + 10);
					GameData.lockOverlay.drawFrame(graphics, 0, MENU_X[3], MENU_Y[3] + 10);
				}
				if (blink) {
					GameData.menuCursor.drawFrame(graphics, 0, MENU_X[playSelection] - 4, (MENU_Y[playSelection] + 10) - 4);
				}
				// Slot 1 shows texts[17], slot 2 texts[15] and slot 3 texts[16], the same indices
				// used as titles by the states each slot opens: 7, 6 and 8.
				switch (playSelection) {
				case 0:
					text = GameData.texts[14];
					break;
				case 1:
					text = GameData.texts[17];
					break;
				case 2:
					text = GameData.texts[15];
					break;
				case 3:
					text = GameData.texts[16];
					break;
				default:
					break;
				}
				GameData.font.drawString(graphics, text, (screenWidth >> 1) - (GameData.font.stringWidth(text) >> 1), 216);
				this.data.drawBackKey(graphics);
				this.data.drawConfirmKey(graphics);
				break;
			case 3:
				GameData.missionMode = false;
				GameData.campaignMode = false;
				GameData.challengeMode = false;
				GameData.tournamentMode = false;
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				drawClouds(graphics);
				graphics.drawImage(GameData.logo, 5, 3, Graphics.TOP | Graphics.LEFT);
				// Two icons 30 pixels below the grid's top row, both locked in the demo variant,
				// where confirm is ignored on this screen.
				GameData.menuIcons.drawFrame(graphics, 9, MENU_X[0], MENU_Y[0] + 30);
				GameData.menuIcons.drawFrame(graphics, 10, MENU_X[1], MENU_Y[1] + 30);
				if (GameCanvas.variant.equals("demo")) {
					GameData.lockOverlay.drawFrame(graphics, 0, MENU_X[0], MENU_Y[0] + 30);
					GameData.lockOverlay.drawFrame(graphics, 0, MENU_X[1], MENU_Y[1] + 30);
				}
				if (blink) {
					GameData.menuCursor.drawFrame(graphics, 0, MENU_X[multiplayerSelection] - 4, (MENU_Y[multiplayerSelection] + 30) - 4);
				}
				// texts[19] is also the title of the tournament setup and map screens that entry 1
				// leads to.
				switch (multiplayerSelection) {
				case 0:
					text = GameData.texts[18];
					break;
				case 1:
					text = GameData.texts[19];
					break;
				default:
					break;
				}
				GameData.font.drawString(graphics, text, (screenWidth >> 1) - (GameData.font.stringWidth(text) >> 1), 216);
				this.data.drawBackKey(graphics);
				this.data.drawConfirmKey(graphics);
				break;
			case 4: {
				// Holding blink true while editing keeps the selection box and the up/down arrows
				// visible without flashing.
				if (editingTeam) {
					blink = true;
				}
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[10];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// Each row is 20 pixels below the last, starting at y 27. A type below 9 shows the
				// name at teamNames[type * 5], so type 1 reads teamNames[5]; type 9 leaves the box
				// empty.
				for (int row = 0; row < 4; row++) {
					graphics.setColor(9211020);
					graphics.drawRect(90, (row * 20) + 27, 75, 18);
					graphics.setColor(5910339);
					graphics.fillRect(91, ((row * 20) + 27) + 1, 74, 17);
					if (teamSelection == row && blink) {
						graphics.setColor(16777215);
						graphics.drawRect(90, (row * 20) + 27, 75, 18);
					}
					graphics.setColor(16777215);
					if (GameData.teamTypes[row] < 9) {
						GameData.smallFont.drawString(graphics, this.data.teamNames[GameData.teamTypes[row] * 5], 92, ((row * 20) + 27) + 6);
					}
				}
				// While a type is being edited, arrows appear above and below its box to show that
				// up and down change the value.
				for (int row = 0; row < 4; row++) {
					if (teamSelection == row && blink && editingTeam) {
						GameData.arrows.drawFrame(graphics, 0, 120, ((row * 20) + 27) - 8);
						GameData.arrows.drawFrame(graphics, 1, 120, (row * 20) + 27 + 20);
					}
				}
				// Types 0 to 3 are marked "H", matching the test isTeamSetupValid uses to count
				// human teams. Types 4 to 8 show type - 3, for example type 6 shows 3, and type 9
				// shows nothing.
				for (int row = 0; row < 4; row++) {
					switch (GameData.teamTypes[row]) {
					case 0:
					case 1:
					case 2:
					case 3:
						GameData.smallFont.drawString(graphics, "H", 168, ((row * 20) + 27) + 2);
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						GameData.smallFont.drawString(graphics, new StringBuffer().append("").append(GameData.teamTypes[row] - 3).toString(), 168, ((row * 20) + 27) + 2);
						break;
					default:
						break;
					}
				}
				// The swatch shows teamColors at the row's colour index, which confirm on slots 8
				// to 11 cycles through 0 to 3.
				for (int row = 0; row < 4; row++) {
					graphics.setColor(9211020);
					graphics.drawRect(178, (row * 20) + 27, 9, 9);
					graphics.setColor(GameData.teamColors[GameData.teamColorIndices[row]]);
					graphics.fillRect(179, ((row * 20) + 27) + 1, 8, 8);
					if (teamSelection == row + 8 && blink) {
						graphics.setColor(16777215);
						graphics.drawRect(178, (row * 20) + 27, 9, 9);
					}
				}
				// One worm icon per worm, 5 pixels apart. Empty rows draw none even if their count
				// is nonzero; isTeamSetupValid zeroes those counts later in this frame.
				for (int row = 0; row < 4; row++) {
					graphics.setColor(9211020);
					graphics.drawRect(189, (row * 20) + 27, 40, 18);
					if (teamSelection == row + 12 && blink) {
						graphics.setColor(16777215);
						graphics.drawRect(189, (row * 20) + 27, 40, 18);
					}
					if (GameData.teamTypes[row] < 9) {
						for (int worm = 0; worm < GameData.teamWormCounts[row]; worm++) {
							GameData.wormIcons.drawFrame(graphics, 1, 189 + (worm * 5), ((row * 20) + 27) - 5);
						}
					}
				}
				// Shows the worms still available under the cap of 9 that handleInput and the type
				// cycling enforce. For example counts 4, 3, 0, 0 leave two icons.
				int totalWorms = GameData.teamWormCounts[0] + GameData.teamWormCounts[1] + GameData.teamWormCounts[2] + GameData.teamWormCounts[3];
				for (int worm = 0; worm < 9 - totalWorms; worm++) {
					GameData.wormIcons.drawFrame(graphics, 1, 90 + (worm * 6), 124);
				}
				// The loop runs once. Slot 17 shows map image 1 when alternateMap is set and image
				// 0 otherwise.
				for (int i = 0; i < 1; i++) {
					graphics.setColor(9211020);
					graphics.drawRect(178, 123, 51, 31);
					graphics.setColor(4884723);
					graphics.fillRect(179, 124, 50, 30);
					if (teamSelection == 17 && blink) {
						graphics.setColor(16777215);
						graphics.drawRect(178, 123, 51, 31);
					}
					if (GameData.alternateMap) {
						graphics.drawImage(GameData.mapImages[1], 179, 124, 0);
					} else {
						graphics.drawImage(GameData.mapImages[0], 179, 124, 0);
					}
				}
				// Slots 18 to 20 draw optionImages[value + 6 * slot], so the first option uses
				// images 0 to 5, the second 6 to 11 and the third 12 to 14; for example
				// secondOption 3 draws image 9. Slot 21 clips to 31x31 and draws the scenery
				// preview shifted 32 pixels left, so the area shows the image from its column 32
				// onward.
				for (int slot = 0; slot < 4; slot++) {
					graphics.setColor(9211020);
					graphics.drawRect((slot * 36) + 90, 163, 32, 32);
					if (teamSelection == slot + 18 && blink) {
						graphics.setColor(16777215);
						graphics.drawRect((slot * 36) + 90, 163, 32, 32);
					}
					switch (slot) {
					case 0:
						graphics.drawImage(GameData.optionImages[GameData.firstOption + 6 * slot], (slot * 36) + 90 + 1, 164, 0);
						break;
					case 1:
						graphics.drawImage(GameData.optionImages[GameData.secondOption + 6 * slot], (slot * 36) + 90 + 1, 164, 0);
						break;
					case 2:
						graphics.drawImage(GameData.optionImages[GameData.thirdOption + 6 * slot], (slot * 36) + 90 + 1, 164, 0);
						break;
					case 3:
						graphics.setClip((slot * 36) + 90 + 1, 164, 31, 31);
						switch (GameData.sceneryIndex) {
						case 0:
							graphics.drawImage(GameData.sceneryPreview0, ((slot * 36) + 90 + 1) - 32, 164, 0);
							break;
						case 1:
							graphics.drawImage(GameData.sceneryPreview1, ((slot * 36) + 90 + 1) - 32, 164, 0);
							break;
						case 2:
							graphics.drawImage(GameData.sceneryPreview2, ((slot * 36) + 90 + 1) - 32, 164, 0);
							break;
						case 3:
							graphics.drawImage(GameData.sceneryPreview3, ((slot * 36) + 90 + 1) - 32, 164, 0);
							break;
						// sceneryIndex -1, set by the quick match path, draws no preview, but the
						// clip is still restored below.
						default:
							break;
						}
						graphics.setClip(0, 0, this.canvas.width, this.canvas.height);
						break;
					default:
						break;
					}
				}
				// Type, colour and count slots share one hint per group. The map slot's hint
				// follows alternateMap, and slots 18 to 21 use texts[25] to texts[28].
				switch (teamSelection) {
				case 0:
				case 1:
				case 2:
				case 3: {
					String hint = GameData.texts[100];
					drawHint(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight);
					break;
				}
				case 8:
				case 9:
				case 10:
				case 11: {
					String hint = GameData.texts[101];
					drawHint(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight);
					break;
				}
				case 12:
				case 13:
				case 14:
				case 15: {
					String hint = GameData.texts[102];
					drawHint(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight);
					break;
				}
				case 17: {
					String hint;
					if (GameData.alternateMap) {
						hint = GameData.texts[103];
					} else {
						hint = GameData.texts[104];
					}
					drawHint(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight);
					break;
				}
				case 18:
				case 19:
				case 20:
				case 21: {
					String hint = GameData.texts[25 + (teamSelection - 18)];
					drawHint(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight);
					break;
				}
				default:
					break;
				}
				// Calling this during paint also normalises worm counts every frame: active rows
				// get at least 1 and empty rows get 0. The confirm key appears only when
				// handleInput would accept it.
				if (isTeamSetupValid()) {
					this.data.drawConfirmKey(graphics);
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 5: {
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				drawClouds(graphics);
				String title = GameData.texts[11];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// Three buttons 40 pixels apart at y 46, 86 and 126. The sound button shows frame
				// 2 when sound is on and frame 3 when it is off.
				GameData.optionButtons.drawFrame(graphics, 0, (screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), 46);
				GameData.optionButtons.drawFrame(graphics, 1, (screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), 86);
				if (GameCanvas.variant.equals("demo")) {
					GameData.optionLockOverlay.drawFrame(graphics, 0, (screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), 46);
					GameData.optionLockOverlay.drawFrame(graphics, 0, (screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), 86);
				}
				if (GameData.soundEnabled) {
					GameData.optionButtons.drawFrame(graphics, 2, (screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), 126);
				} else {
					GameData.optionButtons.drawFrame(graphics, 3, (screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), 126);
				}
				graphics.setColor(16777215);
				if (blink) {
					graphics.drawRect((screenWidth >> 1) - (GameData.optionButtons.frameWidth >> 1), (optionsSelection * 40) + 46, GameData.optionButtons.frameWidth - 1, GameData.optionButtons.frameHeight - 1);
				}
				String description = GameData.texts[20 + optionsSelection];
				String[] lines;
				for (int line = (lines = GameData.wrapText(GameData.font, description, 172, 100, 2)).length - 2; line >= 0; line--) {
					if (GameData.language == 1) {
						GameData.font.drawString(graphics, lines[line], (screenWidth >> 1) - (GameData.font.stringWidth(lines[line]) >> 1), (216 - (line * 15)) - 16);
					} else {
						GameData.font.drawString(graphics, lines[line], (screenWidth >> 1) - (GameData.font.stringWidth(lines[line]) >> 1), 216 - (line * 15));
					}
				}
				this.data.drawBackKey(graphics);
				this.data.drawConfirmKey(graphics);
				break;
			}
			case 6: {
				// Runs on every paint, so with cheat mode on the mask is forced back to -1 even if
				// something else changes it.
				if (cheatMode) {
					GameData.campaignUnlocked = -1;
				}
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[15];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// The header puts arrows around the level number, matching left and right changing
				// campaignLevel in 1 to 12.
				String levelText = new StringBuffer().append("< ").append(GameData.texts[32]).append(" ").append(GameData.campaignLevel).append(" >").toString();
				GameData.font.drawString(graphics, levelText, (screenWidth >> 1) - (GameData.font.stringWidth(levelText) >> 1), 24);
				String label = GameData.texts[23];
				GameData.font.drawString(graphics, label, PANEL_X[0], PANEL_Y[0]);
				drawPanel(graphics, PANEL_X[1], PANEL_Y[1], 80, 21);
				// Campaign and mission always show teamNames[0], the first row of the name editor;
				// the tournament screen instead uses playerTeam * 5.
				String teamName = this.data.teamNames[0];
				GameData.smallFont.drawString(graphics, teamName, PANEL_X[1] + 8, PANEL_Y[1] + 4);
				drawPanel(graphics, PANEL_X[2], PANEL_Y[2], 159, 94);
				graphics.setColor(16777215);
				String description;
				// Unlock test for bit campaignLevel - 1; for example level 3 checks bit 2 (value
				// 4). Locked levels show texts[99] and no confirm key, and handleInput uses the
				// same test to refuse confirm.
				if ((GameData.campaignUnlocked & 1 << GameData.campaignLevel - 1) == 1 << GameData.campaignLevel - 1) {
					// Unlocked descriptions are texts[45] to texts[56] for levels 1 to 12,
					// converted to upper case.
					description = GameData.texts[45 + (GameData.campaignLevel - 1)].toUpperCase();
				} else {
					description = GameData.texts[99];
				}
				// The text is wrapped to 150 pixels in the small font, and only the first length -
				// 1 entries are drawn, 9 pixels apart.
				String[] lines = GameData.wrapText(GameData.smallFont, description, 150, 70, 2);
				for (int line = 0; line < lines.length - 1; line++) {
					GameData.smallFont.drawString(graphics, lines[line], PANEL_X[2] + 4, PANEL_Y[2] + 4 + (line * 9));
				}
				if ((GameData.campaignUnlocked & 1 << GameData.campaignLevel - 1) == 1 << GameData.campaignLevel - 1) {
					this.data.drawConfirmKey(graphics);
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 7: {
				if (cheatMode) {
					GameData.missionUnlocked = -1;
				}
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[17];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// Same layout as the campaign screen, with missionLevel and descriptions from
				// texts[33] to texts[44].
				String levelText = new StringBuffer().append("< ").append(GameData.texts[32]).append(" ").append(GameData.missionLevel).append(" >").toString();
				GameData.font.drawString(graphics, levelText, (screenWidth >> 1) - (GameData.font.stringWidth(levelText) >> 1), 24);
				String label = GameData.texts[23];
				GameData.font.drawString(graphics, label, PANEL_X[0], PANEL_Y[0]);
				drawPanel(graphics, PANEL_X[1], PANEL_Y[1], 80, 21);
				String teamName = this.data.teamNames[0];
				GameData.smallFont.drawString(graphics, teamName, PANEL_X[1] + 8, PANEL_Y[1] + 4);
				drawPanel(graphics, PANEL_X[2], PANEL_Y[2], 159, 94);
				graphics.setColor(16777215);
				String description;
				if ((GameData.missionUnlocked & 1 << GameData.missionLevel - 1) == 1 << GameData.missionLevel - 1) {
					description = GameData.texts[33 + (GameData.missionLevel - 1)].toUpperCase();
				} else {
					description = GameData.texts[99];
				}
				String[] lines = GameData.wrapText(GameData.smallFont, description, 150, 70, 2);
				for (int line = 0; line < lines.length - 1; line++) {
					GameData.smallFont.drawString(graphics, lines[line], PANEL_X[2] + 4, PANEL_Y[2] + 4 + (line * 9));
				}
				if ((GameData.missionUnlocked & 1 << GameData.missionLevel - 1) == 1 << GameData.missionLevel - 1) {
					this.data.drawConfirmKey(graphics);
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 8: {
				if (cheatMode) {
					GameData.challengeUnlocked = -1;
				}
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[16];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// Challenge levels run 1 to 20. Unlocked levels show the teams set by
				// loadChallengeTeams instead of a description.
				String levelText = new StringBuffer().append("< ").append(GameData.texts[32]).append(" ").append(GameData.challengeLevel).append(" >").toString();
				GameData.font.drawString(graphics, levelText, (screenWidth >> 1) - (GameData.font.stringWidth(levelText) >> 1), 24);
				if ((GameData.challengeUnlocked & 1 << GameData.challengeLevel - 1) == 1 << GameData.challengeLevel - 1) {
					for (int row = 0; row < 4; row++) {
						drawPanel(graphics, (screenWidth >> 1) - 60, ((screenHeight >> 1) - 30) + (row * 13), 80, 11);
						drawPanel(graphics, (screenWidth >> 1) + 28, ((screenHeight >> 1) - 30) + (row * 13), 32, 11);
					}
					for (int row = 0; row < 4; row++) {
						// Rows with no worms are skipped, so a level with two opponents shows only
						// the filled rows; the name comes from teamNames[type * 5] and there is
						// one worm image per worm.
						if (GameData.teamWormCounts[row] > 0) {
							String teamName = this.data.teamNames[GameData.teamTypes[row] * 5];
							GameData.smallFont.drawString(graphics, teamName, (screenWidth >> 1) - 56, ((screenHeight >> 1) - 29) + (row * 13));
							for (int worm = 0; worm < GameData.teamWormCounts[row]; worm++) {
								graphics.drawImage(GameData.wormImage, (screenWidth >> 1) + 30 + (worm * 6), ((screenHeight >> 1) - 32) + (row * 13), 0);
							}
						}
					}
				} else {
					String lockedText = GameData.texts[99];
					GameData.font.drawString(graphics, lockedText, (screenWidth >> 1) - (GameData.font.stringWidth(lockedText) >> 1), 52);
				}
				if ((GameData.challengeUnlocked & 1 << GameData.challengeLevel - 1) == 1 << GameData.challengeLevel - 1) {
					this.data.drawConfirmKey(graphics);
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 9: {
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[19];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// Shows the current tournament map number, and texts[62 + map - 1] as its
				// description.
				String mapText = new StringBuffer().append(GameData.texts[61]).append(" ").append(GameData.tournamentMap).toString();
				GameData.font.drawString(graphics, mapText, (screenWidth >> 1) - (GameData.font.stringWidth(mapText) >> 1), 24);
				String label = GameData.texts[23];
				GameData.font.drawString(graphics, label, PANEL_X[0], PANEL_Y[0]);
				drawPanel(graphics, PANEL_X[1], PANEL_Y[1], 80, 21);
				String teamName = this.data.teamNames[GameData.playerTeam * 5];
				GameData.smallFont.drawString(graphics, teamName, PANEL_X[1] + 8, PANEL_Y[1] + 4);
				drawPanel(graphics, PANEL_X[2], PANEL_Y[2], 159, 94);
				graphics.setColor(16777215);
				String description = GameData.texts[62 + (GameData.tournamentMap - 1)].toUpperCase();
				String[] lines = GameData.wrapText(GameData.smallFont, description, 150, 70, 2);
				for (int line = 0; line < lines.length - 1; line++) {
					GameData.smallFont.drawString(graphics, lines[line], PANEL_X[2] + 4, PANEL_Y[2] + 4 + (line * 9));
				}
				// The confirm key is always drawn here, because handleInput starts the map without
				// an unlock check.
				this.data.drawConfirmKey(graphics);
				this.data.drawBackKey(graphics);
				break;
			}
			// The name editor has the top box at y 55 and player rows 1 to 4 at 87 + 32 * row,
			// each with 8 character cells 10 pixels wide. It reads charAt(0..7), so nameBuffers
			// must already hold the 8-character strings the options screen builds before switching
			// here.
			case 10: {
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				String title = GameData.texts[20];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				graphics.setColor(9211020);
				graphics.drawRect(127, 55, 81, 11);
				graphics.setColor(5910339);
				graphics.fillRect(128, 56, 80, 10);
				graphics.setColor(16776960);
				String label = GameData.texts[23];
				GameData.font.drawString(graphics, label, 1, 55);
				for (int col = 0; col < 8; col++) {
					String letter = new StringBuffer().append("").append(this.nameBuffers[0].charAt(col)).toString();
					GameData.smallFont.drawString(graphics, letter, 128 + (col * 10) + 2, 56);
				}
				if (nameRow == 0 && blink) {
					graphics.setColor(16777215);
					graphics.drawRect(127, 55, 81, 11);
				}
				for (int row = 0; row < 4; row++) {
					graphics.setColor(9211020);
					graphics.drawRect(127, (row * 32) + 87, 81, 11);
					graphics.setColor(5910339);
					graphics.fillRect(128, ((row * 32) + 87) + 1, 80, 10);
					graphics.setColor(16776960);
					for (int col = 0; col < 8; col++) {
						String letter = new StringBuffer().append("").append(this.nameBuffers[row + 1].charAt(col)).toString();
						GameData.smallFont.drawString(graphics, letter, 128 + (col * 10) + 2, ((row * 32) + 87) + 1);
					}
					String playerLabel = new StringBuffer().append(GameData.texts[24]).append(" ").append(row + 1).toString();
					GameData.font.drawString(graphics, playerLabel, 1, ((row * 32) + 87) + 1);
					if (nameRow == row + 1 && blink) {
						graphics.setColor(16777215);
						graphics.drawRect(127, (row * 32) + 87, 81, 11);
					}
				}
				// The cursor is drawn around the single character cell, with arrows above and
				// below, and its colour alternates with blinkAlt. Row 0 uses fixed y values, while
				// other rows compute y from their row.
				if (editingName) {
					if (blinkAlt) {
						graphics.setColor(16777215);
					} else {
						graphics.setColor(16776960);
					}
					if (nameRow != 0) {
						graphics.drawRect(127 + (cursorColumn * 10), ((nameRow - 1) * 32) + 87, 10, 11);
						GameData.arrows.drawFrame(graphics, 0, 127 + (cursorColumn * 10), (((nameRow - 1) * 32) + 87) - 8);
						GameData.arrows.drawFrame(graphics, 1, 127 + (cursorColumn * 10), ((nameRow - 1) * 32) + 87 + 14);
					} else {
						graphics.drawRect(127 + (cursorColumn * 10), 55, 10, 11);
						GameData.arrows.drawFrame(graphics, 0, 127 + (cursorColumn * 10), 47);
						GameData.arrows.drawFrame(graphics, 1, 127 + (cursorColumn * 10), 69);
					}
				}
				// Only a confirm key is drawn, matching handleInput, where this state has no back
				// branch and leaves only through bit 512.
				this.data.drawConfirmKey(graphics);
				break;
			}
			// State 11 draws page 1, state 14 page 0 and state 15 page 2. The page number selects
			// the title text 72 + page and the bar style in drawSettingBar.
			case 11:
				drawSettingsScreen(graphics, (byte) 1);
				break;
			case 12:
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				this.data.drawBackKey(graphics);
				break;
			case 13:
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				this.data.drawBackKey(graphics);
				break;
			case 14:
				drawSettingsScreen(graphics, (byte) 0);
				break;
			case 15:
				drawSettingsScreen(graphics, (byte) 2);
				break;
			case 16:
				this.data.drawBackKey(graphics);
				break;
			case 17: {
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				drawClouds(graphics);
				for (int line = 0; line < 3; line++) {
					switch (line) {
					case 0:
						text = GameData.texts[13];
						break;
					case 1:
						text = GameData.texts[1];
						break;
					case 2:
						text = new StringBuffer().append("").append(GameData.texts[2]).append(" ").append("v").append(Engine.version).toString();
						break;
					default:
						break;
					}
					GameData.font.drawString(graphics, text, (screenWidth >> 1) - (GameData.font.stringWidth(text) >> 1), 4 + (line * 15));
				}
				drawPanel(graphics, 81, 64, 156, 118);
				// The up arrow appears whenever the list is scrolled; the down arrow appears only
				// while lines remain below the window.
				if (creditsScroll != 0) {
					GameData.arrows.drawFrame(graphics, 0, 226, 69);
				}
				int lastLine;
				// lastLine is the exclusive end of a 14-line window. If it passes
				// creditLines.length - 1, it is pulled back and creditsScroll is recomputed. For
				// example, with 30 lines the window stops at 15..28, and the last array entry is
				// never drawn.
				if ((lastLine = creditsScroll + 14) > GameData.creditLines.length - 1) {
					creditsScroll = (lastLine = GameData.creditLines.length - 1) - 14;
				}
				if (lastLine < GameData.creditLines.length - 1) {
					GameData.arrows.drawFrame(graphics, 1, 226, 172);
				}
				int row = 0;
				for (int line = creditsScroll; line < lastLine; line++) {
					GameData.smallFont.drawString(graphics, GameData.creditLines[line], 85, 68 + (row * 8));
					row++;
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 18: {
				graphics.drawImage(GameData.menuBackground, (screenWidth >> 1) - (GameData.menuBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.menuBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				drawClouds(graphics);
				String title;
				// The arrows round the page number appear only on blink frames, so they flash as a
				// hint that left and right change the page.
				if (blink) {
					title = new StringBuffer().append("< ").append(GameData.texts[12]).append(" ").append(helpPage + 1).append(" >").toString();
				} else {
					title = new StringBuffer().append(GameData.texts[12]).append(" ").append(helpPage + 1).toString();
				}
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				drawPanel(graphics, 81, 34, 156, 148);
				String page;
				// Page 0 joins texts[113] and texts[118]; pages 1 to 3 use texts[114] to
				// texts[116]. The text is upper-cased and wrapped to 135 pixels.
				if (helpPage == 0) {
					page = new StringBuffer().append("").append(GameData.texts[113]).append(GameData.texts[118]).toString();
				} else {
					page = GameData.texts[113 + helpPage];
				}
				String upperPage = page.toUpperCase();
				String[] lines = GameData.wrapText(GameData.smallFont, upperPage, 135, 900, 2);
				if (helpScroll != 0) {
					GameData.arrows.drawFrame(graphics, 0, 226, 39);
				}
				int lastLine;
				// The credits' clamp, floored at 0, for the wrapped help lines. With fewer than 15
				// lines, helpScroll stays at 0 and only the first lines.length-1 are drawn.
				if ((lastLine = helpScroll + 14) > lines.length - 1) {
					helpScroll = Math.max(0, (lastLine = lines.length - 1) - 14);
				}
				if (lastLine < lines.length - 1) {
					GameData.arrows.drawFrame(graphics, 1, 226, 172);
				}
				int row = 0;
				for (int line = helpScroll; line < lastLine; line++) {
					// Help lines are spaced 10 pixels apart, compared with 8 in the credits, and
					// stay within the panel drawn at y 34.
					GameData.smallFont.drawString(graphics, lines[line], 85, 38 + (row * 10));
					row++;
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 19: {
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[19];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// Five map rows 13 pixels apart around the canvas centre. The selected row gets
				// side arrows and a flashing box, and a check image marks maps whose bit is set in
				// tournamentMapMask.
				for (int map = 0; map < 5; map++) {
					graphics.setColor(5910339);
					graphics.fillRect(this.canvas.centerX - 55, this.canvas.centerY - 38 + map * 13 + 0, 91, 9);
					graphics.setColor(9211020);
					graphics.drawRect(this.canvas.centerX - 55, this.canvas.centerY - 38 + map * 13 + 0, 91, 9);
					graphics.setColor(5910339);
					graphics.fillRect(this.canvas.centerX + 43, this.canvas.centerY - 40 + map * 13 + 0, 12, 12);
					graphics.setColor(9211020);
					graphics.drawRect(this.canvas.centerX + 43, this.canvas.centerY - 40 + map * 13 + 0, 12, 12);
					if (matchSelection == map && blink) {
						graphics.setColor(16777215);
						graphics.drawRect(this.canvas.centerX + 43, this.canvas.centerY - 40 + map * 13 + 0, 12, 12);
					}
					if (matchSelection == map) {
						GameData.arrows.drawFrame(graphics, 2, this.canvas.centerX - 60, this.canvas.centerY - 40 + map * 13 + 0);
						GameData.arrows.drawFrame(graphics, 3, this.canvas.centerX + 58, this.canvas.centerY - 40 + map * 13 + 0);
					}
					if ((GameData.tournamentMapMask & 1 << map) == 1 << map) {
						graphics.drawImage(GameData.checkImage, this.canvas.centerX + 45, this.canvas.centerY - 38 + map * 13 + 0, 0);
					}
					String mapName = new StringBuffer().append(GameData.texts[61]).append(" ").append(map + 1).toString();
					GameData.smallFont.drawString(graphics, mapName, this.canvas.centerX - 53, this.canvas.centerY - 37 + map * 13 + 0);
				}
				graphics.setColor(5910339);
				graphics.fillRect(this.canvas.centerX - 21, this.canvas.centerY + 29 + 0, 39, 26);
				graphics.setColor(9211020);
				graphics.drawRect(this.canvas.centerX - 21, this.canvas.centerY + 29 + 0, 39, 26);
				if (matchSelection == 5 && blink) {
					graphics.setColor(16777215);
					graphics.drawRect(this.canvas.centerX - 21, this.canvas.centerY + 29 + 0, 39, 26);
				}
				// Row 5 is the team count box. It shows texts[31] as its hint while selected, and
				// every map row shows texts[29].
				if (matchSelection == 5) {
					GameData.arrows.drawFrame(graphics, 2, this.canvas.centerX - 31, this.canvas.centerY + 39 + 0);
					GameData.arrows.drawFrame(graphics, 3, this.canvas.centerX + 26, this.canvas.centerY + 39 + 0);
					String hint = GameData.texts[31];
					GameData.font.drawString(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight - 20);
				} else {
					String hint = GameData.texts[29];
					GameData.font.drawString(graphics, hint, (screenWidth >> 1) - (GameData.font.stringWidth(hint) >> 1), screenHeight - 20);
				}
				// One worm icon per set bit of tournamentTeamMask, so mask 7 shows three icons.
				for (int team = 0; team < 4; team++) {
					if ((GameData.tournamentTeamMask & 1 << team) == 1 << team) {
						GameData.wormIcons.drawFrame(graphics, 1, this.canvas.centerX - 20 + team * 5, this.canvas.centerY + 28 + 0);
					}
				}
				// The mask uses only bits 0 to 4, so it is positive exactly when at least one map
				// is selected; handleInput uses the same test before starting.
				if (GameData.tournamentMapMask > 0) {
					this.data.drawConfirmKey(graphics);
				}
				this.data.drawBackKey(graphics);
				break;
			}
			case 20: {
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[67];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				// One row per tournament team, because the arrays are sized from the team mask
				// when the tournament starts.
				for (int row = 0; row < GameData.tournamentTimes.length; row++) {
					drawPanel(graphics, (screenWidth >> 1) - 62, ((screenHeight >> 1) - 30) + (row * 13), 48, 11);
					drawPanel(graphics, (screenWidth >> 1) - 12, ((screenHeight >> 1) - 30) + (row * 13), 35, 11);
					drawPanel(graphics, (screenWidth >> 1) + 25, ((screenHeight >> 1) - 30) + (row * 13), 35, 11);
				}
				for (int row = 0; row < GameData.tournamentTimes.length; row++) {
					String teamName = this.data.teamNames[row * 5];
					GameData.smallFont.drawString(graphics, teamName, (screenWidth >> 1) - 58, ((screenHeight >> 1) - 29) + (row * 13));
					// Shows 120 minus the recorded value, so 45 shows "75 SEC". A value of -1
					// becomes "..." and -2 becomes "X"; both replace the number built first.
					String time = new StringBuffer().append("").append(120 - GameData.tournamentTimes[row]).append(" SEC").toString();
					if (GameData.tournamentTimes[row] == -1) {
						time = "...";
					}
					if (GameData.tournamentTimes[row] == -2) {
						time = "X";
					}
					GameData.smallFont.drawString(graphics, time, (screenWidth >> 1) - 9, ((screenHeight >> 1) - 29) + (row * 13));
					for (int win = 0; win < GameData.tournamentWins[row]; win++) {
						graphics.drawImage(GameData.winImage, (screenWidth >> 1) + 27 + (win * 6), ((screenHeight >> 1) - 32) + (row * 13), 0);
					}
				}
				this.data.drawConfirmKey(graphics);
				this.data.drawBackKey(graphics);
				break;
			}
			case 21: {
				graphics.setColor(6750208);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				String title = GameData.texts[68];
				GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
				for (int row = 0; row < GameData.tournamentTimes.length; row++) {
					drawPanel(graphics, (screenWidth >> 1) - 60, ((screenHeight >> 1) - 30) + (row * 13), 80, 11);
					drawPanel(graphics, (screenWidth >> 1) + 24, ((screenHeight >> 1) - 30) + (row * 13), 35, 11);
				}
				// Pairs of (team row, wins) are sorted by wins, highest first. Because the sort
				// swaps only on strictly greater values, tied teams keep their row order.
				byte[][] ranking = new byte[GameData.tournamentTimes.length][2];
				for (int row = 0; row < GameData.tournamentTimes.length; row++) {
					ranking[row][0] = (byte) row;
					ranking[row][1] = GameData.tournamentWins[row];
				}
				sortByValue(ranking);
				for (int row = 0; row < ranking.length; row++) {
					String teamName = this.data.teamNames[ranking[row][0] * 5];
					GameData.smallFont.drawString(graphics, teamName, (screenWidth >> 1) - 56, ((screenHeight >> 1) - 29) + (row * 13));
					for (int win = 0; win < ranking[row][1]; win++) {
						graphics.drawImage(GameData.winImage, (screenWidth >> 1) + 26 + (win * 6), ((screenHeight >> 1) - 32) + (row * 13), 0);
					}
				}
				// A winner is named only when the top team has strictly more wins than the second;
				// otherwise texts[70] is shown instead.
				if (ranking[0][1] > ranking[1][1]) {
					String winnerText = GameData.texts[69];
					GameData.font.drawString(graphics, winnerText, (screenWidth >> 1) - (GameData.font.stringWidth(winnerText) >> 1), (screenHeight >> 1) + 30);
					String winnerName = this.data.teamNames[ranking[0][0] * 5];
					GameData.smallFont.drawString(graphics, winnerName, (screenWidth >> 1) - (GameData.smallFont.stringWidth(winnerName) >> 1), (screenHeight >> 1) + 50);
				} else {
					String drawText = GameData.texts[70];
					GameData.font.drawString(graphics, drawText, (screenWidth >> 1) - (GameData.font.stringWidth(drawText) >> 1), (screenHeight >> 1) + 30);
				}
				this.data.drawConfirmKey(graphics);
				break;
			}
			// The splash image is drawn only when the variant is "gmgwo"; other variants show just
			// the confirm key over the background fill.
			case 126:
				if (GameCanvas.variant.equals("gmgwo")) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
					graphics.drawImage(GameData.moreGamesSplash, (screenWidth >> 1) - (GameData.moreGamesSplash.getWidth() >> 1), (screenHeight >> 1) - (GameData.moreGamesSplash.getHeight() >> 1), 0);
				}
				this.data.drawConfirmKey(graphics);
				break;
			// Shows the extra entry's text for the current language, wrapped into the description
			// panel area; confirm is handled by handleInput state 127.
			case 127: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
				graphics.drawImage(GameData.moreGamesBackground, (screenWidth >> 1) - (GameData.moreGamesBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.moreGamesBackground.getHeight() >> 1), 0);
				String[] lines;
				switch (GameData.language) {
				case 0:
					lines = GameData.wrapText(GameData.smallFont, GameCanvas.moreGamesText.toUpperCase(), 150, 70, 2);
					break;
				case 1:
					lines = GameData.wrapText(GameData.smallFont, GameCanvas.moreGamesTextLang1.toUpperCase(), 150, 70, 2);
					break;
				case 2:
					lines = GameData.wrapText(GameData.smallFont, GameCanvas.moreGamesTextLang2.toUpperCase(), 150, 70, 2);
					break;
				case 3:
					lines = GameData.wrapText(GameData.smallFont, GameCanvas.moreGamesTextLang3.toUpperCase(), 150, 70, 2);
					break;
				case 4:
					lines = GameData.wrapText(GameData.smallFont, GameCanvas.moreGamesTextLang4.toUpperCase(), 150, 70, 2);
					break;
				default:
					lines = GameData.wrapText(GameData.smallFont, GameCanvas.moreGamesText.toUpperCase(), 150, 70, 2);
					break;
				}
				for (int line = 0; line < lines.length - 1; line++) {
					GameData.smallFont.drawString(graphics, lines[line], PANEL_X[2] + 4, PANEL_Y[2] + 4 + (line * 9));
				}
				this.data.drawConfirmKey(graphics);
				break;
			}
			default:
				break;
			}
			// The pause overlay is drawn last so it sits on top of whichever screen is showing.
			if (GameCanvas.paused) {
				drawPauseOverlay(graphics);
			}
		} catch (Exception e) {
		}
	}

	/* Swaps the last two teams unless two neighbouring teams already share a colour */
	private void arrangeTeams() {
		// The four tests compare ring neighbours 0-3, 0-1, 1-2 and 2-3, and the swap happens only
		// when all of them differ. For example, colours 0, 1, 0, 1 become 0, 1, 1, 0 after slots 2
		// and 3 are swapped.
		if (GameData.teamColorIndices[0] != GameData.teamColorIndices[3]) {
			if (GameData.teamColorIndices[0] != GameData.teamColorIndices[1]) {
				if (GameData.teamColorIndices[1] != GameData.teamColorIndices[2]) {
					if (GameData.teamColorIndices[2] != GameData.teamColorIndices[3]) {
						swapLastTeams();
					}
				}
			}
		}
	}

	/**
	 * Exchanges type, colour index and worm count between team slots 2 and 3, so both slots keep
	 * consistent values.
	 */
	private void swapLastTeams() {
		int type = GameData.teamTypes[3];
		int color = GameData.teamColorIndices[3];
		int worms = GameData.teamWormCounts[3];
		GameData.teamTypes[3] = GameData.teamTypes[2];
		GameData.teamColorIndices[3] = GameData.teamColorIndices[2];
		GameData.teamWormCounts[3] = GameData.teamWormCounts[2];
		GameData.teamTypes[2] = type;
		GameData.teamColorIndices[2] = color;
		GameData.teamWormCounts[2] = worms;
	}

	/**
	 * Lets other code choose the menu screen directly. No selection is reset, so the caller must
	 * set up whatever that screen reads.
	 */
	public static void setState(int newState) {
		state = newState;
	}

	/**
	 * Handles one pending key per call, using the key values that index TEAM_NAVIGATION's columns:
	 * 1 up, 2 down, 4 left, 8 right. Directions are compared with ==, so combined values are
	 * ignored, while 16, 256 and 512 are tested as bits. While paused, only bit 512 does anything,
	 * and it resumes the canvas.
	 */
	protected final void handleInput() {
		if (!GameCanvas.paused) {
			if (Engine.keyPending == 1) {
				switch (state) {
				case 0:
				case 1:
					if (!exitPrompt) {
						if (Engine.keys == 1) {
							if (GameData.moreGamesIcon != null) {
								// Extended layout: from the top row, up adds 4 to reach the bottom
								// row (1 becomes 5); from any other row it subtracts 2 (3 becomes
								// 1).
								if (mainSelection < 2) {
									mainSelection += 4;
								} else {
									mainSelection -= 2;
								}
							} else {
								// Five-entry layout: both top icons go up to the centred icon 4,
								// the middle row goes to the icon above it, and icon 4 goes to 3.
								switch (mainSelection) {
								case 0:
									mainSelection = 4;
									break;
								case 1:
									mainSelection = 4;
									break;
								case 2:
									mainSelection = 0;
									break;
								case 3:
									mainSelection = 1;
									break;
								case 4:
									mainSelection = 3;
									break;
								default:
									break;
								}
							}
						}
						if (Engine.keys == 2) {
							// Mirror of up: the bottom row subtracts 4 (5 becomes 1) and other
							// rows add 2. In the five-entry layout, both middle icons lead down to
							// 4 and 4 wraps to 0.
							if (GameData.moreGamesIcon != null) {
								if (mainSelection > 3) {
									mainSelection -= 4;
								} else {
									mainSelection += 2;
								}
							} else {
								switch (mainSelection) {
								case 0:
									mainSelection = 2;
									break;
								case 1:
									mainSelection = 3;
									break;
								case 2:
									mainSelection = 4;
									break;
								case 3:
									mainSelection = 4;
									break;
								case 4:
									mainSelection = 0;
									break;
								default:
									break;
								}
							}
						}
						// Left and right step through the whole list by one, wrapping at the ends,
						// for example from 0 to 5 or to 4.
						if (Engine.keys == 4) {
							if (GameData.moreGamesIcon != null) {
								if (mainSelection > 0) {
									mainSelection--;
								} else {
									mainSelection = 5;
								}
							} else if (mainSelection > 0) {
								mainSelection--;
							} else {
								mainSelection = 4;
							}
						}
						if (Engine.keys == 8) {
							if (GameData.moreGamesIcon != null) {
								if (mainSelection < 5) {
									mainSelection++;
								} else {
									mainSelection = 0;
								}
							} else if (mainSelection < 4) {
								mainSelection++;
							} else {
								mainSelection = 0;
							}
						}
					}
					if ((Engine.keys & 256) == 256) {
						if (exitPrompt) {
							exitPrompt = false;
						} else {
							exitPrompt = true;
						}
					}
					// Only bit 16 or 512 continues to the confirm handling below; every other key
					// ends the case here.
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512) {
						break;
					}
					// With the exit prompt up, the entry switch is skipped and the code falls
					// through to request an exit.
					if (!exitPrompt) {
						switch (mainSelection) {
						case 0:
							playSelection = 0;
							state = 2;
							break;
						case 1:
							multiplayerSelection = 0;
							state = 3;
							break;
						case 2:
							state = 5;
							break;
						case 3:
							state = 18;
							break;
						case 4:
							state = 17;
							break;
						// Only reachable in the extended layout. If moreGamesEnabled is "FALSE",
						// the screen changes to 126; otherwise the URL for the current language is
						// requested and the canvas quits, whether or not the request throws.
						case 5:
							if (GameCanvas.moreGamesEnabled.equals("FALSE")) {
								state = 126;
								break;
							}
							try {
								switch (GameData.language) {
								case 0:
									this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrl);
									break;
								case 1:
									this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang1);
									break;
								case 2:
									this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang2);
									break;
								case 3:
									this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang3);
									break;
								case 4:
									this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang4);
									break;
								default:
									this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrl);
									break;
								}
								this.canvas.quit();
								break;
							} catch (Exception e) {
								this.canvas.quit();
								break;
							}
						default:
							break;
						}
						break;
					}
					this.canvas.exitRequested = true;
					break;
				case 2:
					// 2x2 grid: up and down swap rows (0 and 2, 1 and 3), and left and right step
					// by one, wrapping in 0 to 3.
					if (Engine.keys == 1) {
						if (playSelection < 2) {
							playSelection += 2;
						} else {
							playSelection -= 2;
						}
					}
					if (Engine.keys == 2) {
						if (playSelection > 1) {
							playSelection -= 2;
						} else {
							playSelection += 2;
						}
					}
					if (Engine.keys == 4) {
						if (playSelection > 0) {
							playSelection--;
						} else {
							playSelection = 3;
						}
					}
					if (Engine.keys == 8) {
						if (playSelection < 3) {
							playSelection++;
						} else {
							playSelection = 0;
						}
					}
					if ((Engine.keys & 16) == 16 || (Engine.keys & 512) == 512) {
						switch (playSelection) {
						// Quick match: no mode flag is set, scenery is -1, and the map is chosen
						// at random. After resetMatch, slot 0 gets type 0 with 4 worms and slot 1
						// type 8 with 4 worms, and canvas.nextState 11 starts the match.
						case 0:
							GameData.campaignMode = false;
							GameData.missionMode = false;
							GameData.challengeMode = false;
							GameData.tournamentMode = false;
							GameData.sceneryIndex = -1;
							if (this.data.random(0, 1) == 1) {
								GameData.alternateMap = true;
							} else {
								GameData.alternateMap = false;
							}
							GameData.resetMatch();
							GameData.teamTypes[0] = 0;
							GameData.teamWormCounts[0] = 4;
							GameData.teamTypes[1] = 8;
							GameData.teamWormCounts[1] = 4;
							this.canvas.nextState = 11;
							break;
						case 1:
							// Slots 1 to 3 do nothing in the demo variant. Each sets its mode
							// flag, selects the highest unlocked level through restoreProgress,
							// and opens that mode's level screen; challenge also loads the level's
							// teams so its screen can list them.
							if (!GameCanvas.variant.equals("demo")) {
								GameData.campaignMode = false;
								GameData.missionMode = true;
								GameData.challengeMode = false;
								GameData.tournamentMode = false;
								restoreProgress();
								GameData.resetMatch();
								state = 7;
							}
							break;
						case 2:
							if (!GameCanvas.variant.equals("demo")) {
								GameData.campaignMode = true;
								GameData.missionMode = false;
								GameData.challengeMode = false;
								GameData.tournamentMode = false;
								restoreProgress();
								GameData.resetMatch();
								state = 6;
							}
							break;
						case 3:
							if (!GameCanvas.variant.equals("demo")) {
								GameData.missionMode = false;
								GameData.campaignMode = false;
								GameData.challengeMode = true;
								GameData.tournamentMode = false;
								restoreProgress();
								GameData.resetMatch();
								loadChallengeTeams();
								state = 8;
							}
							break;
						default:
							break;
						}
					}
					// Returns to state 1, which paint and handleInput treat the same as 0.
					if ((Engine.keys & 256) == 256) {
						state = 1;
						resetMenu();
					}
					break;
				case 3:
					if (Engine.keys == 4 && --multiplayerSelection < 0) {
						multiplayerSelection = 1;
					}
					if (Engine.keys == 8 && ++multiplayerSelection > 1) {
						multiplayerSelection = 0;
					}
					// In the demo variant, confirm is ignored here for both entries.
					if (((Engine.keys & 16) == 16 || (Engine.keys & 512) == 512) && !GameCanvas.variant.equals("demo")) {
						switch (multiplayerSelection) {
						case 0:
							GameData.campaignMode = false;
							GameData.missionMode = false;
							GameData.challengeMode = false;
							GameData.tournamentMode = false;
							GameData.resetMatch();
							restoreProgress();
							// Team setup starts on scenery 0 with slot 1 selected. restoreProgress
							// has already cleared editingTeam and rebuilt usedTeamTypes, so no
							// resetMenu is needed here.
							GameData.sceneryIndex = 0;
							teamSelection = 1;
							state = 4;
							break;
						case 1:
							GameData.campaignMode = false;
							GameData.missionMode = false;
							GameData.challengeMode = false;
							GameData.tournamentMode = true;
							// applyDefaultSettings resets the tournament to map 1 and teams 0 and
							// 1 before the setup screen opens.
							applyDefaultSettings();
							GameData.resetMatch();
							matchSelection = 0;
							state = 19;
							break;
						default:
							break;
						}
					}
					if ((Engine.keys & 256) == 256) {
						state = 1;
						resetMenu();
					}
					break;
				case 4:
					// Outside editing, each direction jumps to the slot stored in TEAM_NAVIGATION;
					// for example slot 1 moves right to its colour slot 9, and the map slot 17
					// moves up to 15.
					if (!editingTeam) {
						if (Engine.keys == 1) {
							teamSelection = TEAM_NAVIGATION[teamSelection][0];
						}
						if (Engine.keys == 2) {
							teamSelection = TEAM_NAVIGATION[teamSelection][1];
						}
						if (Engine.keys == 4) {
							teamSelection = TEAM_NAVIGATION[teamSelection][2];
						}
						if (Engine.keys == 8) {
							teamSelection = TEAM_NAVIGATION[teamSelection][3];
						}
					} else {
						// While editing, up and down cycle the selected row's type. Row 0 is
						// excluded, so the first team's type never changes here.
						if (Engine.keys == 1 && teamSelection != 0) {
							previousTeamType();
						}
						if (Engine.keys == 2 && teamSelection != 0) {
							nextTeamType();
						}
					}
					if ((Engine.keys & 16) == 16) {
						switch (teamSelection) {
						case 8:
						case 9:
						case 10:
						case 11:
							// Colour indices cycle 0 to 3 for rows 0 to 3 (slots 8 to 11).
							if (++GameData.teamColorIndices[teamSelection - 8] >= 4) {
								GameData.teamColorIndices[teamSelection - 8] = 0;
							}
							break;
						case 12:
						case 13:
						case 14:
						case 15:
							// Below the 9-worm cap the count cycles 1 to 4. At the cap, a count of
							// 2 or more drops to 1 to free worms; for example counts 4, 4, 1, 0
							// become 1, 4, 1, 0 when row 0 is pressed.
							if (GameData.teamWormCounts[0] + GameData.teamWormCounts[1] + GameData.teamWormCounts[2] + GameData.teamWormCounts[3] < 9) {
								if (++GameData.teamWormCounts[teamSelection - 12] >= 5) {
									GameData.teamWormCounts[teamSelection - 12] = 1;
								}
								break;
							}
							if (GameData.teamWormCounts[teamSelection - 12] >= 2) {
								GameData.teamWormCounts[teamSelection - 12] = 1;
							}
							break;
						case 17:
							GameData.alternateMap = !GameData.alternateMap;
							break;
						case 18:
							// The first and second options cycle 0 to 5 and the third 0 to 2,
							// matching the six- and three-image groups paint draws; scenery cycles
							// 0 to 3.
							if (++GameData.firstOption >= 6) {
								GameData.firstOption = 0;
							}
							break;
						case 19:
							if (++GameData.secondOption >= 6) {
								GameData.secondOption = 0;
							}
							break;
						case 20:
							if (++GameData.thirdOption >= 3) {
								GameData.thirdOption = 0;
							}
							break;
						case 21:
							if (++GameData.sceneryIndex >= 4) {
								GameData.sceneryIndex = 0;
							}
							break;
						default:
							// Any slot without its own case, in practice the type slots 0 to 3,
							// toggles type editing.
							editingTeam = !editingTeam;
							break;
						}
					}
					// Starts the match only for a valid setup. arrangeTeams may swap slots 2 and 3
					// first, and PlayScreen.phase is reset to 0 before nextState 11 is set.
					if ((Engine.keys & 512) == 512 && isTeamSetupValid()) {
						arrangeTeams();
						PlayScreen.phase = 0;
						this.canvas.nextState = 11;
					}
					// Leaving through back also ends type editing, so the next visit starts in
					// navigation mode.
					if ((Engine.keys & 256) == 256) {
						editingTeam = false;
						state = 3;
						resetMenu();
					}
					break;
				case 5:
					// Up and down wrap through the three rows.
					if (Engine.keys == 1) {
						if (optionsSelection == 0) {
							optionsSelection = 2;
						} else {
							optionsSelection--;
						}
					}
					if (Engine.keys == 2) {
						if (optionsSelection == 2) {
							optionsSelection = 0;
						} else {
							optionsSelection++;
						}
					}
					if ((Engine.keys & 256) == 256) {
						state = 1;
						resetMenu();
					}
					if ((Engine.keys & 512) != 512 && (Engine.keys & 16) != 16) {
						break;
					}
					// In the demo variant, rows 0 and 1 do nothing on confirm, but the sound row
					// below still works.
					if (!GameCanvas.variant.equals("demo")) {
						if (optionsSelection == 0) {
							// Each buffer starts as 8 spaces, and the name's characters are laid
							// over its start, so "ABC" becomes "ABC" followed by five spaces.
							for (int row = 0; row < 5; row++) {
								this.nameBuffers[row] = "";
								for (int col = 0; col < 8; col++) {
									this.nameBuffers[row] = new StringBuffer().append(this.nameBuffers[row]).append(" ").toString();
								}
								char[] chars = this.nameBuffers[row].toCharArray();
								for (int col = 0; col < this.data.teamNames[row].length(); col++) {
									chars[col] = this.data.teamNames[row].charAt(col);
								}
								this.nameBuffers[row] = new String(chars);
							}
						}
						if (optionsSelection == 0) {
							state = 10;
						}
						// Settings open in state 11 with the values of weaponSettings column 0,
						// and the cursor on the page title row.
						if (optionsSelection == 1) {
							state = 11;
							loadSettings((byte) 0);
							settingSelection = 0;
						}
					}
					// Switching sound off stops playback. Switching it on plays sound 23 unless
					// the canvas is paused.
					if (optionsSelection == 2 && ((Engine.keys & 512) == 512 || (Engine.keys & 16) == 16 || Engine.keys == 5)) {
						if (GameData.soundEnabled) {
							GameData.soundEnabled = false;
							this.data.sound.stop();
							break;
						}
						GameData.soundEnabled = true;
						if (!GameCanvas.paused) {
							this.data.sound.play(23);
						}
					}
					break;
				case 6:
					// Levels wrap within 1 to 12 on left and right.
					if (Engine.keys == 4 && --GameData.campaignLevel < 1) {
						GameData.campaignLevel = 12;
					}
					if (Engine.keys == 8 && ++GameData.campaignLevel > 12) {
						GameData.campaignLevel = 1;
					}
					if ((Engine.keys & 256) == 256) {
						state = 2;
						resetMenu();
					}
					// Leaves the case unless confirm was pressed on an unlocked level, using the
					// same bit test as paint.
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512 || (GameData.campaignUnlocked & 1 << GameData.campaignLevel - 1) != 1 << GameData.campaignLevel - 1) {
						break;
					}
					GameData.missionMode = false;
					GameData.campaignMode = true;
					GameData.challengeMode = false;
					GameData.tournamentMode = false;
					GameData.resetMatch();
					loadCampaignTeams();
					this.canvas.nextState = 11;
					break;
				case 7:
					// Mission levels wrap within 1 to 12. Unlike campaign and challenge, this
					// confirm path does not call resetMatch, and it fixes the teams to type 0 with
					// 1 worm against type 8 with 3.
					if (Engine.keys == 4 && --GameData.missionLevel < 1) {
						GameData.missionLevel = 12;
					}
					if (Engine.keys == 8 && ++GameData.missionLevel > 12) {
						GameData.missionLevel = 1;
					}
					if ((Engine.keys & 256) == 256) {
						state = 2;
						resetMenu();
					}
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512 || (GameData.missionUnlocked & 1 << GameData.missionLevel - 1) != 1 << GameData.missionLevel - 1) {
						break;
					}
					GameData.missionMode = true;
					GameData.campaignMode = false;
					GameData.challengeMode = false;
					GameData.tournamentMode = false;
					GameData.teamTypes[0] = 0;
					GameData.teamWormCounts[0] = 1;
					GameData.teamTypes[1] = 8;
					GameData.teamWormCounts[1] = 3;
					this.canvas.nextState = 11;
					break;
				case 8:
					// Every level change calls resetMatch and loadChallengeTeams, so paint shows
					// the new level's teams at once. loadChallengeTeams leaves slots with a zero
					// table entry untouched, so they keep whatever resetMatch left.
					if (Engine.keys == 4) {
						if (--GameData.challengeLevel < 1) {
							GameData.challengeLevel = 20;
						}
						GameData.resetMatch();
						loadChallengeTeams();
					}
					if (Engine.keys == 8) {
						if (++GameData.challengeLevel > 20) {
							GameData.challengeLevel = 1;
						}
						GameData.resetMatch();
						loadChallengeTeams();
					}
					if ((Engine.keys & 256) == 256) {
						state = 2;
						resetMenu();
					}
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512 || (GameData.challengeUnlocked & 1 << GameData.challengeLevel - 1) != 1 << GameData.challengeLevel - 1) {
						break;
					}
					GameData.missionMode = false;
					GameData.campaignMode = false;
					GameData.challengeMode = true;
					GameData.tournamentMode = false;
					GameData.resetMatch();
					loadChallengeTeams();
					this.canvas.nextState = 11;
					break;
				case 9:
					// Back returns to tournament setup; confirm starts the current map in
					// tournament mode with no unlock check.
					if ((Engine.keys & 256) == 256) {
						state = 19;
						resetMenu();
					}
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512) {
						break;
					}
					GameData.missionMode = false;
					GameData.campaignMode = false;
					GameData.challengeMode = false;
					GameData.tournamentMode = true;
					this.canvas.nextState = 11;
					break;
				case 10:
					// Outside editing, up and down move between the five name rows with wrap.
					if (!editingName) {
						if (Engine.keys == 1 && --nameRow < 0) {
							nameRow = 4;
						}
						if (Engine.keys == 2 && ++nameRow > 4) {
							nameRow = 0;
						}
					} else {
						if (Engine.keys == 1) {
							// Cycles forward through space, digits and capital letters
							char next;
							// Traced: 'Z' + 1 wraps to ' ', ' ' + 1 gives '!', which becomes '0',
							// and '9' + 1 gives ':', which becomes 'A'.
							if ((next = (char) (this.nameBuffers[nameRow].charAt(cursorColumn) + 1)) > 'Z') {
								next = ' ';
							}
							if (next == '!') {
								next = '0';
							}
							if (next > '9' && next < 'A') {
								next = 'A';
							}
							char[] chars;
							(chars = this.nameBuffers[nameRow].toCharArray())[cursorColumn] = next;
							this.nameBuffers[nameRow] = new String(chars);
						}
						if (Engine.keys == 2) {
							char previous;
							if ((previous = (char) (this.nameBuffers[nameRow].charAt(cursorColumn) - 1)) < 'A' && previous > '9') {
								previous = '9';
							}
							if (previous < '0' && previous > ' ') {
								previous = ' ';
							}
							if (previous == '\u001f') {
								previous = 'Z';
							}
							char[] chars;
							(chars = this.nameBuffers[nameRow].toCharArray())[cursorColumn] = previous;
							this.nameBuffers[nameRow] = new String(chars);
						}
						if (Engine.keys == 4 && --cursorColumn < 0) {
							cursorColumn = 0;
						}
						if (Engine.keys == 8 && ++cursorColumn > 7) {
							cursorColumn = 7;
						}
					}
					// Bit 512 commits all five rows at once, leaves editing, returns to options
					// and saves.
					if ((Engine.keys & 512) == 512) {
						for (int row = 0; row < 5; row++) {
							// Trim trailing spaces
							int lastChar = 0;
							// Scans from column 7 down to 1 for the last non-space character.
							// Column 0 is always kept, so "ABC     " becomes "ABC" and an
							// all-space row becomes a single space.
							for (int col = 7; col > 0; col--) {
								if (this.nameBuffers[row].charAt(col) != ' ') {
									lastChar = col;
									break;
								}
							}
							this.data.teamNames[row] = this.nameBuffers[row].substring(0, lastChar + 1);
						}
						editingName = false;
						state = 5;
						saveData();
						resetMenu();
					}
					// Bit 16 toggles character editing on the selected row; entering it always
					// puts the cursor on column 0.
					if ((Engine.keys & 16) != 16) {
						break;
					}
					if (!editingName) {
						cursorColumn = 0;
						editingName = true;
						break;
					}
					editingName = false;
					break;
				case 11:
					// This page holds column 0 of weaponSettings, with values -1 to 9 that wrap at
					// both ends; -1 is drawn as the infinite icon.
					if (Engine.keys == 1) {
						settingSelection--;
						if (settingSelection < 0) {
							settingSelection = 12;
						}
					}
					if (Engine.keys == 2) {
						settingSelection++;
						if (settingSelection > 12) {
							settingSelection = 0;
						}
					}
					if (Engine.keys == 4) {
						if (settingSelection != 0) {
							settingSlots[settingSelection - 1][2]--;
							if (settingSlots[settingSelection - 1][2] < -1) {
								settingSlots[settingSelection - 1][2] = 9;
							}
						} else {
							state = 15;
							GameData.weaponSettings[12][0] = (byte) settingSlots[1][2];
							GameData.weaponSettings[13][0] = (byte) settingSlots[0][2];
							for (int row = 2; row < 12; row++) {
								GameData.weaponSettings[row][0] = (byte) settingSlots[row][2];
							}
							loadSettings((byte) 2);
						}
					}
					if (Engine.keys == 8) {
						if (settingSelection != 0) {
							settingSlots[settingSelection - 1][2]++;
							if (settingSlots[settingSelection - 1][2] > 9) {
								settingSlots[settingSelection - 1][2] = -1;
							}
						} else {
							state = 14;
							GameData.weaponSettings[12][0] = (byte) settingSlots[1][2];
							GameData.weaponSettings[13][0] = (byte) settingSlots[0][2];
							for (int row = 2; row < 12; row++) {
								GameData.weaponSettings[row][0] = (byte) settingSlots[row][2];
							}
							loadSettings((byte) 1);
						}
					}
					// Bit 512 stores the values, returns to options and saves.
					if ((Engine.keys & 512) == 512) {
						GameData.weaponSettings[12][0] = (byte) settingSlots[1][2];
						GameData.weaponSettings[13][0] = (byte) settingSlots[0][2];
						for (int row = 2; row < 12; row++) {
							GameData.weaponSettings[row][0] = (byte) settingSlots[row][2];
						}
						returnToOptions();
						saveData();
					}
					break;
				case 12:
					// State 12 saves on leaving; state 13 below returns without saving.
					if ((Engine.keys & 256) == 256) {
						state = 5;
						saveData();
						resetMenu();
					}
					break;
				case 13:
					if ((Engine.keys & 256) == 256) {
						state = 5;
						resetMenu();
					}
					break;
				case 14:
					// This page holds column 2, with values 0 to 5 wrapping, which matches the
					// five-segment bars drawSettingBar uses for page 0.
					if (Engine.keys == 1) {
						settingSelection--;
						if (settingSelection < 0) {
							settingSelection = 12;
						}
					}
					if (Engine.keys == 2) {
						settingSelection++;
						if (settingSelection > 12) {
							settingSelection = 0;
						}
					}
					if (Engine.keys == 4) {
						if (settingSelection != 0) {
							settingSlots[settingSelection - 1][2]--;
							if (settingSlots[settingSelection - 1][2] < 0) {
								settingSlots[settingSelection - 1][2] = 5;
							}
						} else {
							state = 11;
							GameData.weaponSettings[12][2] = (byte) settingSlots[1][2];
							GameData.weaponSettings[13][2] = (byte) settingSlots[0][2];
							for (int row = 2; row < 12; row++) {
								GameData.weaponSettings[row][2] = (byte) settingSlots[row][2];
							}
							loadSettings((byte) 0);
						}
					}
					if (Engine.keys == 8) {
						if (settingSelection != 0) {
							settingSlots[settingSelection - 1][2]++;
							if (settingSlots[settingSelection - 1][2] > 5) {
								settingSlots[settingSelection - 1][2] = 0;
							}
						} else {
							state = 15;
							GameData.weaponSettings[12][2] = (byte) settingSlots[1][2];
							GameData.weaponSettings[13][2] = (byte) settingSlots[0][2];
							for (int row = 2; row < 12; row++) {
								GameData.weaponSettings[row][2] = (byte) settingSlots[row][2];
							}
							loadSettings((byte) 2);
						}
					}
					if ((Engine.keys & 512) == 512) {
						GameData.weaponSettings[12][2] = (byte) settingSlots[1][2];
						GameData.weaponSettings[13][2] = (byte) settingSlots[0][2];
						for (int row = 2; row < 12; row++) {
							GameData.weaponSettings[row][2] = (byte) settingSlots[row][2];
						}
						returnToOptions();
						saveData();
					}
					break;
				case 15:
					// This page holds column 1, with values 0 to 9 wrapping and drawn as
					// nine-segment bars.
					if (Engine.keys == 1) {
						settingSelection--;
						if (settingSelection < 0) {
							settingSelection = 12;
						}
					}
					if (Engine.keys == 2) {
						settingSelection++;
						if (settingSelection > 12) {
							settingSelection = 0;
						}
					}
					if (Engine.keys == 4) {
						if (settingSelection != 0) {
							settingSlots[settingSelection - 1][2]--;
							if (settingSlots[settingSelection - 1][2] < 0) {
								settingSlots[settingSelection - 1][2] = 9;
							}
						} else {
							state = 14;
							GameData.weaponSettings[12][1] = (byte) settingSlots[1][2];
							GameData.weaponSettings[13][1] = (byte) settingSlots[0][2];
							for (int row = 2; row < 12; row++) {
								GameData.weaponSettings[row][1] = (byte) settingSlots[row][2];
							}
							loadSettings((byte) 1);
						}
					}
					if (Engine.keys == 8) {
						if (settingSelection != 0) {
							settingSlots[settingSelection - 1][2]++;
							if (settingSlots[settingSelection - 1][2] > 9) {
								settingSlots[settingSelection - 1][2] = 0;
							}
						} else {
							state = 11;
							GameData.weaponSettings[12][1] = (byte) settingSlots[1][2];
							GameData.weaponSettings[13][1] = (byte) settingSlots[0][2];
							for (int row = 2; row < 12; row++) {
								GameData.weaponSettings[row][1] = (byte) settingSlots[row][2];
							}
							loadSettings((byte) 0);
						}
					}
					if ((Engine.keys & 512) == 512) {
						GameData.weaponSettings[12][1] = (byte) settingSlots[1][2];
						GameData.weaponSettings[13][1] = (byte) settingSlots[0][2];
						for (int row = 2; row < 12; row++) {
							GameData.weaponSettings[row][1] = (byte) settingSlots[row][2];
						}
						returnToOptions();
						saveData();
					}
					break;
				case 16:
					if ((Engine.keys & 512) == 512) {
						state = 5;
						resetMenu();
					}
					// Saves on every key press on this screen, not only when leaving.
					saveData();
					break;
				case 17:
					if (Engine.keys == 1) {
						creditsScroll--;
						if (creditsScroll < 0) {
							creditsScroll = 0;
						}
					}
					// No upper bound is applied here; paint clamps creditsScroll against the
					// number of credit lines.
					if (Engine.keys == 2) {
						creditsScroll++;
					}
					if ((Engine.keys & 256) == 256) {
						creditsScroll = 0;
						state = 1;
						resetMenu();
					}
					break;
				case 18:
					if (Engine.keys == 1) {
						helpScroll--;
						if (helpScroll < 0) {
							helpScroll = 0;
						}
					}
					if (Engine.keys == 2) {
						helpScroll++;
					}
					// Changing page always returns to the top of the new page, and pages wrap
					// within 0 to 3.
					if (Engine.keys == 4) {
						helpScroll = 0;
						helpPage--;
						if (helpPage < 0) {
							helpPage = 3;
						}
					}
					if (Engine.keys == 8) {
						helpScroll = 0;
						helpPage++;
						if (helpPage > 3) {
							helpPage = 0;
						}
					}
					if ((Engine.keys & 256) == 256) {
						helpPage = 0;
						helpScroll = 0;
						state = 1;
						resetMenu();
					}
					break;
				case 19:
					if (Engine.keys == 1 && --matchSelection < 0) {
						matchSelection = 5;
					}
					if (Engine.keys == 2 && ++matchSelection > 5) {
						matchSelection = 0;
					}
					// On a map row, left and right both toggle that map's bit. On the team box,
					// left shrinks the mask 15 to 7 to 3 and right grows it 3 to 7 to 15, so two,
					// three or four teams are always the low bits; other mask values are left
					// unchanged.
					if (Engine.keys == 4) {
						if (matchSelection < 5) {
							if ((GameData.tournamentMapMask & 1 << matchSelection) == 1 << matchSelection) {
								GameData.tournamentMapMask &= ~(1 << matchSelection);
							} else {
								GameData.tournamentMapMask |= 1 << matchSelection;
							}
						} else if (GameData.tournamentTeamMask == 15) {
							GameData.tournamentTeamMask = 7;
						} else if (GameData.tournamentTeamMask == 7) {
							GameData.tournamentTeamMask = 3;
						}
					}
					if (Engine.keys == 8) {
						if (matchSelection < 5) {
							if ((GameData.tournamentMapMask & 1 << matchSelection) == 1 << matchSelection) {
								GameData.tournamentMapMask &= ~(1 << matchSelection);
							} else {
								GameData.tournamentMapMask |= 1 << matchSelection;
							}
						} else if (GameData.tournamentTeamMask == 3) {
							GameData.tournamentTeamMask = 7;
						} else if (GameData.tournamentTeamMask == 7) {
							GameData.tournamentTeamMask = 15;
						}
					}
					if ((Engine.keys & 256) == 256) {
						state = 3;
						resetMenu();
					}
					if (GameData.tournamentMapMask > 0 && ((Engine.keys & 16) == 16 || (Engine.keys & 512) == 512)) {
						// Counts set bits among teams 0 to 3, so mask 7 gives 3 teams and arrays
						// of length 3. Times start at -1, which the standings show as "...".
						int teamCount = 0;
						for (int team = 0; team < 4; team++) {
							if ((GameData.tournamentTeamMask & 1 << team) == 1 << team) {
								teamCount++;
							}
						}
						GameData.tournamentTimes = new int[teamCount];
						GameData.tournamentWins = new byte[teamCount];
						for (int team = 0; team < GameData.tournamentTimes.length; team++) {
							GameData.tournamentTimes[team] = -1;
							GameData.tournamentWins[team] = 0;
						}
						// Picks the lowest selected map; for example, a mask with bits 2 and 4 set
						// makes tournamentMap 3.
						GameData.tournamentMap = 1;
						for (int map = 0; map < 5 && (GameData.tournamentMapMask & 1 << GameData.tournamentMap - 1) != 1 << GameData.tournamentMap - 1; map++) {
							GameData.tournamentMap++;
						}
						showResults();
					}
					break;
				case 20:
					if ((Engine.keys & 256) == 256) {
						state = 3;
						resetMenu();
					}
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512) {
						break;
					}
					// Confirm moves on to the map screen for the current tournamentMap.
					state = 9;
					break;
				case 21:
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512) {
						break;
					}
					// Confirming the final ranking returns to multiplayer and clears all
					// tournament progress through applyDefaultSettings.
					state = 3;
					resetMenu();
					applyDefaultSettings();
					break;
				case 126:
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512) {
						break;
					}
					state = 1;
					resetMenu();
					break;
				case 127:
					if ((Engine.keys & 16) != 16 && (Engine.keys & 512) != 512) {
						break;
					}
					// If moreGamesEnabled is "FALSE", the canvas quits straight away. Otherwise
					// the URL for the current language is requested before quitting, and a failing
					// request also ends in quit.
					if (GameCanvas.moreGamesEnabled.equals("FALSE")) {
						this.canvas.quit();
						break;
					}
					try {
						switch (GameData.language) {
						case 0:
							this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrl);
							break;
						case 1:
							this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang1);
							break;
						case 2:
							this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang2);
							break;
						case 3:
							this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang3);
							break;
						case 4:
							this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrlLang4);
							break;
						default:
							this.canvas.midlet.platformRequest(GameCanvas.moreGamesUrl);
							break;
						}
						this.canvas.quit();
						break;
					} catch (Exception e) {
						this.canvas.quit();
						break;
					}
				default:
					break;
				}
				// Cleared after every state, including states with no case, so a key never carries
				// over to the next call.
				Engine.keyPending = 0;
			}
		} else if (Engine.keyPending == 1) {
			if ((Engine.keys & 512) == 512) {
				this.canvas.resume();
			}
			Engine.keyPending = 0;
		}
	}

	/**
	 * Returns to the options screen with all selections reset.
	 */
	private void returnToOptions() {
		state = 5;
		resetMenu();
	}

	/**
	 * Steps the selected row's type forward through 0 to 9, skipping types whose bit is set in
	 * usedTeamTypes, then releases the old type's bit and claims the new one, except type 9. An
	 * empty row cannot be activated while the worm total is 9. For example, with types 0 and 4 in
	 * use, row 1 moves from 4 to 5.
	 */
	private void nextTeamType() {
		if (GameData.teamWormCounts[0] + GameData.teamWormCounts[1] + GameData.teamWormCounts[2] + GameData.teamWormCounts[3] != 9 || GameData.teamTypes[teamSelection] != 9) {
			boolean found = false;
			int previousType = GameData.teamTypes[teamSelection];
			while (!found) {
				if (++GameData.teamTypes[teamSelection] > 9) {
					GameData.teamTypes[teamSelection] = 0;
				}
				if ((usedTeamTypes & 1 << GameData.teamTypes[teamSelection]) != 1 << GameData.teamTypes[teamSelection]) {
					usedTeamTypes &= ~(1 << previousType);
					if (GameData.teamTypes[teamSelection] != 9) {
						usedTeamTypes |= 1 << GameData.teamTypes[teamSelection];
					}
					found = true;
				}
			}
		}
	}

	/**
	 * Mirror of nextTeamType, stepping backward and wrapping from 0 to 9 with the same skip,
	 * release and worm-cap rules.
	 */
	private void previousTeamType() {
		if (GameData.teamWormCounts[0] + GameData.teamWormCounts[1] + GameData.teamWormCounts[2] + GameData.teamWormCounts[3] != 9 || GameData.teamTypes[teamSelection] != 9) {
			boolean found = false;
			int previousType = GameData.teamTypes[teamSelection];
			while (!found) {
				if (--GameData.teamTypes[teamSelection] < 0) {
					GameData.teamTypes[teamSelection] = 9;
				}
				if ((usedTeamTypes & 1 << GameData.teamTypes[teamSelection]) != 1 << GameData.teamTypes[teamSelection]) {
					usedTeamTypes &= ~(1 << previousType);
					if (GameData.teamTypes[teamSelection] != 9) {
						usedTeamTypes |= 1 << GameData.teamTypes[teamSelection];
					}
					found = true;
				}
			}
		}
	}

	/**
	 * Returns every selection and editing flag to its start and rebuilds usedTeamTypes from row 0
	 * only. For each mode it picks the highest unlocked level; a mask with no bit in range leaves
	 * the level unchanged.
	 */
	public final void resetMenu() {
		playSelection = 0;
		multiplayerSelection = 0;
		mainSelection = 0;
		optionsSelection = 0;
		nameRow = 0;
		editingName = false;
		cursorColumn = 0;
		teamSelection = 0;
		matchSelection = 0;
		editingTeam = false;
		usedTeamTypes = 0;
		usedTeamTypes |= 1 << GameData.teamTypes[0];
		// Scanning bits upward lets the last set bit win, so mask 0b1011 gives level 4 even with
		// bit 2 clear. Mission and campaign only look at 12 levels, challenge at 20.
		for (int level = 0; level < 20; level++) {
			if (level < 12) {
				if ((GameData.missionUnlocked & 1 << level) == 1 << level) {
					GameData.missionLevel = level + 1;
				}
				if ((GameData.campaignUnlocked & 1 << level) == 1 << level) {
					GameData.campaignLevel = level + 1;
				}
			}
			if ((GameData.challengeUnlocked & 1 << level) == 1 << level) {
				GameData.challengeLevel = level + 1;
			}
		}
		// In challenge mode the teams are reloaded, so returning to the challenge screen lists the
		// teams of the level just selected.
		if (GameData.challengeMode) {
			GameData.resetMatch();
			loadChallengeTeams();
		}
		// Restarting the timer makes the next blink flip wait a full 100 ms after the screen
		// changes.
		this.lastBlinkTime = System.currentTimeMillis();
	}

	/**
	 * Not a pure check: it forces active rows (type below 9) to at least 1 worm and empty rows to
	 * 0. The setup is valid with at least two active teams, at least one type below 4, and at
	 * least two colour changes along the active rows.
	 */
	private boolean isTeamSetupValid() {
		boolean valid = true;
		int activeTeams = 0;
		int colorChanges = 0;
		int humanTeams = 0;
		int lastColor = -1;
		for (int team = 0; team < 4; team++) {
			if (GameData.teamTypes[team] < 9) {
				if (GameData.teamWormCounts[team] < 1) {
					GameData.teamWormCounts[team] = 1;
				}
			} else {
				GameData.teamWormCounts[team] = 0;
			}
			if (GameData.teamTypes[team] < 9) {
				activeTeams++;
				// lastColor starts at -1, so the first active team counts as one change. Colours
				// 0, 0, 1 give 2 changes and pass, while 2, 2, 2 give 1 and fail.
				if (GameData.teamColorIndices[team] != lastColor) {
					colorChanges++;
					lastColor = GameData.teamColorIndices[team];
				}
			}
		}
		for (int team = 0; team < 4; team++) {
			if (GameData.teamTypes[team] < 4) {
				humanTeams++;
			}
		}
		if (activeTeams < 2) {
			valid = false;
		}
		if (colorChanges < 2) {
			valid = false;
		}
		if (humanTeams == 0) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Draws a two-pixel frame, an outer border and an inner black border, then fills the area
	 * inside them with the panel colour.
	 */
	private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(9211020);
		graphics.drawRect(x, y, width, height);
		graphics.setColor(0);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(5910339);
		graphics.fillRect(x + 2, y + 2, width - 3, height - 3);
	}

	/**
	 * Adds the frame time and wraps the timer to 0 once it reaches 100, discarding the excess.
	 * Clouds step only on that frame, and not while paused; with 40 ms frames, the timer reads 40,
	 * 80, then 0, so they move every third frame.
	 */
	private void drawClouds(Graphics graphics) {
		this.cloudTimer = (int) (this.cloudTimer + this.canvas.frameTime);
		if (this.cloudTimer >= 100) {
			this.cloudTimer = 0;
		}
		for (int i = 0; i < this.clouds.length; i++) {
			if (this.cloudTimer == 0 && !GameCanvas.paused) {
				this.clouds[i][0] += this.clouds[i][2];
				// A cloud leaving either side re-enters at the other edge (x -50 or width + 10) at
				// a new random height.
				if (this.clouds[i][0] > this.canvas.width + 10) {
					this.clouds[i][0] = -50;
					this.clouds[i][1] = this.data.random(0, this.canvas.height - 20);
				}
				if (this.clouds[i][0] < -50) {
					this.clouds[i][0] = this.canvas.width + 10;
					this.clouds[i][1] = this.data.random(0, this.canvas.height - 20);
				}
			}
			int frame = 0;
			// Even-numbered clouds use frame 1 and odd ones frame 0, so neighbouring clouds look
			// different.
			if (i % 2 == 0) {
				frame = 1;
			}
			GameData.cloudSprite.drawFrame(graphics, frame, this.clouds[i][0], this.clouds[i][1]);
		}
	}

	/**
	 * Page 0 draws a 44-pixel bar of 5 segments from the short sheet, and pages 1 and 2 draw 9
	 * segments at widths 40 and 49. Segments below the value use frame 1 and the rest frame 0, so
	 * value 3 on page 0 fills three of five. A value of -1 replaces the segments with a fill and
	 * the infinite icon.
	 */
	private void drawSettingBar(Graphics graphics, int x, int y, byte value, byte page, boolean selected) {
		int color = 0;
		int barWidth = 0;
		int segments = 0;
		SpriteSheet spriteSheet = GameData.barSegments;
		switch (page) {
		case 0:
			barWidth = 44;
			segments = 5;
			spriteSheet = GameData.shortBarSegments;
			color = 5025348;
			break;
		case 1:
			barWidth = 40;
			segments = 9;
			spriteSheet = GameData.barSegments;
			color = 2391732;
			break;
		case 2:
			barWidth = 49;
			segments = 9;
			spriteSheet = GameData.longBarSegments;
			color = 2391732;
			break;
		default:
			break;
		}
		graphics.setColor(color);
		graphics.fillRect(x + 1, y, barWidth - 2, 13);
		for (int segment = 0; segment < segments; segment++) {
			// The -1 case is handled inside the segment loop, so the same fill and icon are drawn
			// once per segment with the same result. Its left arrow sits 2 pixels closer than in
			// the segment case.
			if (value == -1) {
				graphics.setColor(36, 126, 180);
				graphics.fillRect(x + 1, y, barWidth - 2, 13);
				GameData.infiniteIcon.draw(graphics, x + 11, y + 2);
				if (selected) {
					GameData.arrows.drawFrame(graphics, 3, x + barWidth + 2, y);
					GameData.arrows.drawFrame(graphics, 2, x - 26, y);
				}
			} else {
				if (segment < value) {
					spriteSheet.drawFrame(graphics, 1, x + segment * spriteSheet.frameWidth + 2, y);
				} else {
					spriteSheet.drawFrame(graphics, 0, x + segment * spriteSheet.frameWidth + 2, y);
				}
				if (selected) {
					GameData.arrows.drawFrame(graphics, 3, x + barWidth + 2, y);
					GameData.arrows.drawFrame(graphics, 2, x - 28, y);
				}
			}
		}
		// The selected bar's border flashes between yellow and grey with blink; other bars keep
		// the grey (140, 140, 140) border.
		if (selected) {
			if (blink) {
				graphics.setColor(16776960);
			} else {
				graphics.setColor(140, 140, 140);
			}
		} else {
			graphics.setColor(140, 140, 140);
		}
		graphics.drawRect(x, y, barWidth - 1, 13);
	}

	/**
	 * Page 0 reads column 0, page 1 column 2 and page 2 column 1; each handleInput state passes
	 * the number matching its own write-back column. Rows 0 to 11 get their icon offsets in
	 * weaponSheet and current values. Rows 0 and 1 take weaponSettings rows 13 and 12; the other
	 * rows keep their own index.
	 */
	private void loadSettings(byte page) {
		int column = 0;
		switch (page) {
		case 0:
			column = 0;
			break;
		case 1:
			column = 2;
			break;
		case 2:
			column = 1;
			break;
		default:
			break;
		}
		settingSlots[0][0] = 2;
		settingSlots[0][1] = 2;
		settingSlots[0][2] = GameData.weaponSettings[13][column];
		settingSlots[1][0] = 2;
		settingSlots[1][1] = 47;
		settingSlots[1][2] = GameData.weaponSettings[12][column];
		settingSlots[2][0] = 32;
		settingSlots[2][1] = 2;
		settingSlots[2][2] = GameData.weaponSettings[2][column];
		settingSlots[3][0] = 32;
		settingSlots[3][1] = 17;
		settingSlots[3][2] = GameData.weaponSettings[3][column];
		settingSlots[4][0] = 77;
		settingSlots[4][1] = 47;
		settingSlots[4][2] = GameData.weaponSettings[4][column];
		settingSlots[5][0] = 17;
		settingSlots[5][1] = 92;
		settingSlots[5][2] = GameData.weaponSettings[5][column];
		settingSlots[6][0] = 17;
		settingSlots[6][1] = 32;
		settingSlots[6][2] = GameData.weaponSettings[6][column];
		settingSlots[7][0] = 47;
		settingSlots[7][1] = 32;
		settingSlots[7][2] = GameData.weaponSettings[7][column];
		settingSlots[8][0] = 62;
		settingSlots[8][1] = 32;
		settingSlots[8][2] = GameData.weaponSettings[8][column];
		settingSlots[9][0] = 2;
		settingSlots[9][1] = 62;
		settingSlots[9][2] = GameData.weaponSettings[9][column];
		settingSlots[10][0] = 62;
		settingSlots[10][1] = 77;
		settingSlots[10][2] = GameData.weaponSettings[10][column];
		settingSlots[11][0] = 77;
		settingSlots[11][1] = 77;
		settingSlots[11][2] = GameData.weaponSettings[11][column];
		// A value of -2 marks rows 12 to 17 as empty, so drawSettingsScreen skips them; their icon
		// offsets are never set.
		settingSlots[12][2] = -2;
		settingSlots[13][2] = -2;
		settingSlots[14][2] = -2;
		settingSlots[15][2] = -2;
		settingSlots[16][2] = -2;
		settingSlots[17][2] = -2;
	}

	/* Selects the highest unlocked level of each mode */
	private void restoreProgress() {
		// Does the same work as the second half of resetMenu, but keeps the menu selections and
		// does not reload challenge teams or restart the blink timer.
		editingTeam = false;
		usedTeamTypes = 0;
		usedTeamTypes |= 1 << GameData.teamTypes[0];
		for (int level = 0; level < 20; level++) {
			if (level < 12) {
				if ((GameData.missionUnlocked & 1 << level) == 1 << level) {
					GameData.missionLevel = level + 1;
				}
				if ((GameData.campaignUnlocked & 1 << level) == 1 << level) {
					GameData.campaignLevel = level + 1;
				}
			}
			if ((GameData.challengeUnlocked & 1 << level) == 1 << level) {
				GameData.challengeLevel = level + 1;
			}
		}
	}

	/**
	 * Draws one settings page from settingSlots. Rows 0 to 7 go in a left column at x 90 and rows
	 * 8 to 16 in a right column at x 170, 17 pixels apart; because of the -2 marker only rows 8 to
	 * 11 appear on the right. Row n is highlighted when settingSelection is n + 1.
	 */
	private void drawSettingsScreen(Graphics graphics, byte page) {
		int screenWidth = this.canvas.width;
		int screenHeight = this.canvas.height;
		graphics.setColor(6750208);
		graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
		graphics.drawImage(GameData.screenBackground, (screenWidth >> 1) - (GameData.screenBackground.getWidth() >> 1), (screenHeight >> 1) - (GameData.screenBackground.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		String title = GameData.texts[21];
		GameData.font.drawString(graphics, title, (screenWidth >> 1) - (GameData.font.stringWidth(title) >> 1), 4);
		String pageTitle;
		// When the title row is selected, blink frames narrow the spacing inside the arrows, so
		// they appear to move as a hint that left and right change the page.
		if (settingSelection == 0) {
			if (blink) {
				pageTitle = new StringBuffer().append("< ").append(GameData.texts[72 + page]).append(" >").toString();
			} else {
				pageTitle = new StringBuffer().append("<  ").append(GameData.texts[72 + page]).append("  >").toString();
			}
		} else {
			pageTitle = new StringBuffer().append("<  ").append(GameData.texts[72 + page]).append("  >").toString();
		}
		GameData.font.drawString(graphics, pageTitle, (screenWidth >> 1) - (GameData.font.stringWidth(pageTitle) >> 1), 24);
		for (int row = 0; row < 8; row++) {
			if (settingSlots[row][2] != -2) {
				// Each icon is a 16x16 window into weaponSheet: the sheet is drawn offset by the
				// slot's x and y so that cell lands in the clipped area, then the clip is
				// restored.
				graphics.setClip(90, 44 + (row * 17), 16, 16);
				graphics.drawImage(GameData.weaponSheet, 90 - settingSlots[row][0], (44 + (row * 17)) - settingSlots[row][1], 0);
				graphics.setClip(0, 0, this.canvas.width, this.canvas.height);
				if (settingSelection == row + 1) {
					drawSettingBar(graphics, 110, 44 + (row * 17) + 1, (byte) settingSlots[row][2], page, true);
				} else {
					drawSettingBar(graphics, 110, 44 + (row * 17) + 1, (byte) settingSlots[row][2], page, false);
				}
			}
		}
		for (int row = 8; row < 17; row++) {
			if (settingSlots[row][2] != -2) {
				graphics.setClip(170, 44 + ((row - 8) * 17), 16, 16);
				graphics.drawImage(GameData.weaponSheet, 170 - settingSlots[row][0], (44 + ((row - 8) * 17)) - settingSlots[row][1], 0);
				graphics.setClip(0, 0, this.canvas.width, this.canvas.height);
				if (settingSelection == row + 1) {
					drawSettingBar(graphics, 190, 44 + ((row - 8) * 17) + 1, (byte) settingSlots[row][2], page, true);
				} else {
					drawSettingBar(graphics, 190, 44 + ((row - 8) * 17) + 1, (byte) settingSlots[row][2], page, false);
				}
			}
		}
		this.data.drawConfirmKey(graphics);
	}

	/**
	 * Flips both blink flags once at least 100 ms have passed. Since paint calls it every frame,
	 * the flash rate is set by time, not frame rate.
	 */
	private void updateBlink() {
		if (System.currentTimeMillis() - this.lastBlinkTime >= 100L) {
			this.lastBlinkTime = System.currentTimeMillis();
			blink = !blink;
			blinkAlt = !blinkAlt;
		}
	}

	/**
	 * Centred text plus a label 5 pixels from the right edge and 14 pixels from the bottom, drawn
	 * over whatever screen is current.
	 */
	private void drawPauseOverlay(Graphics graphics) {
		this.data.drawText(graphics, this.canvas.width >> 1, this.canvas.height >> 1, GameData.texts[119], 16777215, true);
		String label = GameData.texts[120];
		this.data.drawText(graphics, (this.canvas.width - GameData.smallFont.stringWidth(label)) - 5, this.canvas.height - 14, label, 16777215, false);
	}

	/**
	 * Any exception from save is discarded, so the menu carries on without saving.
	 */
	private void saveData() {
		try {
			this.data.save();
		} catch (Exception e) {
		}
	}

	/**
	 * Tables are indexed by challengeLevel - 1, so challengeLevel must be 1 to 20. Row 0 is always
	 * type 0 with colour 0. Rows 1 to 3 become types 4, 5 and 6 with colour 1 only when their
	 * entry is above 0; otherwise they are left as they were. For example, level 17 gives counts
	 * 3, 2, 3 and 1.
	 */
	private void loadChallengeTeams() {
		byte[] firstTeamWorms = {4, 4, 3, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2};
		byte[] secondTeamWorms = {1, 2, 1, 3, 2, 1, 3, 2, 1, 2, 2, 2, 2, 2, 1, 3, 2, 2, 2, 3};
		byte[] thirdTeamWorms = {0, 0, 1, 0, 1, 2, 0, 2, 1, 1, 2, 1, 1, 2, 3, 2, 3, 3, 3, 3};
		byte[] fourthTeamWorms = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4};
		GameData.teamTypes[0] = 0;
		GameData.teamWormCounts[0] = firstTeamWorms[GameData.challengeLevel - 1];
		GameData.teamColorIndices[0] = 0;
		if (secondTeamWorms[GameData.challengeLevel - 1] > 0) {
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = secondTeamWorms[GameData.challengeLevel - 1];
			GameData.teamColorIndices[1] = 1;
		}
		if (thirdTeamWorms[GameData.challengeLevel - 1] > 0) {
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = thirdTeamWorms[GameData.challengeLevel - 1];
			GameData.teamColorIndices[2] = 1;
		}
		if (fourthTeamWorms[GameData.challengeLevel - 1] > 0) {
			GameData.teamTypes[3] = 6;
			GameData.teamWormCounts[3] = fourthTeamWorms[GameData.challengeLevel - 1];
			GameData.teamColorIndices[3] = 1;
		}
	}

	/**
	 * Sets row 0 to type 0 and up to three opponents of types 4, 5 and 6 for each of the 12
	 * campaign levels; rows not named stay as they were and colours are not changed. For example,
	 * level 8 gives 3 worms against 2, 2 and 2. A level outside 1 to 12 changes nothing.
	 */
	private void loadCampaignTeams() {
		switch (GameData.campaignLevel - 1) {
		case 0:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 3;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 3;
			return;
		case 1:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 3;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 2;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			return;
		case 2:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 3;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 1;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			return;
		case 3:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 2;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 2;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			return;
		case 4:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 2;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 4;
			return;
		case 5:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 2;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 2;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			return;
		case 6:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 3;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 4;
			return;
		case 7:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 3;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 2;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			GameData.teamTypes[3] = 6;
			GameData.teamWormCounts[3] = 2;
			return;
		case 8:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 3;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 1;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			GameData.teamTypes[3] = 6;
			GameData.teamWormCounts[3] = 3;
			return;
		case 9:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 2;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 3;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 3;
			return;
		case 10:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 2;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 3;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 3;
			return;
		case 11:
			GameData.teamTypes[0] = 0;
			GameData.teamWormCounts[0] = 2;
			GameData.teamTypes[1] = 4;
			GameData.teamWormCounts[1] = 1;
			GameData.teamTypes[2] = 5;
			GameData.teamWormCounts[2] = 2;
			GameData.teamTypes[3] = 6;
			GameData.teamWormCounts[3] = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * Resets match data, then shows the standings (state 20) if checkTournamentEnd returns 0, or
	 * the final ranking (state 21) otherwise.
	 */
	public final void showResults() {
		GameData.resetMatch();
		if (GameData.checkTournamentEnd() == 0) {
			state = 20;
			return;
		}
		state = 21;
	}

	/**
	 * Ordena de mayor a menor por la columna 1.
	 * @param a
	 *            Array bidimensional. Columna 0 = indice. Columna 1 = valor.
	 */
	private static byte[][] sortByValue(byte[][] a) {//a[][0] es indice de tipo, a[][1] es cantidad!!!
		// Set whenever a pass swaps, so sorting stops after the first pass with no swaps or after
		// n passes.
		boolean pasado = true;
        int n = a.length;

        for (int i = 1; (i <= n) && (pasado == true); i++) {
            pasado = false;
                for (int j = 0; j < (n - 1); j++) {
                	// The strictly greater test keeps tied rows in their original order. Win
                	// counts 1, 2, 2 for rows 0, 1, 2 end up ordered as rows 1, 2, 0.
                	if (a[j + 1][1] > a[j][1]) {
                        byte value = a[j][1];
                        byte index = a[j][0];
                        a[j][1] = a[j + 1][1];
                        a[j][0] = a[j + 1][0];
                        a[j + 1][1] = value;
                        a[j + 1][0] = index;
                        pasado = true;
                	}
                }
        }
        // The array is sorted in place and the same array is returned; paint ignores the return
        // value.
        return a;
	}

	/**
	 * Draws the hint 20 pixels above the given y. Callers pass the screen height, so hints sit in
	 * the same place as the tournament setup hint at screenHeight - 20.
	 */
	private void drawHint(Graphics graphics, String message, int x, int y) {
		y = y - 20;
		GameData.font.drawString(graphics, message, x, y);
	}
}
