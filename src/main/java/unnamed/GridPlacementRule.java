/*
 * Decides whether its owner may act. It returns false once ten or more enemies exist; otherwise it
 * returns true only when each tile in a 5x5 area around the owner's tile, corners excluded, is
 * free in the collision map.
 */
package unnamed;

import java.io.DataInputStream;

public final class GridPlacementRule extends Condition {
	/**
	 * Nothing is read from the stream.
	 */
	public final void readFrom(DataInputStream in) {
	}

	public final boolean isReady() {
		if (GameGlobals.game.objects.enemies.size() >= 10) {
			return false;
		} else {
			// Pixel position to tile index: x=100 with tileSize 16 gives column 6, so columns 4 to
			// 8 are checked.
			int regionCol = owner.x / GameGlobals.game.map.tileSize;
			int regionRow = owner.y / GameGlobals.game.map.tileSize;

			// every tile of the 5x5 area except its four corners must be blocked
			for (int col = regionCol - 2; col <= regionCol + 2; col++) {
				for (int rowIndex = regionRow - 2; rowIndex <= regionRow + 2; rowIndex++) {
					// Skips the four corners, leaving 21 tiles to test.
					if ((col != regionCol - 2 || rowIndex != regionRow - 2)
							&& (col != regionCol + 2 || rowIndex != regionRow - 2)
							&& (col != regionCol - 2 || rowIndex != regionRow + 2)
							&& (col != regionCol + 2 || rowIndex != regionRow + 2)) {
						if (!GameGlobals.game.map.collisionMap.isFree(col, rowIndex)) {
							String debugMessage = "有物理层col=" + col + ";rowIndex=" + rowIndex;
							return false;
						}
					}
				}
			}

			return true;
		}
	}
}
