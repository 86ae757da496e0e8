package Worms2007;

import Coral.Engine;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* The game's canvas: each frame goes to the menu, or to the match screen once the menu has set up a match */
public final class GameCanvas extends Engine
{
	public static boolean paused;
	/* The MIDlet's attributes; an absent one is "" (the full game, no more-games entry) */
	public static String variant;
	public static String moreGamesEnabled;
	public static String moreGamesText;
	public static String moreGamesTextLang1;
	public static String moreGamesTextLang2;
	public static String moreGamesTextLang3;
	public static String moreGamesTextLang4;
	public static String moreGamesUrl;
	public static String moreGamesUrlLang1;
	public static String moreGamesUrlLang2;
	public static String moreGamesUrlLang3;
	public static String moreGamesUrlLang4;
	public MIDlet midlet;
	public int width;
	public int height;
	public int centerX;
	public int centerY;
	/* 11 starts the match that the menu has set up */
	public int nextState;
	public boolean exitRequested;
	MenuScreen menu;
	PlayScreen play;
	private GameData data;

	public GameCanvas(MIDlet midlet, GameData data) throws IOException {
		this.midlet = midlet;
		this.data = data;
		variant = attribute("VARIANT");
		moreGamesEnabled = attribute("MORE_GAMES");
		moreGamesText = attribute("MORE_GAMES_TEXT");
		moreGamesTextLang1 = attribute("MORE_GAMES_TEXT_1");
		moreGamesTextLang2 = attribute("MORE_GAMES_TEXT_2");
		moreGamesTextLang3 = attribute("MORE_GAMES_TEXT_3");
		moreGamesTextLang4 = attribute("MORE_GAMES_TEXT_4");
		moreGamesUrl = attribute("MORE_GAMES_URL");
		moreGamesUrlLang1 = attribute("MORE_GAMES_URL_1");
		moreGamesUrlLang2 = attribute("MORE_GAMES_URL_2");
		moreGamesUrlLang3 = attribute("MORE_GAMES_URL_3");
		moreGamesUrlLang4 = attribute("MORE_GAMES_URL_4");
		// The more-games entry and its screens exist only when the attributes configure them.
		if (moreGamesEnabled.length() > 0) {
			// If one of these images is missing, the IOException ends construction, and GameMIDlet
			// then closes the game.
			GameData.moreGamesIcon = GameData.loadImage("more_games_icon");
			GameData.moreGamesBackground = GameData.loadImage("more_games_background");
			GameData.moreGamesSplash = GameData.loadImage("more_games_splash");
		}
		// Sets width, height and the centre before the menu is built; 320 by 240 gives a centre of
		// 160, 120.
		sizeChanged(getWidth(), getHeight());
		this.menu = new MenuScreen(this, data);
	}

	private String attribute(String name) {
		String value = this.midlet.getAppProperty(name);
		if (value == null) {
			return "";
		}
		return value;
	}

	protected void sizeChanged(int width, int height) {
		this.width = width;
		this.height = height;
		this.centerX = width >> 1;
		this.centerY = height >> 1;
	}

	protected void update() {
		// While paused, the menu's input handler is the one that resumes, even during a match.
		if (this.play != null && !paused) {
			this.play.handleInput();
			return;
		}
		this.menu.handleInput();
		if (this.exitRequested) {
			this.exitRequested = false;
			// With the more-games entry configured, its exit screen shows before the game ends.
			if (GameData.moreGamesIcon != null) {
				MenuScreen.setState(127);
			} else {
				quit();
			}
		}
		// Checked after the menu's input, so a match set up this frame gets its PlayScreen now and
		// its first input next frame; clearing nextState builds only one.
		if (this.nextState == 11) {
			this.nextState = 0;
			this.play = new PlayScreen(this, this.data);
		}
	}

	protected void paint(Graphics graphics) {
		// A match is painted even while paused, though the menu takes the input then.
		if (this.play != null) {
			this.play.paint(graphics);
		} else {
			this.menu.paint(graphics);
		}
	}

	protected void hideNotify() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void quit() {
		// stop only clears the flag; the loop ends after its current frame.
		stop();
		this.data.sound.stop();
		this.midlet.notifyDestroyed();
	}
}
