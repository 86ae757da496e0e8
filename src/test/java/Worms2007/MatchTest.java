package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* Every way into a match reaches the match screen with the menu's set-up, and comes back */
public class MatchTest
{
	/**
	 * One game serves the whole class: each test must end back on the main menu, where home finds
	 * the first entry.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		start(null);
	}

	@Before
	public void toFirstEntry() throws Exception {
		home();
	}

	@Test
	public void quickMatch() throws Exception {
		// From the first entry, two fires start the quick match.
		press(new int[] {FIRE, FIRE});
		assertNotNull(canvas.play);
		assertShows("QUICK MATCH");
		assertShows("CPU 5");
		// Slot 1 is type 8, shown as CPU 5 (8 - 3).
		assertArrayEquals(new int[] {0, 8, 9, 9}, GameData.teamTypes);
		assertArrayEquals(new int[] {4, 4, 0, 0}, GameData.teamWormCounts);
		press(CONFIRM);
		assertNull(canvas.play);
		assertShows("PLAY");
	}

	@Test
	public void missionsWrapAndLockedLevelsDoNotStart() throws Exception {
		press(new int[] {FIRE, RIGHT, FIRE});
		assertShows("LEVEL 1");
		assertShows("ONE WORM AGAINST THREE.");
		// On a fresh start only level 1 is open.
		press(RIGHT);
		assertShows("THIS LEVEL IS LOCKED");
		press(FIRE);
		assertNull(canvas.play);
		// Levels wrap: two lefts from level 2 go to 1, then to 12.
		press(new int[] {LEFT, LEFT});
		assertShows("LEVEL 12");
		press(new int[] {RIGHT, FIRE});
		assertShows("MISSIONS - LEVEL 1");
		assertArrayEquals(new int[] {0, 8, 9, 9}, GameData.teamTypes);
		assertArrayEquals(new int[] {1, 3, 0, 0}, GameData.teamWormCounts);
		press(BACK);
		assertShows("PLAY");
	}

	@Test
	public void campaign() throws Exception {
		press(new int[] {FIRE, RIGHT, RIGHT, FIRE});
		assertShows("YOUR FIRST BATTLE.");
		press(FIRE);
		assertShows("CAMPAIGN - LEVEL 1");
		assertArrayEquals(new int[] {0, 4, 9, 9}, GameData.teamTypes);
		assertArrayEquals(new int[] {3, 3, 0, 0}, GameData.teamWormCounts);
		press(BACK);
		assertShows("PLAY");
	}

	@Test
	public void challengePreviewFollowsTheLevel() throws Exception {
		// Progress as a save would bring it: levels 1-3 open, so the screen opens on level 3.
		GameData.challengeUnlocked = 7;
		// challengeUnlocked stays 7 for later tests in this class, since they share the game.
		press(new int[] {FIRE, RIGHT, RIGHT, RIGHT, FIRE});
		assertShows("LEVEL 3");
		assertShows("CPU 2");
		// The preview already holds level 3's worms before the match starts.
		assertArrayEquals(new int[] {3, 1, 1, 0}, GameData.teamWormCounts);
		press(RIGHT);
		assertShows("THIS LEVEL IS LOCKED");
		press(FIRE);
		assertNull(canvas.play);
		press(new int[] {LEFT, FIRE});
		assertShows("CHALLENGES - LEVEL 3");
		assertArrayEquals(new int[] {0, 4, 5, 9}, GameData.teamTypes);
		assertArrayEquals(new int[] {3, 1, 1, 0}, GameData.teamWormCounts);
		press(BACK);
	}

	@Test
	public void teamMatchStartsOnlyWhenValidAndArrangesTheTeams() throws Exception {
		press(new int[] {RIGHT, FIRE, FIRE});
		// The second entry, then its team setup.
		assertShows("FIRE: EDIT TEAM TYPE");
		// One team alone is no match: no confirm key, and confirm does nothing.
		assertFalse(screen().contains("OK"));
		press(CONFIRM);
		assertNull(canvas.play);
		// Slot 1 steps back from empty to type 8, slot 2 to type 7 (8 is taken).
		press(new int[] {FIRE, UP, FIRE, DOWN, FIRE, UP, FIRE});
		assertShows("CPU 5");
		assertShows("CPU 4");
		press(CONFIRM);
		// Every neighbouring colour differs, so arrangeTeams swaps the last two slots.
		assertShows("TEAM MATCH");
		assertArrayEquals(new int[] {0, 8, 9, 7}, GameData.teamTypes);
		assertArrayEquals(new int[] {1, 1, 0, 1}, GameData.teamWormCounts);
		press(BACK);
	}

	@Test
	public void teamWormsAreCappedAtNine() throws Exception {
		press(new int[] {RIGHT, FIRE, FIRE});
		press(new int[] {FIRE, UP, FIRE, DOWN, FIRE, UP, FIRE});
		// Slot 2's worms (slot 14): right twice from its type, then up to slots 13 and 12.
		press(new int[] {RIGHT, RIGHT, FIRE, FIRE, FIRE, UP, FIRE, FIRE, FIRE});
		assertArrayEquals(new int[] {1, 4, 4, 0}, GameData.teamWormCounts);
		// At the cap, a team of 1 stays at 1 and a team of 2 or more drops to 1.
		press(new int[] {UP, FIRE});
		assertEquals(1, GameData.teamWormCounts[0]);
		press(new int[] {DOWN, FIRE});
		assertArrayEquals(new int[] {1, 1, 4, 0}, GameData.teamWormCounts);
		press(BACK);
		press(BACK);
	}

	@Test
	public void tournamentPlaysEachChosenMapThenRanks() throws Exception {
		press(new int[] {RIGHT, FIRE, RIGHT, FIRE});
		assertShows("TAKE OR DROP THE MAP");
		// Map 3 joins map 1, and the team row goes from 2 to 3 teams.
		press(new int[] {DOWN, DOWN, RIGHT, DOWN, DOWN, DOWN, RIGHT});
		assertShows("NUMBER OF TEAMS");
		press(CONFIRM);
		assertShows("STANDINGS");
		assertShows("DELTA");
		press(CONFIRM);
		assertShows("A GREEN HILL");
		press(CONFIRM);
		// Round 0 plays the first chosen map.
		assertShows("TOURNAMENT - MAP 1");
		assertArrayEquals(new int[] {0, 1, 2, 9}, GameData.teamTypes);
		press(CONFIRM);
		assertShows("STANDINGS");
		press(new int[] {CONFIRM, CONFIRM});
		// Map 2 is skipped because the mask holds maps 1 and 3 only.
		assertShows("TOURNAMENT - MAP 3");
		press(CONFIRM);
		assertShows("FINAL RANKING");
		// Both matches ended on confirm with no result recorded.
		assertShows("A DRAW");
		press(CONFIRM);
		assertShows("TEAM MATCH");
		press(BACK);
	}
}
