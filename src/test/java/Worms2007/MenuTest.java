/*
 * Drives the main menu with key presses and checks the text on screen: cursor moves with their
 * hint line, a submenu, the paged help and the scrolling credits. One game started before all
 * tests is shared, so each test goes back to the main menu with BACK and leaves it for the next.
 */
package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* The main menu, help and credits */
public class MenuTest
{
	@BeforeClass
	public static void startGame() throws Exception {
		start(null);
	}

	@Test
	public void mainMenuShowsAndArrowsMoveTheCursor() throws Exception {
		assertEquals(320, canvas.width);
		assertShows("PLAY");
		assertShows("BACK");
		assertShows("OK");
		// handleInput's moves: right 0->1, down 1->3, down 3->4, up 4->3, left 3->2, down 2->4, down 4->0
		int[] keys = {RIGHT, DOWN, DOWN, UP, LEFT, DOWN, DOWN};
		// Each hint is the text expected after the key at the same index; HELP comes twice because
		// the cursor returns to entry 3.
		String[] hints = {"MULTIPLAYER", "HELP", "CREDITS", "HELP", "OPTIONS", "CREDITS", "PLAY"};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertShows(hints[i]);
		}
		// The last DOWN left the cursor on PLAY, so FIRE opens its submenu.
		press(FIRE);
		assertShows("QUICK MATCH");
		press(BACK);
		assertShows("PLAY");
	}

	@Test
	public void helpTurnsPagesAndScrolls() throws Exception {
		press(new int[] {DOWN, RIGHT, FIRE});
		assertShows("HELP 1");
		assertShows("USE THE ARROW KEYS");
		press(DOWN);
		// One DOWN scrolls the first line of page 1 out of view, and UP brings it back.
		assertFalse(screen().contains("USE THE ARROW KEYS"));
		press(UP);
		assertShows("USE THE ARROW KEYS");
		press(RIGHT);
		assertShows("HELP 2");
		assertShows("PLAY HAS FOUR ENTRIES.");
		// Page 4 is shorter than the panel: all of it shows, and the soft key under it too.
		press(new int[] {LEFT, LEFT, DOWN});
		// Two LEFTs from page 2 reach page 4, so turning back past page 1 wraps around.
		assertShows("HELP 4");
		assertShows("OPTIONS: EDIT YOUR");
		assertShows("BACK");
		press(BACK);
		assertShows("PLAY");
	}

	@Test
	public void creditsScrollAndShowTheVersion() throws Exception {
		press(new int[] {UP, FIRE});
		assertShows("CREDITS");
		assertShows("TEAM ARTILLERY");
		assertShows("VERSION v1.0.0");
		assertShows("A GAME BY");
		// Ten DOWNs scroll far enough that the first credit line leaves the view and the last one
		// comes in.
		for (int i = 0; i < 10; i++) {
			press(DOWN);
		}
		assertFalse(screen().contains("A GAME BY"));
		assertShows("THANKS FOR PLAYING");
		press(BACK);
		assertShows("PLAY");
	}
}
