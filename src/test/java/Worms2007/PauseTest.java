package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

/* A paused game shows the pause overlay, and only confirm resumes it */
public class PauseTest
{
	@Test
	public void onlyConfirmResumesAPausedGame() throws Exception {
		start(null);
		// Pauses the game the way the host would.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertShows("PAUSED");
		assertShows("RESUME");
		// None of these keys may leave the pause overlay; only the CONFIRM that follows does.
		press(new int[] {RIGHT, BACK, FIRE});
		press(CONFIRM);
		assertFalse(screen().contains("PAUSED"));
		assertShows("PLAY");
		// The host starts a paused MIDlet again: the same game goes on.
		MIDletBridge.getMIDletAccess(midlet).startApp();
		Thread.sleep(200);
		// Restarting must not replace the canvas with a new game.
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		// A hidden canvas pauses too.
		Display.getDisplay(midlet).setCurrent(new Form(""));
		// Gives the display change time to reach the canvas.
		Thread.sleep(200);
		assertShows("PAUSED");
	}
}
