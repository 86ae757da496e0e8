package Worms2007;

import static Worms2007.Game.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.ui.Message;

/* The sixth main-menu entry, more games, opens its link and quits */
public class MoreGamesTest
{
	@Test
	public void entryOpensItsLinkAndQuits() throws Exception {
		final StringBuffer messages = new StringBuffer();
		// The link opening is observed only as an emulator message, so the listener must be
		// registered before the game starts.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.append(text);
			}
		});
		start("/more-games.jad");
		// Left from the first entry wraps to the sixth.
		press(LEFT);
		assertShows("MORE GAMES");
		press(CONFIRM);
		assertTrue(ended());
		// Gives the link message time to arrive after the game has ended.
		Thread.sleep(200);
		assertTrue(messages.toString().indexOf("http://localhost/more-games") >= 0);
	}
}
