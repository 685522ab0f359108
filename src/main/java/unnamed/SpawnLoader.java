/*
 * Loads placed sprites for a tile map and later adds them to the game's draw lists. readFrom
 * stores each entry's animation, pixel position and layer in parallel arrays. spawnAll then makes
 * a new Sprite for every entry and files it by layer. readFrom must run before spawnAll, since the
 * arrays start null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 精灵加载/生成器
 * 用于加载精灵并存入特定位置
 *
 * 坐标*地图的单元格大小：x取格子中心，y取格子底边
 */
public final class SpawnLoader {
    public Animation[] anims = null;
    public byte[] layers = null;
    public int[][] positions = null;
    public TileMap map = null;

    public SpawnLoader(TileMap tileMap) {
        map = tileMap;
    }

    public final void readFrom(DataInputStream stream)
            throws IOException {
        short count = stream.readShort();
        anims = new Animation[count];
        layers = new byte[count];
        // The three arrays share one index per entry; positions holds x then y.
        positions = new int[count][2];
        for (int i = 0; i < count; i++) {
            short animId = stream.readShort();
            short frame = stream.readShort();
            this.anims[i] = GameGlobals.animations.createAnimation(animId, frame);
            // Tile coordinates are unsigned bytes, 0 to 255.
            int col = stream.read() & 255;
            int row = stream.read() & 255;
            // Example with tile size 16, column 3 and row 2: x = 48 + 8 = 56 (tile centre) and y =
            // 3 × 16 = 48 (tile bottom edge).
            final int x = col * map.tileSize + map.tileSize / 2;
            final int targetY = (row + 1) * map.tileSize;
            this.positions[i][0] = x;
            this.positions[i][1] = targetY;
            this.layers[i] = stream.readByte();
        }
    }

    /**
     * 精灵生成 / spawn sprites at their tiles by layer
     */
    public final void spawnAll() {
        final GameData instance = GameGlobals.game;
        final PaintUnitList list = instance.mainSprites;
        final PaintUnitList overlayList = instance.overlaySprites;
        final Vector groundList = instance.groundSprites;
        // Each call creates fresh sprites, so calling it twice adds every entry twice.
        for (int i = 0; i < this.anims.length; i++) {
            final Sprite sprite = new Sprite(this.anims[i]);
            sprite.setPosition(this.positions[i][0], this.positions[i][1]);
            // Layer 0 goes to the main list, 1 to the overlay list and 2 to the ground Vector;
            // other values are not added anywhere.
            switch (this.layers[i]) {
                case 0:
                    list.addUnit(sprite);
                    break;
                case 1:
                    overlayList.addUnit(sprite);
                    break;
                case 2:
                    groundList.addElement(sprite);
            }
        }
    }
}
