package Worms2007;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* The game's text font: a phone font drawn in white, whatever colour the caller last set */
public final class GameFont
{
	public Font face;

	public GameFont(Font face) {
		this.face = face;
	}

	public void drawString(Graphics graphics, String text, int x, int y) {
		int color = graphics.getColor();
		graphics.setFont(this.face);
		graphics.setColor(16777215);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		// Puts back the caller's colour so later fills keep it; the font stays set to this face.
		graphics.setColor(color);
	}

	public int stringWidth(String text) {
		return this.face.stringWidth(text);
	}
}
