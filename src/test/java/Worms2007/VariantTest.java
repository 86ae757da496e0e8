/*
 * Starts the demo variant and selects the locked entries, checking that missions show no levels
 * and that options do not open the names screen.
 */
package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/* The demo variant locks the entries that the menu marks */
public class VariantTest
{
	@Test
	public void demoBlocksTheLockedEntries() throws Exception {
		start("/demo.jad");
		assertShows("DEMO");
		press(new int[] {FIRE, RIGHT, FIRE});
		assertShows("MISSIONS");
		assertFalse(screen().contains("LEVEL"));
		press(new int[] {BACK, RIGHT, FIRE, FIRE});
		assertShows("TEAM MATCH");
		press(new int[] {BACK, DOWN, FIRE, FIRE});
		// The options menu stays on screen.
		assertFalse(screen().contains("WORM 1"));
		assertShows("OPTIONS");
	}
}
