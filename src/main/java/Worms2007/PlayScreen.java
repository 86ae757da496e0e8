package Worms2007;

import Coral.Engine;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the match screen. The match itself (terrain, worms, weapons, turns) is not part of
 * this source, so this screen only shows the match that the menu set up and ends it on confirm or
 * back. It decides no winner and records no result.
 */
public final class PlayScreen
{
	/* 0 is a match just set up; 1 a match going on */
	public static int phase;
	private GameCanvas canvas;
	private GameData data;

	public PlayScreen(GameCanvas canvas, GameData data) {
		this.canvas = canvas;
		this.data = data;
	}

	public void handleInput() {
		// The stand-in has no turns to play: a match just set up goes on at once.
		if (phase == 0) {
			phase = 1;
		}
		if (Engine.keyPending != 1) {
			return;
		}
		// Cleared before acting, so one press is handled once.
		Engine.keyPending = 0;
		// keys holds one bit, so back and confirm each end the match.
		if ((Engine.keys & 256) == 256 || (Engine.keys & 512) == 512) {
			phase = 0;
			// From the next frame, the menu takes input and paint.
			this.canvas.play = null;
			// A tournament match counts a round and shows the standings or the final ranking;
			// any other match goes back to the main menu.
			if (GameData.tournamentMode) {
				GameData.tournamentRound++;
				this.canvas.menu.showResults();
			} else {
				MenuScreen.setState(1);
			}
		}
	}

	public void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.canvas.width, this.canvas.height);
		graphics.drawImage(GameData.screenBackground, 0, 0, 0);
		String title;
		if (GameData.missionMode) {
			// Reads, for example, "MISSIONS - LEVEL 5".
			title = new StringBuffer().append(GameData.texts[17]).append(" - ").append(GameData.texts[32]).append(" ").append(GameData.missionLevel).toString();
		} else if (GameData.campaignMode) {
			title = new StringBuffer().append(GameData.texts[15]).append(" - ").append(GameData.texts[32]).append(" ").append(GameData.campaignLevel).toString();
		} else if (GameData.challengeMode) {
			title = new StringBuffer().append(GameData.texts[16]).append(" - ").append(GameData.texts[32]).append(" ").append(GameData.challengeLevel).toString();
		} else if (GameData.tournamentMode) {
			title = new StringBuffer().append(GameData.texts[19]).append(" - ").append(GameData.texts[61]).append(" ").append(GameData.tournamentMap).toString();
		} else if (GameData.sceneryIndex < 0) {
			// Only the quick match leaves the scenery unset.
			title = GameData.texts[14];
		} else {
			title = GameData.texts[18];
		}
		// Centred: a 100-wide title on a 320-wide screen starts at 110.
		GameData.font.drawString(graphics, title, (this.canvas.width - GameData.font.stringWidth(title)) >> 1, 4);
		int map = 0;
		if (GameData.alternateMap) {
			map = 1;
		}
		graphics.drawImage(GameData.mapImages[map], 240, 30, 0);
		// Shows map + 1, so alternateMap reads as map 2.
		GameData.smallFont.drawString(graphics, new StringBuffer().append(GameData.texts[61]).append(" ").append(map + 1).toString(), 240, 62);
		int row = 0;
		for (int team = 0; team < 4; team++) {
			// Empty slots (type 9) are skipped and rows are packed 16 pixels apart, leaving no
			// gaps.
			if (GameData.teamTypes[team] < 9) {
				int y = 30 + (row * 16);
				// Types 0-3 are human ("H"), types 4-8 the computer at levels 1-5, as on the team setup.
				String type = "H";
				if (GameData.teamTypes[team] > 3) {
					// Type 8 shows "5", type 4 shows "1".
					type = new StringBuffer().append("").append(GameData.teamTypes[team] - 3).toString();
				}
				graphics.setColor(GameData.teamColors[GameData.teamColorIndices[team]]);
				graphics.fillRect(10, y, 10, 10);
				GameData.smallFont.drawString(graphics, type, 24, y);
				// Type t's team name is at t * 5: type 8 reads index 40.
				GameData.smallFont.drawString(graphics, this.data.teamNames[GameData.teamTypes[team] * 5], 36, y);
				for (int worm = 0; worm < GameData.teamWormCounts[team]; worm++) {
					// Frame 1, 6 pixels apart: four worms at x 120, 126, 132 and 138.
					GameData.wormIcons.drawFrame(graphics, 1, 120 + (worm * 6), y);
				}
				row++;
			}
		}
		// Offsets 6 and 12 pick the second and third option groups.
		graphics.drawImage(GameData.optionImages[GameData.firstOption], 10, 110, 0);
		graphics.drawImage(GameData.optionImages[GameData.secondOption + 6], 46, 110, 0);
		graphics.drawImage(GameData.optionImages[GameData.thirdOption + 12], 82, 110, 0);
		switch (GameData.sceneryIndex) {
		case 0:
			graphics.drawImage(GameData.sceneryPreview0, 118, 110, 0);
			break;
		case 1:
			graphics.drawImage(GameData.sceneryPreview1, 118, 110, 0);
			break;
		case 2:
			graphics.drawImage(GameData.sceneryPreview2, 118, 110, 0);
			break;
		case 3:
			graphics.drawImage(GameData.sceneryPreview3, 118, 110, 0);
			break;
		// Any other index, the quick match's negative one too, draws no preview.
		default:
			break;
		}
		this.data.drawBackKey(graphics);
		this.data.drawConfirmKey(graphics);
	}
}
