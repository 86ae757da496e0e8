package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/* Names, weapon settings and sound; what is saved comes back at the next start */
public class OptionsTest
{
	@BeforeClass
	public static void startGame() throws Exception {
		start(null);
	}

	@Test
	public void namesAreEditedTrimmedAndKept() throws Exception {
		press(new int[] {DOWN, FIRE, FIRE});
		assertShows("WORM 4");
		// Team name: A becomes B. Worm 1: the space after ANNA becomes 0.
		press(new int[] {FIRE, UP, FIRE, DOWN, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, UP, CONFIRM});
		assertShows("TEAM NAMES");
		// A new GameData reads back what was stored, so this checks the saved names rather than
		// the screen.
		String[] saved = new GameData().teamNames;
		assertEquals("BLPHA", saved[0]);
		assertEquals("ANNA0", saved[1]);
		press(new int[] {BACK, FIRE, RIGHT, RIGHT, FIRE});
		assertShows("BLPHA");
		press(new int[] {BACK, BACK});
	}

	@Test
	public void weaponSettingsKeepEachPageOnItsRowAndColumn() throws Exception {
		press(new int[] {DOWN, FIRE, DOWN, FIRE});
		assertShows("AMMUNITION");
		// Row 1 of each page is weapon 13, row 2 weapon 12, row 3 weapon 2.
		press(new int[] {DOWN, LEFT, UP, RIGHT});
		assertShows("STRENGTH");
		press(new int[] {DOWN, DOWN, RIGHT, UP, UP, RIGHT});
		assertShows("DELAY");
		press(new int[] {DOWN, DOWN, DOWN, LEFT, CONFIRM});
		assertShows("OPTIONS");
		// The array is cleared first, so these values can only come from the stored settings that
		// the constructor loads.
		GameData.weaponSettings = new byte[14][3];
		new GameData();
		assertEquals(-1, GameData.weaponSettings[13][0]);
		assertEquals(1, GameData.weaponSettings[12][2]);
		assertEquals(9, GameData.weaponSettings[2][1]);
		press(BACK);
	}

	@Test
	public void soundButtonSwitchesSound() throws Exception {
		// The test compares against whatever the sound setting was, not against a fixed value.
		boolean before = GameData.soundEnabled;
		press(new int[] {DOWN, FIRE, DOWN, DOWN, FIRE});
		assertEquals(!before, GameData.soundEnabled);
		// The same button switches the sound back, leaving the setting as the test found it.
		press(CONFIRM);
		assertEquals(before, GameData.soundEnabled);
		press(BACK);
	}
}
