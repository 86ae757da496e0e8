package Coral;

import javax.microedition.lcdui.Canvas;

/* The canvas base: a full-screen canvas that runs the frame loop and keeps the key just pressed */
public abstract class Engine extends Canvas implements Runnable
{
	/* The key just pressed, as one bit: up 1, down 2, left 4, right 8, fire 16, back 256, confirm 512 */
	public static int keys;
	/* 1 until the key in keys has been handled */
	public static int keyPending;
	public static String version = "1.0.0";
	/* Milliseconds the last frame took */
	public long frameTime;
	private boolean running;

	protected Engine() {
		setFullScreenMode(true);
	}

	/**
	 * running is set before the thread starts, so run's loop does not end at once.
	 */
	public final void start() {
		this.running = true;
		new Thread(this).start();
	}

	public final void stop() {
		this.running = false;
	}

	public final void run() {
		long lastFrame = System.currentTimeMillis();
		while (this.running) {
			long now = System.currentTimeMillis();
			this.frameTime = now - lastFrame;
			lastFrame = now;
			update();
			repaint();
			// Blocks until paint has run, so the next update never overlaps this frame's painting.
			serviceRepaints();
			try {
				// A fixed 40 ms sleep follows every frame, so frameTime is at least 40 ms plus
				// update and paint: 15 ms of work reads as 55.
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	/* Called once a frame, before the repaint */
	protected abstract void update();

	protected void keyPressed(int keyCode) {
		int key;
		// The soft keys have no game action: the left one is back, the right one confirm.
		if (keyCode == -6) {
			key = 256;
		} else if (keyCode == -7) {
			key = 512;
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				key = 1;
				break;
			case DOWN:
				key = 2;
				break;
			case LEFT:
				key = 4;
				break;
			case RIGHT:
				key = 8;
				break;
			case FIRE:
				key = 16;
				break;
			default:
				return;
			}
		}
		// Only the latest press is kept: a second press before a frame handles the first
		// overwrites it.
		keys = key;
		keyPending = 1;
	}
}
