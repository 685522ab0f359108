/*
 * Draws a route as dotted lines between tile-coordinate waypoints, offset by the current screen's
 * camera, then paints and advances a start and end marker sprite. Each point is an {x, y} tile
 * pair; clearAt drops the route only when the id matches sourceId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 路线
 * 
 * 
 */
public final class RoutePainter {

	public int[][] points;
	private int sourceId;
	private Sprite startSprite = new Sprite(GameGlobals.animations.createAnimation(26, 2));
	private Sprite endSprite = new Sprite(GameGlobals.animations.createAnimation(26, 4));
	public int frameCounter;
	public boolean toggle;

	public final void clearAt(int id) {
		if (this.points == null) {
			return;
		}
		if (this.sourceId == id) {
			this.points = null;
		}
	}

	public final void drawPath(Graphics g) {
		// A segment needs two points, so a single point draws nothing, not even the markers.
		if (this.points == null || this.points.length == 1) {
			return;
		}
		// For frames 1 to 10 the first dot starts in one colour phase; on the 11th the phase
		// reverses and the count restarts, so the dots visibly shift.
		this.frameCounter++;
		if (this.frameCounter > 10) {
			this.toggle = false;
			this.frameCounter = 0;
		} else {
			this.toggle = true;
		}
		int pos;
		for (int i = 0; i < this.points.length - 1; i++) {
			// Only axis-aligned segments are drawn: equal x gives a vertical run, equal y a
			// horizontal one, and any other pair is skipped.
			if (this.points[i][0] == this.points[i + 1][0]) {
				int start = this.points[i][1] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraY;
				int end = this.points[i + 1][1] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraY;
				// Swapping makes start the smaller coordinate so the loop can step upward by 6.
				if (this.points[i][1] > this.points[i + 1][1]) {
					end = this.points[i][1] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraY;
					start = this.points[i + 1][1] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraY;
				}
				for (pos = start; pos < end; pos += 6) {
					this.toggle = !this.toggle;
					if (this.toggle) {
						g.setColor(16769907);
					} else {
						g.setColor(10387983);
					}
					// Each dot is 3x3 centred on the tile middle: with tileSize 16 and tile x 2
					// its left edge is 32 - cameraX - 1 + 8. The run stops before end, and toggle
					// carries over into the next segment.
					g.fillRect(this.points[i][0] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraX - 1 + (GameGlobals.game.map.tileSize >> 1), pos - 1 + (GameGlobals.game.map.tileSize >> 1), 3, 3);
				}
			} else if (this.points[i][1] == this.points[i + 1][1]) {
				int start = this.points[i][0] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraX;
				int end = this.points[i + 1][0] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraX;
				if (this.points[i][0] > this.points[i + 1][0]) {
					end = this.points[i][0] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraX;
					start = this.points[i + 1][0] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraX;
				}
				for (pos = start; pos < end; pos += 6) {
					this.toggle = !this.toggle;
					if (this.toggle) {
						g.setColor(16769907);
					} else {
						g.setColor(10387983);
					}
					g.fillRect(pos - 1 + (GameGlobals.game.map.tileSize >> 1), this.points[i][1] * GameGlobals.game.map.tileSize - GameGlobals.game.currentScreen.cameraY - 1 + (GameGlobals.game.map.tileSize >> 1), 3, 3);
				}
			}
		}
		this.endSprite.paint(g, GameGlobals.game.currentScreen.cameraX, GameGlobals.game.currentScreen.cameraY);
		this.startSprite.paint(g, GameGlobals.game.currentScreen.cameraX, GameGlobals.game.currentScreen.cameraY);
		this.endSprite.advance();
		this.startSprite.advance();
	}
}
