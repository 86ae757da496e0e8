package Worms2007;

import Coral.Engine;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Starts the game in MicroEmulator's Headless host and plays it as a player: keys in, the texts on screen out */
final class Game
{
	/**
	 * The same bits Engine.keys uses, so press can wait on the stored value.
	 */
	static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, BACK = 256, CONFIRM = 512;
	static MIDlet midlet;
	static GameCanvas canvas;

	/* Starts the MIDlet, with the attributes of a test JAD when one is named */
	static void start(String jad) throws Exception {
		String[] args;
		if (jad == null) {
			// 320 by 240 matches the Recorder's fixed clip.
			args = new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "Worms2007.GameMIDlet"};
		} else {
			args = new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "Worms2007.GameMIDlet", "--propertiesjad", Game.class.getResource(jad).getFile()};
		}
		Headless.main(args);
		// Waits at most 200 x 25 ms, 5 seconds, for the canvas to be current; the wait is skipped
		// once canvas is set.
		for (int i = 0; i < 200 && canvas == null; i++) {
			Thread.sleep(25);
			midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
				canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
			}
		}
	}

	/* Presses the key that the engine turns into this bit, and waits until the game has handled it */
	static void press(int key) throws Exception {
		int code;
		switch (key) {
		case UP:
			code = canvas.getKeyCode(Canvas.UP);
			break;
		case DOWN:
			code = canvas.getKeyCode(Canvas.DOWN);
			break;
		case LEFT:
			code = canvas.getKeyCode(Canvas.LEFT);
			break;
		case RIGHT:
			code = canvas.getKeyCode(Canvas.RIGHT);
			break;
		case FIRE:
			code = canvas.getKeyCode(Canvas.FIRE);
			break;
		case BACK:
			// The soft keys use the raw codes -6 and -7 that Engine maps to back and confirm.
			code = -6;
			break;
		default:
			code = -7;
			break;
		}
		// Cleared first, so the wait can see this press being stored even when the same key came
		// before.
		Engine.keys = 0;
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
		// Waits up to 1 second until the key is stored and a frame has cleared keyPending.
		for (int i = 0; i < 200 && (Engine.keys != key || Engine.keyPending != 0); i++) {
			Thread.sleep(5);
		}
		// The frame that handled the key may still be switching screens.
		Thread.sleep(100);
	}

	/* From any main menu entry back to the first one */
	static void home() throws Exception {
		// The leading newline makes PLAY match only as a whole line, the first line included; at
		// most six lefts.
		for (int i = 0; i < 6 && ("\n" + screen()).indexOf("\nPLAY\n") < 0; i++) {
			press(LEFT);
		}
	}

	/* Waits until the MIDlet has ended, as quit ends it; false if it still runs */
	static boolean ended() throws Exception {
		// Waits at most 100 x 20 ms, 2 seconds.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(20);
		}
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	static void press(int[] keys) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
	}

	/* Fails unless the screen shows the text */
	static void assertShows(String text) {
		String screen = screen();
		if (screen.indexOf(text) < 0) {
			throw new AssertionError(new StringBuffer().append("\"").append(text).append("\" not on the screen:\n").append(screen).toString());
		}
	}

	/* The texts that one frame draws, a line each */
	static String screen() {
		Recorder recorder = new Recorder();
		// Paints on the test thread into the recorder, alongside the game's own frames.
		canvas.paint(recorder);
		return recorder.texts.toString();
	}

	/* Graphics that keeps the texts drawn and draws nothing */
	static final class Recorder extends Graphics
	{
		StringBuffer texts = new StringBuffer();
		int color;

		/**
		 * GameFont and drawText both end here, so every drawn text is kept.
		 */
		public void drawString(String text, int x, int y, int anchor) {
			this.texts.append(text).append('\n');
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setColor(int red, int green, int blue) {
		}

		/**
		 * Returns the last colour set, so GameFont puts back what it found.
		 */
		public int getColor() {
			return this.color;
		}

		public int getClipWidth() {
			return 320;
		}

		public int getClipHeight() {
			return 240;
		}

		public void setFont(Font font) {
		}

		public void setClip(int x, int y, int width, int height) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawRect(int x, int y, int width, int height) {
		}

		public void drawImage(Image image, int x, int y, int anchor) {
		}

		public void drawRegion(Image image, int x, int y, int width, int height, int transform, int toX, int toY, int anchor) {
		}
	}
}
