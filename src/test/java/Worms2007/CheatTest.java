package Worms2007;

import static Worms2007.Game.*;

import org.junit.Test;

/* CHEAT=true opens every level on the level screens */
public class CheatTest
{
	@Test
	public void cheatOpensEveryLevel() throws Exception {
		start("/cheat.jad");
		// Into the missions screen, then four steps right to level 5, which only the cheat opens.
		press(new int[] {FIRE, RIGHT, FIRE, RIGHT, RIGHT, RIGHT, RIGHT});
		assertShows("LEVEL 5");
		press(FIRE);
		assertShows("MISSIONS - LEVEL 5");
	}
}
