package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;

/* Back toggles the exit prompt, and confirm with the prompt ends the game */
public class ExitTest
{
	@Test
	public void confirmOnTheExitPromptEndsTheGame() throws Exception {
		start(null);
		press(BACK);
		assertShows("EXIT THE GAME?");
		// While the prompt shows, arrows do nothing.
		press(RIGHT);
		press(BACK);
		assertShows("PLAY");
		assertFalse(screen().contains("EXIT THE GAME?"));
		press(BACK);
		// Back shows the prompt again so that confirm answers it.
		press(CONFIRM);
		// ended waits up to 2 seconds for the MIDlet to go.
		assertTrue(ended());
	}
}
