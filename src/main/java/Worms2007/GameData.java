package Worms2007;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/* The game's data: what the menu sets up for a match, what the player keeps, the texts and the art */
public final class GameData
{
	/* Record store that keeps the player's names, weapon settings, sound and progress */
	private static final String STORE = "game";
	public static int missionLevel;
	public static int missionUnlocked;
	public static int campaignLevel;
	public static int campaignUnlocked;
	public static int challengeLevel;
	public static int challengeUnlocked;
	public static int tournamentMap;
	public static int tournamentMapMask;
	public static int tournamentTeamMask;
	public static int[] tournamentTimes;
	public static byte[] tournamentWins;
	public static int tournamentRound;
	public static boolean missionMode;
	public static boolean campaignMode;
	public static boolean challengeMode;
	public static boolean tournamentMode;
	/* Per team slot: type 0-3 human, 4-8 computer, 9 empty; colour index into teamColors; worms */
	public static int[] teamTypes = new int[4];
	public static int[] teamColorIndices = new int[4];
	public static int[] teamWormCounts = new int[4];
	/**
	 * 0xRRGGBB values for setColor, picked per slot through teamColorIndices.
	 */
	public static int[] teamColors = {13643824, 3170528, 3190832, 14729248};
	public static boolean alternateMap;
	public static int firstOption;
	public static int secondOption;
	public static int thirdOption;
	public static int sceneryIndex;
	public static boolean soundEnabled;
	public static int language = 0;
	public static int playerTeam = 0;
	/* Rows 2-13 are weapons; columns 0-2 their three settings */
	public static byte[][] weaponSettings = new byte[14][3];
	public static String[] texts;
	public static String[] creditLines;
	public static GameFont font;
	public static GameFont smallFont;
	public static Image menuBackground;
	public static Image screenBackground;
	public static Image logo;
	public static SpriteSheet menuIcons;
	public static SpriteSheet menuCursor;
	public static SpriteSheet lockOverlay;
	public static SpriteSheet optionButtons;
	public static SpriteSheet optionLockOverlay;
	public static SpriteSheet arrows;
	public static SpriteSheet wormIcons;
	public static SpriteSheet cloudSprite;
	public static SpriteSheet barSegments;
	public static SpriteSheet shortBarSegments;
	public static SpriteSheet longBarSegments;
	public static SpriteSheet infiniteIcon;
	public static Image[] mapImages = new Image[2];
	public static Image[] optionImages = new Image[18];
	public static Image sceneryPreview0;
	public static Image sceneryPreview1;
	public static Image sceneryPreview2;
	public static Image sceneryPreview3;
	public static Image wormImage;
	public static Image checkImage;
	public static Image winImage;
	public static Image weaponSheet;
	public static Image moreGamesIcon;
	public static Image moreGamesBackground;
	public static Image moreGamesSplash;
	/* 9 team types x 5: the team's name, then its 4 worms' names; the first five are the player's */
	public String[] teamNames;
	public Sound sound;
	private Random generator;

	public GameData() throws IOException {
		texts = readLines("/texts.txt");
		creditLines = readLines("/credits.txt");
		this.teamNames = readLines("/names.txt");
		font = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		smallFont = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		menuBackground = loadImage("menu_background");
		screenBackground = loadImage("screen_background");
		logo = loadImage("logo");
		menuIcons = new SpriteSheet(loadImage("menu_icons"), 56, 40);
		menuCursor = new SpriteSheet(loadImage("menu_cursor"), 64, 48);
		lockOverlay = new SpriteSheet(loadImage("lock_overlay"), 56, 40);
		optionButtons = new SpriteSheet(loadImage("option_buttons"), 120, 36);
		optionLockOverlay = new SpriteSheet(loadImage("option_lock_overlay"), 120, 36);
		arrows = new SpriteSheet(loadImage("arrows"), 8, 8);
		wormIcons = new SpriteSheet(loadImage("worm_icons"), 5, 10);
		cloudSprite = new SpriteSheet(loadImage("clouds"), 50, 20);
		barSegments = new SpriteSheet(loadImage("bar_segments"), 4, 13);
		shortBarSegments = new SpriteSheet(loadImage("short_bar_segments"), 8, 13);
		longBarSegments = new SpriteSheet(loadImage("long_bar_segments"), 5, 13);
		infiniteIcon = new SpriteSheet(loadImage("infinite_icon"), 20, 9);
		for (int i = 0; i < mapImages.length; i++) {
			// Loads /map0.png and /map1.png; PlayScreen picks one by alternateMap.
			mapImages[i] = loadImage(new StringBuffer().append("map").append(i).toString());
		}
		for (int i = 0; i < optionImages.length; i++) {
			// /option0.png to /option17.png; PlayScreen reads them as three groups starting at 0,
			// 6 and 12.
			optionImages[i] = loadImage(new StringBuffer().append("option").append(i).toString());
		}
		sceneryPreview0 = loadImage("scenery0");
		sceneryPreview1 = loadImage("scenery1");
		sceneryPreview2 = loadImage("scenery2");
		sceneryPreview3 = loadImage("scenery3");
		wormImage = loadImage("worm");
		checkImage = loadImage("check");
		winImage = loadImage("win");
		weaponSheet = loadImage("weapons");
		this.sound = new Sound();
		this.generator = new Random();
		// load runs last because it overwrites the first five entries of teamNames, so names.txt
		// must be read first.
		load();
	}

	static Image loadImage(String name) throws IOException {
		// "logo" becomes /logo.png; an absent resource throws IOException.
		return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
	}

	/* Reads a UTF-8 text resource, one element a line */
	private static String[] readLines(String name) throws IOException {
		InputStreamReader reader = new InputStreamReader(GameData.class.getResourceAsStream(name), "UTF-8");
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = reader.read()) != -1) {
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else if (c != '\r') {
				line.append((char) c);
			}
		}
		reader.close();
		// A last line without a newline still counts; a trailing newline adds no empty element.
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/* Reads back what save wrote; a first start has no record store yet and keeps the defaults */
	private void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			// Record ID 1 is the one save adds to an empty store. Any failure is caught: a record
			// that ends early leaves the fields already read changed and the rest at their
			// defaults.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			// Only these five names are saved.
			for (int i = 0; i < 5; i++) {
				this.teamNames[i] = in.readUTF();
			}
			for (int row = 0; row < weaponSettings.length; row++) {
				in.readFully(weaponSettings[row]);
			}
			soundEnabled = in.readBoolean();
			missionUnlocked = in.readInt();
			campaignUnlocked = in.readInt();
			challengeUnlocked = in.readInt();
		} catch (Exception e) {
			System.out.println("No saved data");
		}
	}

	/**
	 * Writes the fields in exactly load's order: five UTF names, 42 setting bytes, a boolean,
	 * three ints. Changing the order makes existing saves read wrongly.
	 */
	public void save() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 5; i++) {
			out.writeUTF(this.teamNames[i]);
		}
		for (int row = 0; row < weaponSettings.length; row++) {
			out.write(weaponSettings[row]);
		}
		out.writeBoolean(soundEnabled);
		out.writeInt(missionUnlocked);
		out.writeInt(campaignUnlocked);
		out.writeInt(challengeUnlocked);
		byte[] record = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(STORE, true);
		// The first save adds record 1; later ones overwrite it.
		if (store.getNumRecords() == 0) {
			store.addRecord(record, 0, record.length);
		} else {
			store.setRecord(1, record, 0, record.length);
		}
		store.closeRecordStore();
	}

	/* Puts the four team slots back to a fresh match, colours 0-3 in order */
	public static void resetMatch() {
		for (int slot = 0; slot < 4; slot++) {
			teamTypes[slot] = 9;
			teamWormCounts[slot] = 0;
			teamColorIndices[slot] = slot;
			// Slot 0 is the player's team. In a tournament, slot n is human team n when
			// tournamentTeamMask selects it (3, 7 or 15: 2, 3 or 4 teams).
			if (slot == 0 || tournamentMode && (tournamentTeamMask & 1 << slot) != 0) {
				teamTypes[slot] = slot;
				teamWormCounts[slot] = 1;
			}
		}
	}

	/**
	 * Round 0 keeps the first map that the map screen chose. After a round, moves tournamentMap to
	 * the next map set in tournamentMapMask. Returns 0 while a map is left to play, 1 once every
	 * set map has been played.
	 */
	public static int checkTournamentEnd() {
		if (tournamentRound == 0) {
			return 0;
		}
		// Maps are numbered 1-5 and map m is bit m-1. Mask 5 at map 1 skips map 2 and moves to 3;
		// from 3 nothing is left, so the next call returns 1.
		for (int map = tournamentMap + 1; map <= 5; map++) {
			if ((tournamentMapMask & 1 << map - 1) != 0) {
				tournamentMap = map;
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Breaks text at spaces into lines no wider than width (a single longer word keeps a line to
	 * itself), at most maxLines of them. One more element follows the lines: the text left over,
	 * or "" when all of it fits; callers never draw it. The last argument is not read.
	 */
	public static String[] wrapText(GameFont font, String text, int width, int maxLines, int unused) {
		Vector lines = new Vector();
		int start = 0;
		// Example: "aa bb cc" where only "aa bb" fits, maxLines 1, gives {"aa bb", "cc"}; empty
		// text gives {""}.
		while (start < text.length() && lines.size() < maxLines) {
			int end = -1;
			int scan = start;
			// end starts at -1, so the first word is always taken, even when wider than width;
			// scan passing the length ends the line at the text's end.
			while (scan <= text.length()) {
				int space = text.indexOf(' ', scan);
				if (space < 0) {
					space = text.length();
				}
				if (end >= 0 && font.stringWidth(text.substring(start, space)) > width) {
					break;
				}
				end = space;
				scan = space + 1;
			}
			lines.addElement(text.substring(start, end));
			// Skips the space that ended the line; after the last word, start passes the length
			// and the leftover is "".
			start = end + 1;
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		} else {
			lines.addElement("");
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/* A number from min to max, both included */
	public int random(int min, int max) {
		// max must be at least min or nextInt throws; random(4, 8) is 4 + nextInt(5), so 4 to 8.
		return min + this.generator.nextInt(max - min + 1);
	}

	/* Labels the left soft key (back) in the bottom left corner */
	public void drawBackKey(Graphics graphics) {
		// 14 above the clip's bottom: y 226 on a 240-high clip.
		drawText(graphics, 5, graphics.getClipHeight() - 14, texts[121], 16777215, false);
	}

	/* Labels the right soft key (confirm) in the bottom right corner, where the pause overlay puts its resume label */
	public void drawConfirmKey(Graphics graphics) {
		// Right-aligned with a 5-pixel margin: a 30-wide label on a 320-wide clip starts at 285.
		drawText(graphics, (graphics.getClipWidth() - smallFont.stringWidth(texts[122])) - 5, graphics.getClipHeight() - 14, texts[122], 16777215, false);
	}

	/* Draws text in the small font on a black box, from x or centred on x */
	public void drawText(Graphics graphics, int x, int y, String text, int color, boolean centred) {
		int width = smallFont.stringWidth(text);
		if (centred) {
			// A 40-wide text centred on 100 starts at 80.
			x = x - (width >> 1);
		}
		graphics.setColor(0);
		// The box reaches 2 pixels past the text on each side and 1 above and below.
		graphics.fillRect(x - 2, y - 1, width + 4, smallFont.face.getHeight() + 2);
		graphics.setFont(smallFont.face);
		graphics.setColor(color);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
