package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/* The more-games entry with the switch "FALSE" shows its own screen, and the exit screen shows before the game ends */
public class MoreGamesOffTest
{
	@Test
	public void entryShowsItsScreenAndExitShowsTheExitScreen() throws Exception {
		start("/more-games-off.jad");
		press(LEFT);
		assertShows("MORE GAMES");
		// With the switch off, the entry opens a screen that has no BACK key, and only CONFIRM
		// leaves it.
		press(CONFIRM);
		assertFalse(screen().contains("MORE GAMES"));
		assertFalse(screen().contains("BACK"));
		press(CONFIRM);
		assertShows("PLAY");
		// Leaving the main menu shows the exit screen first; the game ends only on the next
		// CONFIRM.
		press(new int[] {BACK, CONFIRM});
		assertFalse(ended());
		assertShows("MORE GAMES");
		press(CONFIRM);
		assertTrue(ended());
	}
}
