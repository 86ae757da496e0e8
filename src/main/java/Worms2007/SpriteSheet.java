/*
 * Cuts single frames from an image whose frames of one fixed size lie side by side in one row, and
 * draws them unturned with the top left at x, y.
 */
package Worms2007;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* An image holding frames of one size side by side */
public final class SpriteSheet
{
	public int frameWidth;
	public int frameHeight;
	private Image image;

	public SpriteSheet(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	/**
	 * Frame n starts at x = n * frameWidth on the top row; for example, frame 1 of the 5 by 10
	 * worm icons is the 5 by 10 region from x 5.
	 */
	public void drawFrame(Graphics graphics, int frame, int x, int y) {
		graphics.drawRegion(this.image, frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/* Draws the first frame */
	public void draw(Graphics graphics, int x, int y) {
		drawFrame(graphics, 0, x, y);
	}
}
