/*
 * Moves its owner to a random cell on each update. When the collision map lists portal cells, one
 * of them is picked; otherwise a random walkable cell is drawn from a grid counted from the
 * camera's top-left tile.
 */
package unnamed;

import java.io.DataInputStream;

public final class RandomPositioner extends Component {
    public final void load(DataInputStream in) {
    }

    public final void update() {
        int oldX = this.owner.x / GameGlobals.game.map.tileSize;
        int oldY = this.owner.y / GameGlobals.game.map.tileSize;

        int[] spawnCells = GameGlobals.game.map.collisionMap.getPortals();
        if (spawnCells != null) {
            int spawnCell = spawnCells[GameGlobals.game.nextRandom(0, spawnCells.length - 1)];
            // Each portal packs its column in bits 16 to 23 and its row in the low 8 bits, so
            // 0x00050003 gives column 5, row 3.
            int cellX = (spawnCell >> 16) & 0xFF;
            int cellY = spawnCell & 0xFF;
            
            // 避免重新落在原来的格子上
            while (spawnCells.length > 1 && cellX == oldX && cellY == oldY) {
                spawnCell = spawnCells[GameGlobals.game.nextRandom(0, spawnCells.length - 1)];
                cellX = (spawnCell >> 16) & 0xFF;
                cellY = spawnCell & 0xFF;
            }
            
            // x is the cell's horizontal centre and y its bottom edge; with 16-pixel tiles, cell
            // (5, 3) gives (88, 64).
            this.owner.setPosition(
                cellX * GameGlobals.game.map.tileSize + (GameGlobals.game.map.tileSize >> 1), 
                cellY * GameGlobals.game.map.tileSize + GameGlobals.game.map.tileSize);
            return;
        }
        
        int startCol = GameGlobals.game.currentScreen.cameraX / GameGlobals.game.map.tileSize;
        int startRow = GameGlobals.game.currentScreen.cameraY / GameGlobals.game.map.tileSize;
        
        int totalCols = GameGlobals.game.map.pixelWidth / GameGlobals.game.map.tileSize;
        int totalRows = GameGlobals.game.map.pixelHeight / GameGlobals.game.map.tileSize;
        int totalCells = totalCols * totalRows;
        
        // The index maps to column randomIndex % totalCols and row randomIndex / totalCols, both
        // offset by the camera start tile; with 10 columns, index 23 is start column + 3, start
        // row + 2. It is drawn again until that cell is walkable.
        int randomIndex = GameGlobals.game.nextRandom(0, totalCells - 1);
        while (!GameGlobals.game.map.collisionMap.isWalkable(startCol + randomIndex % totalCols, startRow + randomIndex / totalCols)) {
            randomIndex = GameGlobals.game.nextRandom(0, totalCells - 1);
        }
        
        // Only this path takes the owner's sprite out of the main sprite list before moving it.
        GameGlobals.game.mainSprites.removeUnit(this.owner.currentSprite);
        this.owner.setPosition(
            (startCol + randomIndex % totalCols) * GameGlobals.game.map.tileSize, 
            (startRow + randomIndex / totalCols) * GameGlobals.game.map.tileSize);
    }
}
