package Worms2007;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* The MIDlet that the phone starts: loads the game data and shows the game's canvas */
public final class GameMIDlet extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp() {
		// startApp comes again after a pause; it goes on with the same game.
		if (this.canvas == null) {
			try {
				// Any failure loading the data or art ends the MIDlet before the frame loop
				// starts.
				this.canvas = new GameCanvas(this, new GameData());
			} catch (Exception e) {
				e.printStackTrace();
				notifyDestroyed();
				return;
			}
			this.canvas.start();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
		// The frame loop keeps running; only GameCanvas.update reacts to the flag.
		GameCanvas.paused = true;
	}

	protected void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.stop();
		}
	}
}
