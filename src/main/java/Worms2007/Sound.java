/*
 * Plays at most one sound at a time: each play closes the current player before opening
 * sound<n>.wav, and quitting calls stop; a missing or unplayable sound is only logged, never
 * thrown.
 */
package Worms2007;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/* Plays the game's sounds through MMAPI: sound n is the resource /sound<n>.wav */
public final class Sound
{
	private Player player;

	public void play(int index) {
		stop();
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/sound").append(index).append(".wav").toString()), "audio/x-wav");
			this.player.start();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Sound not played: ").append(e.getMessage()).toString());
		}
	}

	public void stop() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}
}
